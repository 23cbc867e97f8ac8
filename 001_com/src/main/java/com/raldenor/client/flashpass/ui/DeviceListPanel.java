/*
 * Compact device-list view for pages that only need a device picker. It places a DeviceSelector
 * inside a GridBag panel and reports selection changes to page script. It can preselect a device
 * by index, and it answers the applet's getter calls by reading the combo box or by building a
 * credential from the selected device.
 */
package com.raldenor.client.flashpass.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

//--------------------------------------------------------------------------------
/**
  Defines the user interface layout in device list mode.
*/
//--------------------------------------------------------------------------------

public final class DeviceListPanel extends BasePanel {

    /**
     * Package-visible so DeviceSelectionListener can read and reset its changed flag.
     */
    DeviceSelector deviceSelector;

    public DeviceListPanel(int preselect, int listWidth, int listHeight) {
        super("DEVICELIST");

        //  Binding custom components with proper GridBag layout
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setOpaque(false);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5;
        constraints.weighty = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;

        deviceSelector = new DeviceSelector(listWidth, listHeight);
        deviceSelector.combo.addItemListener(new DeviceSelectionListener(this));
        // Preselection is skipped when the scan found no devices. An index outside the list makes
        // setSelectedIndex throw IllegalArgumentException, which reaches run's catch block.
        if (deviceSelector.combo.getItemCount() > 0) {
            //  A non-first preselection is flagged so the listener skips the event it fires
            deviceSelector.changed = preselect != 0;
            // Example: preselect 2 sets changed to true, and the SELECTED event this call fires is
            // swallowed and the flag cleared. With preselect 0 the model has already selected the
            // first item, so no event fires and the flag stays false.
            deviceSelector.combo.setSelectedIndex(preselect);
        }

        panel.add(deviceSelector, constraints);
        add(panel);
    }


    /**
     * Empty: this view has no buttons of its own to handle.
     */
    public final void actionPerformed(ActionEvent ae) {

    }

    /**
     *  Get the credential
     *
     */
    public final String getCredential(int mode, boolean includeDeviceInfo) {
        String ret = null;
        DeviceItem item = deviceSelector.getSelectedDevice();

        // With an empty list there is no selected item, so callers get null instead of a
        // credential.
        if (item == null) {
            ret = null;
        } else {
            ret = super.buildCredential(item, mode, includeDeviceInfo);
        }
        return ret;
    }

    public final int getDeviceCount() {
        return deviceSelector.combo.getItemCount();
    }

    public final int getSelectedIndex() {
        return deviceSelector.combo.getSelectedIndex();
    }
}
