/*
 * Shows a modal password prompt with OK and Cancel and, if the user confirms, logs in with a
 * StaticPass credential. showLogin builds the dialog and blocks in setVisible(true) until a
 * listener hides it, then reads result. Only on RESULT_OK does it build credential XML from the
 * client's login name and the typed password and call das.login.
 */
package com.raldenor.client.ui;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientException;
import com.raldenor.client.xml.CredentialXml;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class LoginDialog extends ModalDialog {

    private final JPasswordField passwordField;
    private final JButton okButton, cancelButton;
    private final AppletClient client;
    
    private LoginDialog(AppletClient client, String prompt, String title) {
        super(client, title, new Dimension(300, 100));
        
        Container cp = getContentPane();
        cp.setLayout(new BoxLayout(cp, BoxLayout.PAGE_AXIS));
        
        cp.add(Box.createRigidArea(new Dimension(50, 5)));
        
        this.client = client;
        
        JLabel label = new JLabel(prompt);
        label.setAlignmentX(Box.LEFT_ALIGNMENT);
        cp.add(label);
        
        this.passwordField = new JPasswordField();
        
        this.passwordField.setAlignmentX(Box.LEFT_ALIGNMENT);
        this.passwordField.setPreferredSize(new Dimension(240, 20));
        this.passwordField.setMaximumSize(this.passwordField.getPreferredSize());
        this.passwordField.setMinimumSize(this.passwordField.getPreferredSize());
        // Pressing Enter in the password field confirms, like the OK button.
        this.passwordField.addKeyListener(new EnterKeyListener(this));

        cp.add(this.passwordField);
        
        cp.add(Box.createRigidArea(new Dimension(0, 5)));
        
        this.okButton = new JButton("OK");
        this.cancelButton = new JButton("Cancel");
        
        Box box = Box.createHorizontalBox();
        
        Dimension size = new Dimension(80, 20);
        this.okButton.setPreferredSize(size);
        this.okButton.setMaximumSize(size);
        this.okButton.setMinimumSize(size);
        
        this.okButton.addMouseListener(new ConfirmListener(this));
        
        box.add(this.okButton);
        
        this.cancelButton.setPreferredSize(size);
        this.cancelButton.setMaximumSize(size);
        this.cancelButton.setMinimumSize(size);
        
        // Cancel only hides the dialog, so result keeps its RESULT_CANCEL default. Closing the
        // window does the same, since a JDialog hides on close by default.
        this.cancelButton.addMouseListener(new DismissListener(this));
        
        box.add(this.cancelButton);
        
        box.setAlignmentX(Box.LEFT_ALIGNMENT);
        cp.add(box);
    }
    
    public static int showLogin(String prompt, String title) throws ClientException {
        AppletClient client = AppletClient.getAppletClient();
        LoginDialog dialog = new LoginDialog(client, prompt, title);
        dialog.setLocationRelativeTo(client);
        dialog.setVisible(true);
        dialog.passwordField.requestFocusInWindow();
        // dispose releases the window, but the password field's contents can still be read below.
        dialog.dispose();
        
        if (dialog.result == LoginDialog.RESULT_OK) {
        	String loginName = dialog.client.getLoginName();
        	CredentialXml staticPassCredential = new CredentialXml();
        	staticPassCredential.setMethod("StaticPass");
        	staticPassCredential.setCredentialData("loginName", loginName);
        	
        	String password = new String(dialog.passwordField.getPassword());
        	// The credential serializes as
        	// <credential><method>StaticPass</method><credentialData><loginName>…</loginName><password>…</password></credentialData></credential>,
        	// with the second credentialData path reusing the element made by the first.
        	staticPassCredential.setCredentialData("password", password);
        	
        	String credential = staticPassCredential.toXmlString();
        	// Its reply is not used; only an exception thrown by the transport reaches the caller.
        	dialog.client.getTransport().invoke("das.login", dialog.client.getAppID(), loginName, credential, "", "", false);
        }
        // Returns RESULT_OK (1) or RESULT_CANCEL (0).
        return dialog.result;
        
    }
}
