/*
 * Panel with a label on the first grid row and, below it, a horizontal box holding the text field
 * and any buttons added later. One shared GridBagConstraints is changed step by step, so addLabel
 * must run before addTextField.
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

public class LabeledField extends JPanel {
  
  private static final long serialVersionUID = -7645172724126918963L;
  private Box _box = new Box(BoxLayout.X_AXIS);
  private GridBagConstraints _c = new GridBagConstraints();
  private JTextField _field;

  public LabeledField(String labelText){
    super.setLayout(new GridBagLayout());
    super.setOpaque(false);
    _c.gridy = 0;
    _c.gridx = 0;
    _c.fill = GridBagConstraints.HORIZONTAL;
    _c.weightx = 0.5;
    _c.weighty = 1;

    addLabel(labelText);
    addTextField();
  }
  
  public String getText() {
    return _field.getText();
  }
  
  public void addKeyListener(KeyListener kl) {
    _field.addKeyListener(kl);
  }
  
  public void addButton(Button button) {
    // Buttons go into the box after the field, with a 5-pixel gap before each and a 10-pixel gap
    // after.
    _box.add(Box.createHorizontalStrut(5));
    _box.add(button);
    _box.add(Box.createHorizontalStrut(10)); 
  }
  
  private void addLabel(String labelText) {
    // The 5-pixel bottom inset stays on the shared constraints, so the field row gets it too.
    _c.insets = new Insets(0, 0, 5, 0);
    JLabel label = new JLabel(labelText);
    super.add(label, _c);
  }

  protected void addTextField() {
    // Moves the constraints to row 1, below the label.
    _c.gridy += 1;
    _field = new JTextField();
    _box.add(_field);
    super.add(_box, _c);
  }
}
