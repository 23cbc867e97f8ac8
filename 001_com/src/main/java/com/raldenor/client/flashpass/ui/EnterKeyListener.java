/*
 * Lets the Enter key in the activation code field submit the code by calling the panel's
 * actionPerformed with a null event, the same path the Activate button takes.
 */
package com.raldenor.client.flashpass.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EnterKeyListener extends KeyAdapter {

    private final ActivatePanel owner;

    public EnterKeyListener(ActivatePanel owner, ActivatePanel parent) {
        this.owner = owner;
    }

    @Override
    public final void keyReleased(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
            owner.actionPerformed(null);
        }
    }
}
