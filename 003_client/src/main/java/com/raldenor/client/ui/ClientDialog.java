/*
 * Modal dialog base whose _result starts as ID_Cancel. It becomes ID_OK when Enter is pressed in a
 * field using EnterKeyAdapter, or when the OK button from createButtonBox is clicked. Cancel only
 * hides the dialog. Because the dialog is modal, setVisible(true) returns only after the dialog is
 * hidden, so callers read _result afterwards.
 */
package com.raldenor.client.ui;

import com.raldenor.client.AppletClient;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ClientDialog extends JDialog {
  private static final long serialVersionUID = -710528932482913987L;

  public static int ID_Cancel = 0;
  public static int ID_OK = 1;
  protected int _result = ID_Cancel;
  protected final ClientDialog _dialog;

  protected class EnterKeyAdapter extends KeyAdapter {
    
    @Override
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        ClientDialog.this._result = ID_OK;
        ClientDialog.this._dialog.setVisible(false);
      }
    }
  }

  private class OkMouseAdapter extends MouseAdapter {

    public void mouseClicked(MouseEvent e) {
      ClientDialog.this._result = ID_OK;
      ClientDialog.this._dialog.setVisible(false);
    }

  }

  private class CancelMouseAdapter extends MouseAdapter {

    public void mouseClicked(MouseEvent e) {
      ClientDialog.this._dialog.setVisible(false);
    }

  }

  public ClientDialog(AppletClient applet, String title, Dimension preferredSize) {
    // The final true makes the dialog modal.
    super(JOptionPane.getFrameForComponent(applet), title, true);

    setResizable(false);
    setPreferredSize(preferredSize);
    // Minimum and maximum sizes are pinned to the preferred size, so together with
    // setResizable(false) the window keeps one size.
    setMaximumSize(getPreferredSize());
    setMinimumSize(getPreferredSize());
    this._dialog = this;
  }

  protected Box createButtonBox(JButton yes, JButton no,
      Dimension... rigid) {
    Box hBox = Box.createHorizontalBox();
    // Only the first rigid dimension is used, as a leading spacer before the buttons; any further
    // values are ignored.
    if (rigid.length > 0) {
      hBox.add(Box.createRigidArea(rigid[0]));
    }
    // Both buttons get the same fixed size of 80 by 20.
    Dimension buttonSize = new Dimension(80, 20);

    yes.setPreferredSize(buttonSize);
    yes.setMaximumSize(buttonSize);
    yes.setMinimumSize(buttonSize);
    yes.addMouseListener(new OkMouseAdapter());
    hBox.add(yes);

    no.setPreferredSize(buttonSize);
    no.setMaximumSize(buttonSize);
    no.setMinimumSize(buttonSize);
    no.addMouseListener(new CancelMouseAdapter());
    hBox.add(no);
    hBox.setAlignmentX(LEFT_ALIGNMENT);

    return hBox;
  }
}
