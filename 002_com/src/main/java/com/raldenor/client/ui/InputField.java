/*
 * Builds a transparent panel with a label on the first grid row and, on the second, a horizontal
 * box holding the text field followed by any buttons added; key listeners go to the field, not the
 * panel.
 */
package com.raldenor.client.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A label above a text field, with buttons to the right of the field.
 */
public final class InputField extends JPanel {

	private final Box box = new Box(BoxLayout.X_AXIS);
	public final JTextField field = new JTextField();

	public InputField(String label) {
		setLayout(new GridBagLayout());
		setOpaque(false);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.5;
		constraints.weighty = 1.0;
		// The 5-pixel bottom inset separates label and field row; the same constraints are reused
		// with only gridy moved.
		constraints.insets = new Insets(0, 0, 5, 0);
		add(new JLabel(label), constraints);
		constraints.gridy++;
		this.box.add(this.field);
		add(this.box, constraints);
	}

	@Override
	public final void addKeyListener(KeyListener keyListener) {
		this.field.addKeyListener(keyListener);
	}

	public final void addButton(ActionButton button) {
		// Each button gets 5 pixels of space before it and 10 after.
		this.box.add(Box.createHorizontalStrut(5));
		this.box.add(button);
		this.box.add(Box.createHorizontalStrut(10));
	}
}
