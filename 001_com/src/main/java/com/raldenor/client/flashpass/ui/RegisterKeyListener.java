/*
 * Makes Enter in the description field start registration by calling actionPerformed with the
 * register button as source, the same path a click takes.
 */
package com.raldenor.client.flashpass.ui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class RegisterKeyListener extends KeyAdapter {

	private RegisterDialog dialog;

	RegisterKeyListener(RegisterDialog dialog) {
		this.dialog = dialog;
	}

	public final void keyReleased(KeyEvent ke) {
		if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
			// actionPerformed casts the source to NamedButton, so it must be this button.
			ActionEvent ae = new ActionEvent(dialog.registerButton, 0, null);
			dialog.actionPerformed(ae);
		}
	}
}
