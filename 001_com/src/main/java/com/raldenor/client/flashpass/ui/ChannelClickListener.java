/*
 * Handles clicks on the links that ask for an activation code by SMS or email. While a request
 * runs, the clicked label is greyed out and detached from this listener, then restored. If the
 * applet requires a static password, a login dialog comes first, and only an OK result sends
 * das.sendActivateCode with the token id and the chosen channel. The hover handlers swap the
 * cursor and background, keeping the saved background on the owning ChannelPanel.
 */
package com.raldenor.client.flashpass.ui;

import com.raldenor.client.ClientException;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.flashpass.Messages;
import com.raldenor.client.ui.LoginDialog;
import com.raldenor.client.ui.MultiLineLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JOptionPane;

final class ChannelClickListener extends MouseAdapter {

    private final MultiLineLabel label;
    private final String channel; 

    private ChannelPanel channelPanel;
    public ChannelClickListener(ChannelPanel parent, String channel, MultiLineLabel label) {
        super();

        channelPanel    = parent;
        this.channel    = channel;
        this.label      = label;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        Color color = label.getForeground();
        label.setForeground(Color.LIGHT_GRAY);
        label.setEnabled(false);
        // Disabled and detached for the duration of the request; the original colour is kept in
        // color and put back at the end.
        label.removeMouseListener(this);
        label.validate();
        
        String tokenId = channelPanel.owner.getTokenId();
        Hashtable details = new Hashtable();
        // The channel is the name ChannelPanel gave this listener ("SMS" or "SMTP"); it is the
        // only entry in the details table.
        details.put("channel", channel);

        try {
            int button = 0;
            if (channelPanel.appletClient.isRequireStaticPass()) {
                try {
                    button = LoginDialog.showLogin(Messages.getMessage("LABEL-STATICPASS"),Messages.getMessage( "DIALOG-TITLE"));
                } catch (Exception exp) {
                    // The exception message is treated as a message key. If it resolves to no
                    // text, the key itself is shown.
                    String errkey   = exp.getMessage();
                    String errmsg   = null;
                    if (ClientUtils.isNotEmpty(errmsg = Messages.getMessage(errkey)) == false) {
                        errmsg = errkey;
                    }
                    JOptionPane.showMessageDialog(channelPanel.appletClient, errmsg);
                }

            } else {
                // Without a static-password requirement, the request goes ahead as if the dialog
                // had returned OK.
                button = LoginDialog.RESULT_OK;
            }
            
            if (button == LoginDialog.RESULT_OK) {
                channelPanel.appletClient.getTransport().invoke("das.sendActivateCode", tokenId, details);

                JOptionPane.showMessageDialog(channelPanel.appletClient, Messages.getMessage("MSG-AC-CODE-SENDED"),
                        Messages.getMessage("DIALOG-TITLE"), JOptionPane.PLAIN_MESSAGE);
            }

        } catch (ClientException exp) {
            // After a ClientException is passed to the shared handler, the code below still
            // restores the label.
            BasePanel.handleError(exp);
        }

        label.setEnabled(true);
        label.addMouseListener(this);
        label.setForeground(color);
        label.validate();
    }

    @Override
    public final void mouseEntered(MouseEvent me) {
        label.setCursor(new Cursor(Cursor.HAND_CURSOR));
        label.setOpaque(true);
        // Saved on the panel rather than per label; mouseExited restores it only once it has been
        // set.
        channelPanel.savedBackground = label.getBackground();
        label.setBackground(Color.LIGHT_GRAY);
    }

    @Override
    public final void mouseExited(MouseEvent me) {
        label.setCursor(Cursor.getDefaultCursor());
        if (channelPanel.savedBackground != null) {
            label.setBackground(channelPanel.savedBackground);
        }
        label.setOpaque(false);
    }
}
