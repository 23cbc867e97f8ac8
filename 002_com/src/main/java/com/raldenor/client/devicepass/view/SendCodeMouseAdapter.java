/*
 * Handles clicks on one send-code link, asking the server to send an activation code over that
 * link's channel. During a click the link is greyed, disabled and detached from this listener, and
 * is restored after the request. A static password may be asked first. Hover changes the cursor
 * and background, and the original background is kept in the owning SendCodePanel so both links
 * can restore it.
 */
package com.raldenor.client.devicepass.view;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.RpcException;
import com.raldenor.client.devicepass.MessageCatalog;
import com.raldenor.client.ui.MessagePane;
import com.raldenor.client.ui.StaticPassDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JOptionPane;

final class SendCodeMouseAdapter extends MouseAdapter
{
    /**
     * The delivery channel sent to the server, "SMS" or "SMTP" in the panels shown.
     */
    private final String channel;
    private final MessagePane label;
    private SendCodePanel sendCodePanel;
    
    public SendCodeMouseAdapter(final SendCodePanel sendCodePanel, final String channel, final MessagePane label) {
        super();
        this.sendCodePanel = sendCodePanel;
        this.channel = channel;
        this.label = label;
    }
    
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
        final AppletClient appletClient = AppletClient.getAppletClient();
        final Color color = this.label.getForeground();
        // Disable the link while the request is running
        this.label.setForeground(Color.LIGHT_GRAY);
        this.label.setEnabled(false);
        // Detaching the listener stops the link from reacting to clicks until it is re-attached
        // below.
        this.label.removeMouseListener(this);
        this.label.validate();
        // The token id is read from the cached credential before the request; on failure it is the
        // empty string after the error is shown.
        final String tokenId = DevicePassPanel.getTokenId();
        final Hashtable<String, String> context = new Hashtable<String, String>();
        context.put("channel", this.channel);
        try {
            int confirm = 0;
            // Checks only the applet's static-password flag, not the auto-activation condition the
            // panels use.
            if (appletClient.isRequireStaticPass()) {
                try {
                    confirm = StaticPassDialog.showLogin(MessageCatalog.getMessage("LABEL-STATICPASS"), MessageCatalog.getMessage("DIALOG-TITLE"));
                }
                catch (Exception ex) {
                    // Shows the catalog text for the exception if any, else the raw message;
                    // confirm stays 0, so no code is sent.
                    final String message = ex.getMessage();
                    String message2 = MessageCatalog.getMessage(message);
                    if (!ClientUtils.isNotEmpty(message2)) {
                        message2 = message;
                    }
                    JOptionPane.showMessageDialog(appletClient, message2);
                }
            }
            else {
                confirm = StaticPassDialog.OK;
            }
            if (confirm == StaticPassDialog.OK) {
                // The server call gets the token id and a context holding only the channel.
                appletClient.getTransport().call("das.sendActivateCode", tokenId, context);
                JOptionPane.showMessageDialog(appletClient, MessageCatalog.getMessage("MSG-AC-CODE-SENDED"), MessageCatalog.getMessage("DIALOG-TITLE"), JOptionPane.PLAIN_MESSAGE);
            }
        }
        catch (RpcException ex2) {
            DevicePassPanel.handleError(ex2);
        }
        // Restores the link on the normal path and after an RpcException, which is shown through
        // handleError.
        this.label.setEnabled(true);
        this.label.addMouseListener(this);
        this.label.setForeground(color);
        this.label.validate();
    }
    
    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
        // The label is made opaque only while hovered, so the grey background can show.
        this.label.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.label.setOpaque(true);
        // The background is saved in the shared panel field, so mouseExited restores whatever was
        // there before the hover.
        this.sendCodePanel.originalBackground = this.label.getBackground();
        this.label.setBackground(Color.LIGHT_GRAY);
    }
    
    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
        this.label.setCursor(Cursor.getDefaultCursor());
        // Nothing is restored when no background was ever saved.
        if (this.sendCodePanel.originalBackground != null) {
            this.label.setBackground(this.sendCodePanel.originalBackground);
        }
        this.label.setOpaque(false);
    }
}
