/*
 * Transparent panel that packs NamedButtons edge to edge, left to right, with a zero-gap
 * FlowLayout; each added button is also kept in an internal list.
 */
package com.raldenor.client.ui;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public final class ButtonPanel extends JPanel {
    
    private List buttons = new ArrayList();
    
    public ButtonPanel() {
        super();
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        setOpaque(false);
    }
    
    public final void addButton(NamedButton button) {
        add(button);
        this.buttons.add(button);
    }
}
