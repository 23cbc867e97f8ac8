/*
 * Forwards the user's device selections to page script through deviceSelectedEvent, passing the
 * item count, the selected index and the device id. A selection made by DeviceListPanel's
 * preselection is flagged; its event is swallowed and the flag cleared.
 */
package com.raldenor.client.flashpass.ui;

import com.raldenor.client.ClientUtils;
import com.raldenor.client.flashpass.EventNames;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

final class DeviceSelectionListener implements ItemListener {

    private DeviceListPanel devicePanel;

    DeviceSelectionListener(DeviceListPanel parent) {
        devicePanel = parent;
    }

    @Override
    public final void itemStateChanged(ItemEvent ie) {
        // Only SELECTED events matter; the DESELECTED event fired for the previous item is
        // ignored.
        if (ie.getStateChange() == ItemEvent.SELECTED) {
            if (devicePanel.deviceSelector.isChanged() == false) {
                JComboBox combo = (JComboBox) ie.getSource();
                DeviceItem selected = (DeviceItem) combo.getSelectedItem();
                int index = combo.getSelectedIndex();
                ClientUtils.callJavaScript(EventNames.deviceSelectedEvent, new Object[]{combo.getItemCount(), index, selected.deviceId});
            } else {
                devicePanel.deviceSelector.clearChanged(false);
                return;
            }
        }
    }
}
