/*
 * Lays out buttons left to right with no gaps on a transparent panel and keeps its own list of
 * them, so a button can be found or removed by id.
 */
package com.raldenor.client.ui;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class Buttons extends JPanel {

  private static final long serialVersionUID = 1803473740308355515L;
  /**
   * Mirrors the buttons added through add(Button); findButton searches only this list.
   */
  List<Button> _buttons = new ArrayList<Button>();

  public Buttons() {
    super.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    super.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
    super.setOpaque(false);
  }
  
  public void add(Button button){
    super.add(button);
    this._buttons.add(button);
  }

  public void remove(String id) {
    Button button = findButton(id);
    if (null != button) {
      super.remove(button);
      this._buttons.remove(button);
    }
  }

  public Button findButton(String id) {
    // Returns the first button whose id matches, or null if none does.
    for (Button button : this._buttons) {
      if (id.equals(button.getId())) {
        return button;
      }
    }
    return null;
  }
  
}
