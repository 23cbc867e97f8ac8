/*
 * Base for a box holding a label and a text field: subclasses create the field in addTextField,
 * and the base routes text reads and key listeners to it.
 */
package com.raldenor.client.ui;

import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class AbstractInputField extends Box {
  /**
   * Must be assigned by addTextField before getText or addKeyListener is called.
   */
  protected JTextField _field;

  public AbstractInputField(int layout) {
    super(layout);
  }

  public String getText() {
    return _field.getText();
  }

  public void addKeyListener(KeyListener kl) {
    _field.addKeyListener(kl);
  }

  /**
   * The button is ignored at this level.
   */
  public void addButton(Button button) {
  }

  protected void addLabel(String labelText) {
    JLabel label = new JLabel(labelText);
    super.add(label);
  }

  protected abstract void addTextField();

  private static final long serialVersionUID = -5822830020337179444L;
}
