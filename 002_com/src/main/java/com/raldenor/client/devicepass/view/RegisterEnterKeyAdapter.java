/*
 * Lets Enter in the description field submit registration as if the Register button were clicked.
 */
package com.raldenor.client.devicepass.view;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class RegisterEnterKeyAdapter extends KeyAdapter
{
    private RegisterPanel panel;
    
    RegisterEnterKeyAdapter(final RegisterPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void keyReleased(final KeyEvent keyEvent) {
        // Enter acts like a click on the register button
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            // The button is used as the event source because RegisterPanel.actionPerformed casts
            // the source to ActionButton.
            final ActionEvent actionEvent = new ActionEvent(this.panel.submitButton, 0, null);
            this.panel.actionPerformed(actionEvent);
        }
    }
}
