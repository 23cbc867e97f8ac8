/*
 * Shows text as a vertical stack of one JLabel per line. A template label that is never added
 * holds alignment, opacity and background for new lines, and foreground is kept in a field;
 * setLines rebuilds every line from these, and setForeground calls it again with the stored lines
 * so the new color applies.
 */
package com.raldenor.client.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class MessagePane extends Box {

	private Color foreground = Color.BLACK;
	private final JLabel label = new JLabel();
	private String[] lines = new String[0];

	public MessagePane() {
		super(BoxLayout.PAGE_AXIS);
		this.label.setHorizontalAlignment(SwingConstants.LEFT);
		this.label.setOpaque(false);
	}

	@Override
	public final void setForeground(Color foreground) {
		this.foreground = foreground;
		setLines(this.lines);
	}

	@Override
	public final Color getForeground() {
		return this.foreground;
	}

	@Override
	public final void setOpaque(boolean opaque) {
		this.label.setOpaque(opaque);
		// The cast holds because setLines adds only JLabels.
		for (Component line : getComponents()) ((JLabel) line).setOpaque(opaque);
	}

	@Override
	public final void setBackground(Color background) {
		this.label.setBackground(background);
		for (Component line : getComponents()) line.setBackground(background);
	}

	@Override
	public final Color getBackground() {
		return this.label.getBackground();
	}

	public final void setLines(String... lines) {
		// Old lines are removed first, so each call replaces the text rather than adding to it.
		super.removeAll();
		this.lines = lines;
		for (String line : lines) {
			JLabel label = new JLabel(line, this.label.getHorizontalAlignment());
			label.setOpaque(this.label.isOpaque());
			label.setBackground(this.label.getBackground());
			label.setForeground(this.foreground);
			add(label);
		}
	}
}
