/*
 * Click handler for a cancel control: it hides the ModalDialog and leaves result untouched, so
 * result stays RESULT_CANCEL unless set earlier.
 */
package com.raldenor.client.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DismissListener extends MouseAdapter {
    
    private ModalDialog dialog;
    
    DismissListener(ModalDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void mouseClicked(MouseEvent e) {
        dialog.dialog.setVisible(false);
    }
}
