/*
 * JButton that carries an identifying name, read with getButtonName and separate from its shown
 * text; it centers in box layouts and registers each given action listener.
 */
package com.raldenor.client.ui;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class NamedButton extends JButton {
    
   private final String name;
   
   public NamedButton(String name, String label, ActionListener... listeners) {
       this.name = name;
       setText(label);
       setAlignmentX(JButton.CENTER_ALIGNMENT);
       for (ActionListener listener : listeners) {
           addActionListener(listener);
       }
   }
   
   public final String getButtonName() {
       return this.name;
   }
}
