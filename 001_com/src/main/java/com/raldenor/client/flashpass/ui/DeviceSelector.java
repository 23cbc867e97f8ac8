/*
 * Device picker row: a combo box of the devices found by a native scan, followed by a Refresh
 * button that scans again. Each refresh replaces the combo's model with a new DeviceListModel
 * built from the scan map. When an action button was supplied, the refresh enables it only if at
 * least one device was found. The changed flag is shared with DeviceListPanel and
 * DeviceSelectionListener to suppress the selection event caused by a programmatic preselection.
 */
package com.raldenor.client.flashpass.ui;

import com.raldenor.client.flashpass.FlashPassNative;
import com.raldenor.client.flashpass.Messages;
import com.raldenor.client.ui.NamedButton;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;

public final class DeviceSelector extends Box {

    private final NamedButton actionButton;
    JComboBox combo = null;
    private int preferredWidth = 200;
    private int preferredHeight = 22;
    
    boolean changed = false;

    /**
     *
     * @param preferredWidth int
     * @param preferredHeight int
     */
    public DeviceSelector(int preferredWidth, int preferredHeight) {
        this (null, preferredWidth, preferredHeight);
    }

    /**
     * 
     * @param actionButton NamedButton enabled only when devices are found
     * @param size Optional preferred width and height
     */
    public DeviceSelector(NamedButton actionButton, int... size) {
        // Example: (button, 300) sets the width to 300 and keeps the height at 22; with no sizes
        // the combo stays 200 by 22.
        super(BoxLayout.X_AXIS);
        setAlignmentX(LEFT_ALIGNMENT);
        this.actionButton = actionButton;

        if (size.length > 0) {
            preferredWidth = size[0];
        }

        if (size.length > 1) {
            preferredHeight = size[1];
        }

        combo = new JComboBox();
        combo.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
        combo.setMaximumSize(combo.getPreferredSize());
        combo.setMinimumSize(combo.getPreferredSize());
        
        this.add(combo);
        this.add(Box.createHorizontalStrut(5));

        NamedButton button = new NamedButton("REFRESH", Messages.getMessage("BTN-REFRESH"));
        button.addMouseListener(new RefreshClickListener(this));

        this.add(button);
        // The first scan runs in the constructor, so creating this component already calls the
        // native library.
        refresh();
        
    }

    final void refresh() {
        Map deviceList = FlashPassNative.scan();

        if (actionButton != null) {
            // Disabled before the model is rebuilt, so an empty scan leaves the button disabled.
            actionButton.setEnabled(false);
        }

        // A new model drops the previous selection; DefaultComboBoxModel selects its first added
        // device, if there is one.
        combo.setModel(new DeviceListModel(deviceList));
        if (deviceList.size() > 0) {
            if (actionButton != null) {
                actionButton.setEnabled(true);
            }
        }

        combo.validate(); // refresh the layout
        combo.repaint(); // refresh the painting
    }

    public final DeviceItem getSelectedDevice() {
        return (DeviceItem)combo.getSelectedItem();
    }

    /**
     *
     * @return boolean
     */
    public final boolean isChanged() {
        return changed;
    }
    
    /**
     *
     * @param changed boolean
     */
    public final void clearChanged(boolean changed) {
        // Always resets the flag to false, whatever the argument.
        this.changed = false;
    }
}
