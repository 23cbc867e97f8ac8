/*
 * Click handler for a confirm control: it records RESULT_OK on the ModalDialog and hides it, which
 * lets the blocked modal setVisible(true) call return.
 */
package com.raldenor.client.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ConfirmListener extends MouseAdapter {
    
    private ModalDialog dialog;
    
    ConfirmListener(ModalDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void mouseClicked(MouseEvent e) {
        dialog.result = ModalDialog.RESULT_OK;
        dialog.dialog.setVisible(false);
    }
}
