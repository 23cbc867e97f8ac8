/*
 * A horizontal box showing a label followed by a text field, both added in the constructor in that
 * order.
 */
package com.raldenor.client.ui;

import javax.swing.BoxLayout;
import javax.swing.JTextField;

public class InputField extends AbstractInputField {

  private static final long serialVersionUID = 7629564596985502550L;

  public InputField(String labelText) {
    super(BoxLayout.X_AXIS);
    super.setOpaque(false);
    addLabel(labelText);
    addTextField();
  }

  @Override
  protected void addTextField() {
    // Assigns the field that the base class reads in getText and addKeyListener.
    _field = new JTextField();
    super.add(_field);     
  }
  
}
