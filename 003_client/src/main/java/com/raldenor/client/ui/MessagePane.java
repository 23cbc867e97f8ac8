/*
 * Shows each message as its own JLabel, stacked vertically. A hidden template label holds the
 * alignment, opacity and background that new lines copy. writeLines replaces all lines and
 * remembers the messages, so setForeground can rebuild them in the new color.
 */
package com.raldenor.client.ui;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MessagePane extends Box{
  private static final long serialVersionUID = 2362573399731270633L;
  /**
   * Text color applied to lines as they are created.
   */
  private Color _color = Color.BLACK;
  private final JLabel _label;
  private boolean _isUnderlined = false;
  private String[] _messages;
  
  public MessagePane(String ...messages){
    super(BoxLayout.PAGE_AXIS);
    _label = new JLabel();
    _label.setHorizontalAlignment(SwingConstants.LEFT);
    _label.setOpaque(false);
    writeLines(messages);
  }
  
  public void setForeground(Color color){
    this._color = color;
    writeLines(this._messages);
  }
  
  public Color getForeground(){
    return this._color;
  }
  
  public void setOpaque(boolean isOpaque){
    this._label.setOpaque(isOpaque);
    // Changes the existing lines and also the template, so lines added later keep the same
    // opacity.
    for (java.awt.Component line : getComponents()) ((JLabel) line).setOpaque(isOpaque);
  }
  
  public void setBackground(Color color){
    this._label.setBackground(color);
    for (java.awt.Component line : getComponents()) line.setBackground(color);
  }
  
  public Color getBackground(){
    return this._label.getBackground();
  }
  
  public void setUnderlined(boolean isUnderlined){
    this._isUnderlined = isUnderlined;
  }
  
  public void writeLines(String ...messages){
    // Clears existing lines first, so each call replaces the lines rather than appending to them.
    super.removeAll();
    this._messages = messages;
    for (String msg : messages) {
      addLine(msg);
    }
  }
  
  public void addLine(String msg){
    JLabel label = new JLabel(msg, this._label.getHorizontalAlignment());
    label.setOpaque(this._label.isOpaque());
    label.setBackground(this._label.getBackground());
    label.setForeground(this._color);
    super.add(label);
  }
  
  private String underline(String msg){
    return String.format("<html><u>%s</u></html>", msg);
  }
 
}
