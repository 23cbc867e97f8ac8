/*
 * Builds a modal Yes/No dialog that shows the page's domain in a read-only field between two
 * explanatory labels and returns the answer as the dialog result: OK for Yes, 0 for No or a closed
 * window.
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

/**
 * Asks whether the page's domain may have this computer's hardware information.
 */
public final class TrustDomainDialog extends ModalDialog {

	private TrustDomainDialog(AppletClient client, String title, String domain) {
		super(client, title, new Dimension(300, 150));
		Container c = getContentPane();
		c.setLayout(new BoxLayout(c, BoxLayout.PAGE_AXIS));
		c.add(Box.createRigidArea(new Dimension(20, 5)));
		JLabel label1 = new JLabel(
				"<html>The following domain requests for <br/>your computer's hardware information:</html>");
		label1.setAlignmentX(LEFT_ALIGNMENT);
		c.add(label1);
		c.add(Box.createRigidArea(new Dimension(0, 5)));
		// A non-editable text field lets the domain be selected but not changed.
		JTextField domainField = new JTextField(domain);
		domainField.setAlignmentX(LEFT_ALIGNMENT);
		Dimension size = new Dimension(240, 20);
		domainField.setPreferredSize(size);
		domainField.setMaximumSize(size);
		domainField.setMinimumSize(size);
		domainField.setEditable(false);
		c.add(domainField);
		c.add(Box.createRigidArea(new Dimension(0, 5)));
		JLabel label2 = new JLabel(
				"<html>Do you want to submit your computer's <br/>hardware information to the above domain?</html>");
		label2.setAlignmentX(LEFT_ALIGNMENT);
		c.add(label2);
		c.add(Box.createRigidArea(new Dimension(0, 5)));
		// Yes is the first button, so it alone sets OK; the 50-pixel rigid area indents the pair.
		c.add(createButtonBox(new JButton("Yes"), new JButton("No"), new Dimension(50, 0)));
	}

	public static int confirm(String title, String domain) {
		AppletClient client = AppletClient.getAppletClient();
		TrustDomainDialog dialog = new TrustDomainDialog(client, title, domain);
		dialog.setLocationRelativeTo(client);
		// Blocks until the user answers, as the dialog is modal.
		dialog.setVisible(true);
		return dialog.result;
	}
}
