/*
 * Rescans for devices when the Refresh button is clicked. It checks that the source button's name
 * is "REFRESH" before calling DeviceSelector.refresh, so clicks on a differently named button do
 * nothing.
 */
package com.raldenor.client.flashpass.ui;

import com.raldenor.client.ui.NamedButton;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RefreshClickListener extends MouseAdapter {

    private DeviceSelector selector;

    RefreshClickListener(DeviceSelector comp) {
        super();
        selector = comp;
    }

    @Override
    public final void mouseClicked(MouseEvent me) {
        String key = ((NamedButton)me.getSource()).getButtonName();
        if ("REFRESH".equals(key))
            selector.refresh();
    }

}
