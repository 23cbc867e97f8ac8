/*
 * Modal Yes/No prompt that shows a read-only domain and asks whether to send the computer's
 * hardware information to it. Yes and No act as OK and Cancel through createButtonBox. So doDialog
 * returns ID_OK only when Yes is clicked, and ID_Cancel when No is clicked or the window is
 * closed.
 */
package com.raldenor.client.ui;

import com.raldenor.client.AppletClient;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TrustedDomainDialog extends ClientDialog {
  private static final long serialVersionUID = 2986588718862847278L;

  JLabel _label1;
  JLabel _label2;
  JTextField _domainField;

  public TrustedDomainDialog(AppletClient applet, String title) {
    super(applet, title, new Dimension(300, 150));

    Container c = getContentPane();
    c.setLayout(new BoxLayout(c, BoxLayout.PAGE_AXIS));
    c.add(Box.createRigidArea(new Dimension(20, 5)));

    this._label1 = new JLabel(
        "<html>The following domain requests for <br/>your computer's hardware information:</html>");
    this._label1.setAlignmentX(LEFT_ALIGNMENT);
    c.add(this._label1);

    c.add(Box.createRigidArea(new Dimension(0, 5)));
    this._domainField = new JTextField();
    this._domainField.setAlignmentX(LEFT_ALIGNMENT);
    Dimension size = new Dimension(240, 20);
    this._domainField.setPreferredSize(size);
    this._domainField.setMaximumSize(size);
    this._domainField.setMinimumSize(size);
    // Read-only; doDialog fills it with the domain.
    this._domainField.setEditable(false);
    c.add(this._domainField);

    c.add(Box.createRigidArea(new Dimension(0, 5)));
    this._label2 = new JLabel(
        "<html>Do you want to submit your computer's <br/>hardware information to the above domain?</html>");
    this._label2.setAlignmentX(LEFT_ALIGNMENT);
    c.add(this._label2);

    c.add(Box.createRigidArea(new Dimension(0, 5)));
    Box hBox = super.createButtonBox(new JButton("Yes"), new JButton("No"),
        new Dimension(50, 0));
    c.add(hBox);
  }

  public static int doDialog(String title, String domain, String... labels) {
    AppletClient applet = AppletClient.getAppletClient();
    TrustedDomainDialog dialog = new TrustedDomainDialog(applet, title);
    dialog._domainField.setText(domain);
    // Up to two labels replace the default texts in order; any further labels are ignored.
    if (labels.length > 0) {
      dialog._label1.setText(labels[0]);
    }
    if (labels.length > 1) {
      dialog._label2.setText(labels[1]);
    }
    dialog.setLocationRelativeTo(applet);
    // Returns only after the dialog is hidden, because it is modal.
    dialog.setVisible(true);

    return dialog._result;
  }
}
