/*
 * Shows a modal password prompt and, if the user accepts it, builds a static-password credential
 * for the applet's login name and checks it with das.login on the client's transport. The dialog
 * result is returned either way; a login the server rejects comes out as an exception from the
 * transport call, not through the result.
 */
package com.raldenor.client.ui;

import com.raldenor.client.AppletClient;
import com.raldenor.client.RpcException;

import java.awt.Container;
import java.awt.Dimension;
import java.io.StringWriter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Asks the user's static password and checks it with das.login.
 */
public final class StaticPassDialog extends ModalDialog {

	private final JPasswordField passwordField = new JPasswordField();

	private StaticPassDialog(AppletClient client, String label, String title) {
		super(client, title, new Dimension(300, 100));
		Container c = getContentPane();
		c.setLayout(new BoxLayout(c, BoxLayout.PAGE_AXIS));
		c.add(Box.createRigidArea(new Dimension(50, 5)));
		JLabel jLabel = new JLabel(label);
		jLabel.setAlignmentX(LEFT_ALIGNMENT);
		c.add(jLabel);
		this.passwordField.setAlignmentX(LEFT_ALIGNMENT);
		this.passwordField.setPreferredSize(new Dimension(240, 20));
		this.passwordField.setMaximumSize(this.passwordField.getPreferredSize());
		this.passwordField.setMinimumSize(this.passwordField.getPreferredSize());
		// Enter in the password field accepts the dialog just as OK does.
		this.passwordField.addKeyListener(new EnterKeyListener());
		c.add(this.passwordField);
		c.add(Box.createRigidArea(new Dimension(0, 5)));
		c.add(createButtonBox(new JButton("OK"), new JButton("Cancel")));
	}

	public static int showLogin(String label, String title) throws Exception {
		AppletClient client = AppletClient.getAppletClient();
		StaticPassDialog dialog = new StaticPassDialog(client, label, title);
		dialog.setLocationRelativeTo(client);
		// Blocks here until the dialog is hidden, since it is modal.
		dialog.setVisible(true);
		dialog.dispose();
		// Cancel, or closing the window, leaves result at 0 and skips the login call.
		if (dialog.result == OK) {
			String loginName = client.getLoginName();
			// getPassword returns a char array, turned into a String for the XML text.
			String credential = credential(loginName, new String(dialog.passwordField.getPassword()));
			// Arguments are the application id, login name, credential XML, two empty strings and
			// false.
			client.getTransport().call("das.login", client.getAppID(), loginName, credential, "", "", false);
		}
		return dialog.result;
	}

	/** <credential><method>StaticPass</method><credentialData><loginName/><password/></credentialData></credential> */
	private static String credential(String loginName, String password) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Node credential = document.appendChild(document.createElement("credential"));
		credential.appendChild(document.createElement("method")).setTextContent("StaticPass");
		Node data = credential.appendChild(document.createElement("credentialData"));
		data.appendChild(document.createElement("loginName")).setTextContent(loginName);
		data.appendChild(document.createElement("password")).setTextContent(password);
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}
}
