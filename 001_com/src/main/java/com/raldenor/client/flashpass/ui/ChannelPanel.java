/*
 * Panel with two clickable links that ask the server to send an activation code, one by SMS and
 * one by email. Each link is wired to a ChannelClickListener that carries its channel name. The
 * package-visible fields give those listeners the applet (for the transport and the
 * static-password setting), the owning panel (for the token id) and a shared slot for the hover
 * background.
 */
package com.raldenor.client.flashpass.ui;

import com.raldenor.client.AppletClient;
import com.raldenor.client.flashpass.Messages;
import com.raldenor.client.ui.DasService;
import com.raldenor.client.ui.MultiLineLabel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;

//--------------------------------------------------------------------------------
/**
  Defines the user interface layout in sent-activate mode.
 */
//--------------------------------------------------------------------------------

public final class ChannelPanel extends DasService {

    final AppletClient appletClient;
    final BasePanel owner;

    /**
     * Written on mouse entry and read on exit by whichever link is hovered; null until the first
     * hover.
     */
    Color savedBackground;


    public ChannelPanel(AppletClient client, BasePanel parent) {
        appletClient = client;
        owner = parent;
        setAlignmentX(LEFT_ALIGNMENT);

        MultiLineLabel msLabel = null;

        //  The activation code label is prepared but not added to the panel
        msLabel = new MultiLineLabel();
        msLabel.setForeground(Color.green);
        msLabel.setLines(Messages.getMessage("MSG-AC-CODE"));

        msLabel = new MultiLineLabel();
        msLabel.setForeground(Color.BLUE);
        msLabel.setLines(Messages.getMessage("MSG-SEND-SMS"));
        // "SMS" is the channel value the server receives in the details table.
        msLabel.addMouseListener(new ChannelClickListener(this, "SMS", msLabel));
        super.add(msLabel);
        super.add(Box.createRigidArea(new Dimension(0, 5)));

        msLabel = new MultiLineLabel();
        msLabel.setForeground(Color.BLUE);
        msLabel.setLines(Messages.getMessage("MSG-SEND-EMAIL"));
        // Email requests use the channel name "SMTP", not "Email".
        msLabel.addMouseListener(new ChannelClickListener(this, "SMTP", msLabel));
        super.add(msLabel);
    }

}
