/*
 * Builds the area where the user asks for an activation code. It stacks an SMS link and an email
 * link 5 pixels apart, each with its own SendCodeMouseAdapter for its channel. The panel holds the
 * background colour the adapters save on hover.
 */
package com.raldenor.client.devicepass.view;

import com.raldenor.client.devicepass.MessageCatalog;
import com.raldenor.client.ui.AuthPolicy;
import com.raldenor.client.ui.MessagePane;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;

public final class SendCodePanel extends AuthPolicy
{
    /**
     * Written on mouse enter and read on mouse exit by both link adapters.
     */
    Color originalBackground;
    
    public SendCodePanel() {
        super.setAlignmentX(LEFT_ALIGNMENT);
        MessagePane messagePane = new MessagePane();
        messagePane.setForeground(Color.green);
        messagePane.setLines(MessageCatalog.getMessage("MSG-AC-CODE"));
        messagePane = new MessagePane();
        messagePane.setForeground(Color.BLUE);
        messagePane.setLines(MessageCatalog.getMessage("MSG-SEND-SMS"));
        // The SMS link's adapter sends with channel "SMS"; the email link below uses "SMTP".
        messagePane.addMouseListener(new SendCodeMouseAdapter(this, "SMS", messagePane));
        super.add(messagePane);
        super.add(Box.createRigidArea(new Dimension(0, 5)));
        final MessagePane messagePane2 = new MessagePane();
        messagePane2.setForeground(Color.BLUE);
        messagePane2.setLines(MessageCatalog.getMessage("MSG-SEND-EMAIL"));
        messagePane2.addMouseListener(new SendCodeMouseAdapter(this, "SMTP", messagePane2));
        super.add(messagePane2);
    }
}
