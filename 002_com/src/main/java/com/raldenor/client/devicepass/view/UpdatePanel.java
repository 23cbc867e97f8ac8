/*
 * Updates a token whose credential the server calls outdated when activation needs a code. It
 * reuses ActivatePanel's layout but gets its own credential and shows the outdated error. On
 * submit the typed code is checked first, then the token is updated with the new credential and
 * the login view replaces this one.
 */
package com.raldenor.client.devicepass.view;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.RpcException;
import com.raldenor.client.devicepass.MessageCatalog;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

public final class UpdatePanel extends ActivatePanel
{
    private String credential;
    
    public UpdatePanel() {
        // The protected parent constructor skips the registration message, the parent's credential
        // and the parent's UI.
        super("UPDATE");
        final AppletClient appletClient = AppletClient.getAppletClient();
        try {
            this.credential = obtainCredential(1);
            appletClient.showError(MessageCatalog.getMessage("E-TOKEN-OUTDATED"));
            // Builds the inherited layout, whose Enter key and Activate button now run this
            // class's actionPerformed.
            this.buildUi();
        }
        catch (Exception ex) {
            this.handleError(ex);
        }
    }
    
    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        try {
            if (confirmSubmit()) {
                final String tokenId = getTokenId();
                // If the code is rejected, the RpcException skips the update and the switch to
                // login.
                verifyActivateCode(tokenId, this.inputField.field.getText());
                final Hashtable<String, String> context = new Hashtable<String, String>();
                context.put("credential", this.credential);
                // The update sends this class's own credential field, not the parent's.
                updateToken(tokenId, context);
                ClientUtils.callJavascript("onDevicePassUpdated", new Object[0]);
                ViewSwitcher.showLogin(this.getParent(), new String[0]);
            }
        }
        catch (RpcException ex) {
            this.handleError(ex);
        }
    }
}
