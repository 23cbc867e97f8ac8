/*
 * A JButton showing label, centred for box layouts, with each given listener added in order.
 */
package com.raldenor.client.ui;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class ActionButton extends JButton {

	private final String name;

	public ActionButton(String name, String label, ActionListener... listeners) {
		this.name = name;
		setText(label);
		setAlignmentX(JButton.CENTER_ALIGNMENT);
		for (ActionListener listener : listeners) {
			addActionListener(listener);
		}
	}
}
