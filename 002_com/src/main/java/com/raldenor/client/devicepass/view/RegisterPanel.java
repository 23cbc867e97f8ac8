/*
 * Registers a new device-pass token when the server knows none for this device. The constructor
 * gets a credential and builds a description field with a Register button, which Enter also
 * triggers. Submitting may ask for a static password, then creates the token with the credential
 * and description. The new token's status and the auto-activation setting decide whether
 * activation or login comes next.
 */
package com.raldenor.client.devicepass.view;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.RpcException;
import com.raldenor.client.devicepass.MessageCatalog;
import com.raldenor.client.ui.ActionButton;
import com.raldenor.client.ui.InputField;
import com.raldenor.client.ui.StaticPassDialog;
import com.raldenor.client.xml.Token;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public final class RegisterPanel extends DevicePassPanel
{
    private String credential;
    private InputField descriptionField;
    /**
     * Package-visible so RegisterEnterKeyAdapter can use it as the source of its synthetic event.
     */
    ActionButton submitButton;
    
    public RegisterPanel() {
        super("REGISTER");
        final AppletClient appletClient = AppletClient.getAppletClient();
        appletClient.showError(MessageCatalog.getMessage("E-TOKEN-NOT-FOUND"));
        // Runs outside any try block, so a failure here leaves the constructor with an exception.
        this.credential = obtainCredential(1);
        this.descriptionField = createStatusBar(MessageCatalog.getMessage("LABEL-DESCRIPTION"));
        this.descriptionField.addKeyListener(new RegisterEnterKeyAdapter(this));
        this.submitButton = new ActionButton("register", MessageCatalog.getMessage("BTN-REGISTER"), this);
        this.descriptionField.addButton(this.submitButton);
        super.add(this.descriptionField);
    }
    
    public final void actionPerformed(final ActionEvent actionEvent) {
        try {
            if (!confirmSubmit()) {
                return;
            }
            // The button and the whole panel are disabled only while the static password is asked
            // for.
            final ActionButton source = (ActionButton)actionEvent.getSource();
            source.setEnabled(false);
            this.setEnabled(false);
            int confirm = 0;
            if (isStaticPassRequired()) {
                try {
                    confirm = StaticPassDialog.showLogin(MessageCatalog.getMessage("LABEL-STATICPASS"), MessageCatalog.getMessage("DIALOG-TITLE"));
                }
                catch (Exception ex) {
                    final String message = ex.getMessage();
                    String message2 = MessageCatalog.getMessage(message);
                    if (!ClientUtils.isNotEmpty(message2)) {
                        message2 = message;
                    }
                    JOptionPane.showMessageDialog(AppletClient.getAppletClient(), message2);
                }
            }
            else {
                confirm = StaticPassDialog.OK;
            }
            // Re-enabled before the result is checked, so a cancelled or failed dialog still
            // leaves the panel usable.
            source.setEnabled(true);
            this.setEnabled(true);
            if (confirm != StaticPassDialog.OK) {
                return;
            }
            // The typed description is sent as it stands and may be empty.
            final Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("method", "DevicePass");
            params.put("credential", this.credential);
            params.put("description", this.descriptionField.field.getText());
            final Token token = createToken(params);
            ClientUtils.callJavascript("onDevicePassRegistered", new Object[0]);
            final Container parent = this.getParent();
            // A token registered inactive must be activated before logon
            if (!isAutoActive("DevicePass") && "INACTIVE".equals(token.getKey("status"))) {
                ViewSwitcher.showActivate(parent);
            }
            else {
                // Reached when auto-activation is on or the token is not INACTIVE, e.g. status
                // "ACTIVE" without auto-activation still goes to login.
                ViewSwitcher.showLogin(parent, MessageCatalog.getMessage("E-AUTO-ACTIVEREGISTER-OK"));
            }
        }
        catch (RpcException ex2) {
            handleError(ex2);
        }
    }
}
