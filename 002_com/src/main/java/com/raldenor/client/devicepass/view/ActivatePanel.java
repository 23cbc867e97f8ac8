/*
 * Shows the activation view, where the user enters the activation code and can ask for one by SMS
 * or email. The public constructor gets a credential, then builds the layout. Submitting activates
 * the token, tells the page, and swaps in the login view. UpdatePanel reuses this layout through
 * the protected constructor and buildUi.
 */
package com.raldenor.client.devicepass.view;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.devicepass.MessageCatalog;
import com.raldenor.client.ui.ActionButton;
import com.raldenor.client.ui.InputField;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;

public class ActivatePanel extends DevicePassPanel
{
    protected InputField inputField;
    private String credential;
    
    /**
     * A credential is obtained before the UI is built, so the cached CREDENTIAL is in place for
     * getTokenId when the user submits. Any failure is reported through handleError and leaves the
     * panel empty.
     */
    public ActivatePanel() {
        super("ACTIVATE");
        super.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        try {
            final AppletClient appletClient = AppletClient.getAppletClient();
            appletClient.showMessage(MessageCatalog.getMessage("E-REGISTER-OK"));
            this.credential = obtainCredential(1);
            this.buildUi();
        }
        catch (Exception ex) {
            handleError(ex);
        }
    }
    
    /**
     * Runs only the base setup, with no credential and no widgets; a subclass must get its own
     * credential and call buildUi itself.
     */
    protected ActivatePanel(final String mode) {
        super(mode);
    }
    
    protected final void buildUi() {
        final AppletClient appletClient = AppletClient.getAppletClient();
        final SendCodePanel sendCodePanel = new SendCodePanel();
        // The send-code area spans the applet's full maximum width with a minimum height of 50
        // pixels.
        final Dimension dimension = new Dimension(appletClient.getMaximumSize().width, 50);
        sendCodePanel.setPreferredSize(appletClient.getPreferredSize());
        sendCodePanel.setMinimumSize(dimension);
        sendCodePanel.setMaximumSize(appletClient.getMaximumSize());
        super.add(sendCodePanel);
        super.add(Box.createRigidArea(new Dimension(0, 5)));
        this.inputField = createStatusBar(MessageCatalog.getMessage("LABEL-AC"));
        // Both Enter in the field and the Activate button reach actionPerformed, so both paths
        // behave the same.
        this.inputField.addKeyListener(new ActivateEnterKeyAdapter(this, this));
        this.inputField.addButton(new ActionButton("activate", MessageCatalog.getMessage("BTN-ACTIVATE"), this));
        super.add(this.inputField);
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            if (confirmSubmit()) {
                // The token id comes from the cached credential, and the typed code and this
                // panel's credential go to the server together.
                activateToken(getTokenId(), this.inputField.field.getText(), this.credential);
                ClientUtils.callJavascript("onDevicePassActivated", new Object[0]);
                ViewSwitcher.showLogin(this.getParent(), MessageCatalog.getMessage("E-ACTIVATE-OK"));
            }
        }
        catch (Exception ex) {
            handleError(ex);
        }
    }
}
