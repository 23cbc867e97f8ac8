/*
 * A JButton carrying a fixed string id, which Buttons uses to find and remove it. Listeners given
 * to the constructor are registered in the order passed.
 */
package com.raldenor.client.ui;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public class Button extends JButton{
  private static final long serialVersionUID = 955228182465927130L;
  private final String _id;
  
  public Button(String id, String text, ActionListener ...actionListeners){
    _id = id;
    setText(text);
    setAlignmentX(Component.CENTER_ALIGNMENT);
    for (ActionListener actionListener : actionListeners) {
      addActionListener(actionListener);
    }
  }

  public String getId() {
    return _id;
  } 
}
