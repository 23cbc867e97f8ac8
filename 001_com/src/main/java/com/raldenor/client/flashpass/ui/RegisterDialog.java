/*
 * Registration panel: a description field with a register button, where a click or Enter in the
 * field runs actionPerformed. That asks the page for permission, prompts for the static password
 * when one is required, then creates a token from the cached credential and the typed description.
 * After signalling the page it sends the parent container to activation, or shows a success
 * message when auto-activation applies.
 */
package com.raldenor.client.flashpass.ui;

import com.raldenor.client.ClientException;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.flashpass.EventNames;
import com.raldenor.client.flashpass.Messages;
import com.raldenor.client.ui.LabeledField;
import com.raldenor.client.ui.LoginDialog;
import com.raldenor.client.ui.NamedButton;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public final class RegisterDialog extends BasePanel {

	private LabeledField descriptionField;

	/**
	 * Package-visible so the key listener can pass it as the event source.
	 */
	NamedButton registerButton;

	public RegisterDialog() {
		super("REGISTER");
		// Refills the error area that the base constructor just cleared.
		applet.showError(Messages.getMessage("E-TOKEN-NOT-FOUND"));
		descriptionField = BasePanel
				.createStatusBar(Messages.getMessage("LABEL-DESCRIPTION"));
		descriptionField.addKeyListener(new RegisterKeyListener(this));
		registerButton = new NamedButton("register", Messages.getMessage("BTN-REGISTER"),
				this);
		descriptionField.addButton(registerButton);
		super.add(descriptionField);
	}

	public final void actionPerformed(ActionEvent ae) {
		try {
			if (!BasePanel.callBooleanScript())
				return;

			NamedButton button = (NamedButton) ae.getSource();
			int status = 0;
			// Button and panel stay disabled while the login prompt runs and are enabled again
			// afterwards, whatever it returned.
			button.setEnabled(false);
			setEnabled(false);

			if (isStaticPassRequired()) {
				try {
					status = LoginDialog.showLogin(Messages.getMessage("LABEL-STATICPASS"),
							Messages.getMessage("DIALOG-TITLE"));
				} catch (Exception ex) {
					String message = ex.getMessage();
					// Same lookup as in handleError: the message is translated when a key matches,
					// otherwise shown as it came.
					if (!ClientUtils.isNotEmpty(message = Messages.getMessage(message)))
						message = ex.getMessage();
					JOptionPane.showMessageDialog(applet, message);
				}
			} else
				status = LoginDialog.RESULT_OK;

			button.setEnabled(true);
			setEnabled(true);
			// A cancelled or failed prompt stops here, before any token is created.
			if (status != LoginDialog.RESULT_OK)
				return;

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("method", EventNames.methodName);
			params.put("credential", BasePanel.getCachedCredential());
			params.put("description", descriptionField.getText());

			// A ClientException from here on skips the registered event and is passed to
			// handleError.
			BasePanel.createToken(params);

			ClientUtils.callJavaScript(EventNames.registeredEvent, new Object[] {});

			Container parent = getParent();
			// Without auto-activation the user must still activate the token, so the activation
			// screen follows.
			if (!isStaticPassSupported()) {
				ClientUtils.showActivate(parent);
			} else {
				ClientUtils.showMessages(parent, Messages
						.getMessage("E-AUTO-ACTIVEREGISTER-OK"));
			}
		} catch (ClientException ce) {
			BasePanel.handleError(ce);
		}
	}

}
