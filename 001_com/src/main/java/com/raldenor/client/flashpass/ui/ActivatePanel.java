/*
 * Activation screen shown after a device is registered. It offers links to have an activation code
 * sent, plus a field where the user types the code. Submitting, by the Activate button or the
 * Enter key, sends the token id, a SHA-1 hash of the code and the cached credential to the server.
 * It then fires the page's activated event and shows the success message.
 */
package com.raldenor.client.flashpass.ui;

import com.raldenor.client.ClientException;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.flashpass.EventNames;
import com.raldenor.client.flashpass.Messages;
import com.raldenor.client.ui.DasService;
import com.raldenor.client.ui.LabeledField;
import com.raldenor.client.ui.NamedButton;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;

//--------------------------------------------------------------------------------
/**
  Defines the user interface layout in activate mode.
*/
//--------------------------------------------------------------------------------

public final class ActivatePanel extends BasePanel {

    /**
     * Holds both the typed code and the Activate button; actionPerformed reads the code from here.
     */
    private LabeledField codeField;

    public ActivatePanel() {
        super("ACTIVATE");
        super.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        try {
            applet.showMessage(Messages.getMessage("E-REGISTER-OK"));

            ChannelPanel sentSmsEmailBox = new ChannelPanel(applet, this);
            // The channel links get the applet's full width and at least 50 pixels of height.
            int width = applet.getMaximumSize().width;
            Dimension max = new Dimension(width, 50);
            sentSmsEmailBox.setPreferredSize(applet.getPreferredSize());
            sentSmsEmailBox.setMinimumSize(max);
            sentSmsEmailBox.setMaximumSize(applet.getMaximumSize());

            add(sentSmsEmailBox);
            add(Box.createRigidArea(new Dimension(0, 5)));

            codeField = createStatusBar(Messages.getMessage("LABEL-AC"));
            // The listener calls actionPerformed on Enter, so pressing Enter in the field submits
            // the same way as the button.
            codeField.addKeyListener(new EnterKeyListener(this, this));
            codeField.addButton(new NamedButton("activate", Messages.getMessage("BTN-ACTIVATE"), this));
            
            add(codeField);

        } catch (Exception e) {
            // Construction errors are reported in the UI instead of thrown, which can leave the
            // panel partly built.
            handleError(e);
        }
    }

    /**
     *  Invoked when the Activate button is pressed.
     *
     * @param ae ActionEvent.
     */
    public final void actionPerformed(ActionEvent ae) {
        try {
            // Nothing is sent unless callBooleanScript returns true.
            if (callBooleanScript()) {
                String tokenId = getTokenId();
                String activationCode = codeField.getText();
                String credential = BasePanel.getCachedCredential();

                // The activation code is hashed with SHA-1 before it is sent, together with the
                // credential cached at logon.
                DasService.invoke("das.activateToken", tokenId, ClientUtils.sha1(activationCode), credential);

                ClientUtils.callJavaScript(EventNames.activatedEvent, new Object[0]);
                // The success message is shown in the parent container, after the page has been
                // told of the activation.
                ClientUtils.showMessages(getParent(), Messages.getMessage("E-ACTIVATE-OK"));
            }
         } catch (ClientException e) {
            handleError(e);
        }
    }
}
