/*
 * Two-row panel: a label on top and, below it, a text field inside a horizontal box to which
 * buttons can be appended on the right. Key listeners and getText go to the field rather than the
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

public final class LabeledField extends JPanel {
    
    private Box box = new Box(BoxLayout.X_AXIS);
    
    private GridBagConstraints constraints = new GridBagConstraints();
    private JTextField field;
    
    public LabeledField(String label) {
        super();
        
        setLayout(new GridBagLayout());
        setOpaque(false);
        
        this.constraints.gridy = 0;
        this.constraints.gridx = 0;
        this.constraints.fill = GridBagConstraints.HORIZONTAL;
        this.constraints.weightx = 0.5;
        this.constraints.weighty = 1.0;
        this.constraints.insets = new Insets(0, 0, 5, 0);
        
        add(new JLabel(label), this.constraints);

        // GridBagLayout copies the constraints on each add, so reusing the same object with gridy
        // bumped places the field box in row 1, under the label.
        ++this.constraints.gridy;
        
        this.field = new JTextField();
        this.box.add(this.field);
        add(this.box, this.constraints);
    }
    
    public final String getText() {
        return this.field.getText();
    }
    
    @Override
    public final void addKeyListener(KeyListener keyListener) {
        this.field.addKeyListener(keyListener);
    }
    
    public final void addButton(NamedButton button) {
        // Struts leave 5 pixels before each button and 10 after it.
        this.box.add(Box.createHorizontalStrut(5));
        this.box.add(button);
        this.box.add(Box.createHorizontalStrut(10));
    }
}
