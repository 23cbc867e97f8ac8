/*
 * A transparent JPanel that lines buttons up left to right with no gaps, in the order addButton is
 * called.
 */
package com.raldenor.client.ui;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public final class ButtonPanel extends JPanel {

	public ButtonPanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		setOpaque(false);
	}

	public final void addButton(ActionButton button) {
		add(button);
	}
}
