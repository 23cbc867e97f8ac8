/*
 * Modal, fixed-size JDialog base whose result starts as RESULT_CANCEL and is set to RESULT_OK by
 * the confirm listeners. The dialog field refers to the instance itself so that those listeners
 * can hide it.
 */
package com.raldenor.client.ui;

import com.raldenor.client.AppletClient;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ModalDialog extends JDialog {
    
    public static int RESULT_CANCEL = 0;
    public static int RESULT_OK = 1;
    
    protected int result = RESULT_CANCEL;
    protected final ModalDialog dialog;
    
    public ModalDialog(AppletClient client, String title, Dimension size) {
	super(JOptionPane.getFrameForComponent(client), title, true);
        
        setResizable(false);
        setPreferredSize(size);
        setMaximumSize(getPreferredSize());
        setMinimumSize(getPreferredSize());
        
        this.dialog = this;
    }
}
