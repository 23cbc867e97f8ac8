/*
 * A modal, fixed-size dialog owned by the frame around the applet client. Subclasses build a
 * button box whose first button sets result to OK and hides the dialog while the second only hides
 * it; EnterKeyListener acts like the first. Because the dialog is modal, setVisible(true) returns
 * only once it is hidden, and result can then be read.
 */
package com.raldenor.client.ui;

import com.raldenor.client.AppletClient;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A modal dialog of the applet's frame whose result is OK when its first button (or Enter) closes it.
 */
public class ModalDialog extends JDialog {

	public static final int OK = 1;

	/**
	 * Stays 0 when the dialog closes by the second button or the window's close box.
	 */
	protected int result = 0;

	protected final class EnterKeyListener extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				result = OK;
				setVisible(false);
			}
		}
	}

	private final class CloseListener extends MouseAdapter {
		private final boolean ok;

		CloseListener(boolean ok) {
			this.ok = ok;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (this.ok) {
				result = OK;
			}
			setVisible(false);
		}
	}

	public ModalDialog(AppletClient client, String title, Dimension size) {
		super(JOptionPane.getFrameForComponent(client), title, true);
		setResizable(false);
		setPreferredSize(size);
		setMaximumSize(getPreferredSize());
		setMinimumSize(getPreferredSize());
	}

	protected Box createButtonBox(JButton yes, JButton no, Dimension... rigid) {
		Box box = Box.createHorizontalBox();
		// Only the first rigid dimension is used, as a leading gap before the buttons.
		if (rigid.length > 0) {
			box.add(Box.createRigidArea(rigid[0]));
		}
		Dimension size = new Dimension(80, 20);
		yes.setPreferredSize(size);
		yes.setMaximumSize(size);
		yes.setMinimumSize(size);
		// Buttons close the dialog on mouseClicked, not through action events.
		yes.addMouseListener(new CloseListener(true));
		box.add(yes);
		no.setPreferredSize(size);
		no.setMaximumSize(size);
		no.setMinimumSize(size);
		no.addMouseListener(new CloseListener(false));
		box.add(no);
		box.setAlignmentX(LEFT_ALIGNMENT);
		return box;
	}
}
