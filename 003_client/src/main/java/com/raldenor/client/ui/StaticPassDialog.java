/*
 * Modal password prompt that, when confirmed, logs in by sending a StaticPass credential with the
 * applet's login name. doDialog builds and shows the dialog and waits for it to close. Only on
 * ID_OK does it build the credential XML and call das.login; the result code is returned
 * afterwards.
 */
package com.raldenor.client.ui;

import com.raldenor.client.AppletClient;
import com.raldenor.client.objects.Credential;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class StaticPassDialog extends ClientDialog {
  private static final long serialVersionUID = -6857539552432887066L;

  private final JPasswordField _pwdField;

  private final JButton _okButton;
  private final JButton _cancelButton;
  private final AppletClient _applet;

  public StaticPassDialog(AppletClient applet, String label, String title) {
    super(applet, title, new Dimension(300, 100));

    Container c = getContentPane();
    c.setLayout(new BoxLayout(c, BoxLayout.PAGE_AXIS));
    
    // smaller margin for left and right
    c.add(Box.createRigidArea(new Dimension(50, 5)));

    this._applet = applet;
    JLabel jLabel = new JLabel(label);
    jLabel.setAlignmentX(LEFT_ALIGNMENT);
    c.add(jLabel);

    this._pwdField = new JPasswordField();
    this._pwdField.setAlignmentX(LEFT_ALIGNMENT);
    this._pwdField.setPreferredSize(new Dimension(240, 20));
    this._pwdField.setMaximumSize(this._pwdField.getPreferredSize());
    this._pwdField.setMinimumSize(this._pwdField.getPreferredSize());
    // Enter in the password field confirms, the same as clicking OK.
    this._pwdField.addKeyListener(new EnterKeyAdapter());
    c.add(this._pwdField);

    // Spring between seperate label and buttons
    c.add(Box.createRigidArea(new Dimension(0, 5)));

    this._okButton = new JButton("OK");
    this._cancelButton = new JButton("Cancel");
    Box hBox = super.createButtonBox(this._okButton, this._cancelButton);
    c.add(hBox);
  }

  private void setFocusToPassword() {
    _pwdField.requestFocusInWindow();
  }

  public static int doDialog(String label, String title) throws Exception {
    AppletClient applet = AppletClient.getAppletClient();
    StaticPassDialog dialog = new StaticPassDialog(applet, label, title);
    dialog.setLocationRelativeTo(applet);
    // Blocks here until the dialog is hidden, because the dialog is modal.
    dialog.setVisible(true);
    dialog.setFocusToPassword();
    dialog.dispose();
    // The password is read from the field after the dialog is disposed, and on Cancel nothing is
    // sent. Any exception from the login call propagates, and then no result is returned.
    if (dialog._result == ID_OK) {
      dialog.send();
    }
    return dialog._result;
  }

  private void send() throws Exception {
    String username = this._applet.getLoginName();

    Credential cred = new Credential();
    cred.setMethod("StaticPass");

    cred.AddCredentialData("loginName", username);
    String password = new String(_pwdField.getPassword());
    cred.AddCredentialData("password", password);

    String credXml = cred.getDoc();
    // Arguments are the app id, login name and credential XML, then two empty strings and false.
    this._applet.getTransport().send("das.login", this._applet.getAppID(),
        username, credXml, "", "", false);
  }

}
