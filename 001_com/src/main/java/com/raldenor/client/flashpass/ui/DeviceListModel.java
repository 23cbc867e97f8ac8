package com.raldenor.client.flashpass.ui;

import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

/**
  FlashPass device list model, the data is a map whose key is device-id, value is device-description.
 */
public final class DeviceListModel extends DefaultComboBoxModel {
    /**
     * Adds one DeviceItem per entry, in the map's key iteration order. data must not be null.
     */
    private void populate(Map data) {
        Iterator iter = data.keySet().iterator();

        for (; iter.hasNext();) {
            String deviceId = (String) iter.next();

            DeviceItem item = new DeviceItem();
            item.deviceId = deviceId;
            item.description = (String) data.get(deviceId);
            super.addElement(item);
        }
    }

    public DeviceListModel(Map data) {
        super();
        populate(data);
    }
}
