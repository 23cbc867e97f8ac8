/*
 * Lets the Enter key in the activation code field run the same submit handler as the Activate
 * button.
 */
package com.raldenor.client.devicepass.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ActivateEnterKeyAdapter extends KeyAdapter
{
    private final ActivatePanel panel;
    
    public ActivateEnterKeyAdapter(final ActivatePanel owner, final ActivatePanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void keyReleased(final KeyEvent keyEvent) {
        // Enter submits the activation code
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            // Passes a null event, which works because the ActivatePanel and UpdatePanel handlers
            // never read the event.
            this.panel.actionPerformed(null);
        }
    }
}
