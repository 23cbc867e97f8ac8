/*
 * Swaps the view shown in a container for a new device-pass panel. The new panel is built first,
 * and its constructor may show dialogs and messages, before the old one is removed, laid out again
 * and repainted.
 */
package com.raldenor.client.devicepass.view;

import com.raldenor.client.AppletClient;

import java.awt.Container;

public final class ViewSwitcher
{
    /**
     * Any messages are shown on the new login view after its ready message.
     */
    public static void showLogin(final Container container, final String... array) {
        switchPanel(container, new LoginPanel(array));
    }
    
    public static void showActivate(final Container container) {
        switchPanel(container, new ActivatePanel());
    }
    
    static void switchPanel(final Container container, final DevicePassPanel devicePassPanel) {
        // Removes every child so the container only ever holds the one current panel, then
        // validates it and the applet so the new layout takes effect before repainting.
        container.removeAll();
        container.add(devicePassPanel);
        container.validate();
        final AppletClient instance = AppletClient.getAppletClient();
        instance.validate();
        container.repaint();
    }
}
