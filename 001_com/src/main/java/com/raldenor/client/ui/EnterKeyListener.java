/*
 * Key handler that confirms a ModalDialog on Enter, setting RESULT_OK and hiding it so the modal
 * setVisible(true) call returns; any other key is ignored.
 */
package com.raldenor.client.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class EnterKeyListener extends KeyAdapter {
    
    private ModalDialog dialog;
    
    protected EnterKeyListener(ModalDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            dialog.result = ModalDialog.RESULT_OK;
            dialog.dialog.setVisible(false);
        }
    }
}
