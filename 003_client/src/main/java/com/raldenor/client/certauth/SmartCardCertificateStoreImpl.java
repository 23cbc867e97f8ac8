package com.raldenor.client.certauth;

import com.raldenor.client.AppletClient;
import com.raldenor.client.Util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class SmartCardCertificateStoreImpl extends CertificateStoreImpl {
    public static final String PasswordFile = "password";
    /**
     * Modal prompt that logs into the token by loading the keystore with the entered password. It
     * stays open until a load succeeds or the user cancels.
     */
    class PasswordDialog extends JDialog {
        private static final long serialVersionUID = 5016665964304394027L;
        private char[] _password;
        
        /**
         * Closing the window counts as cancel because the status starts here.
         */
        private int _retStatus = JOptionPane.CANCEL_OPTION;

        private void onSubmit(char[] password, final AppletClient applet, KeyStore ks){
            try {
                // Reads the field, which both listeners set to the same value just before calling.
                ks.load(null, _password);
                _retStatus = JOptionPane.OK_OPTION;
                File f = Util.getLocalFile(PasswordFile, false, true);
                // On success the local password file is marked for deletion when the JVM exits.
                f.deleteOnExit();
                dispose();
            } catch (Exception ex) {
                // On failure the dialog stays open so the user can retry.
                applet.showError(ex);
            }
        }
        
        PasswordDialog(final KeyStore ks, final AppletClient applet) {
            super(applet.findTopFrame());
            setModal(true);
            Container contentPane = getContentPane();

            contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));

            JPanel lp = new JPanel(new FlowLayout(FlowLayout.LEFT));
            lp.add(new JLabel(applet.getStringParameter("PasswordLabel", "Smart Card Password: ")));

            JPanel cp = new JPanel(new FlowLayout(FlowLayout.LEFT));
            final JPasswordField passwordField = new JPasswordField(30);
            passwordField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Enter follows the same path as the OK button.
					if(e.getKeyCode() == KeyEvent.VK_ENTER){
						_password = passwordField.getPassword();
						PasswordDialog.this.onSubmit(_password, applet, ks);
					}
				}
            });
            cp.add(passwordField);

            JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton ok = new JButton(applet.getStringParameter("OKButtonLabel", "OK"));
            Dimension buttonSize = ok.getPreferredSize();
            // The size object is shared with Cancel, so both buttons get this width.
            buttonSize.width = 80;
            ok.setPreferredSize(buttonSize);
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _password = passwordField.getPassword();
                    PasswordDialog.this.onSubmit(_password, applet, ks);
                }
            });
            buttonRow.add(ok);

            JButton cancel = new JButton(applet.getStringParameter("CancelButtonLabel", "Cancel"));
            cancel.setPreferredSize(buttonSize);
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _retStatus = JOptionPane.CANCEL_OPTION;
                    dispose();
                }
            });
            buttonRow.add(cancel);
            contentPane.add(lp);
            contentPane.add(cp);
            contentPane.add(buttonRow);

            contentPane.add(Box.createRigidArea(new Dimension(contentPane.getSize().width, 5)));

            pack();
        }

        public char[] getPassword() {
            return _password;
        }

        int getReturnStatus() {
            return _retStatus;
        }
    }

    public SmartCardCertificateStoreImpl(String storeType, Provider p) throws GeneralSecurityException, IOException{
        // The inherited no-argument constructor skips the base load and leaves _password null.
        // Loading happens in the dialog instead.
        _ks = KeyStore.getInstance(storeType, p);
        PasswordDialog dlg = new PasswordDialog(_ks, AppletClient.getAppletClient());
        dlg.setLocationRelativeTo(null);
        // Blocks until the modal dialog is disposed.
        dlg.setVisible(true);
        // Without a password the store is still loaded, just without login
        if (dlg.getReturnStatus() != JOptionPane.OK_OPTION){
            _ks.load(null, null);
        }
   }

}
