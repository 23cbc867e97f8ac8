/*
 * Handles a device credential the server calls outdated when tokens auto-activate, so no
 * activation code is needed. The constructor gets a fresh credential, shows the outdated error and
 * offers an Update button. Clicking it asks the page to confirm, may ask for the static password,
 * then sends the new credential to update the token and goes back to login.
 */
package com.raldenor.client.devicepass.view;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.RpcException;
import com.raldenor.client.devicepass.MessageCatalog;
import com.raldenor.client.ui.ActionButton;
import com.raldenor.client.ui.ButtonPanel;
import com.raldenor.client.ui.StaticPassDialog;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public final class AutoActivateUpdatePanel extends DevicePassPanel
{
    private String credential;
    
    public AutoActivateUpdatePanel() {
        super("AUTOACTIVATE_UPDATE");
        final AppletClient appletClient = AppletClient.getAppletClient();
        try {
            this.credential = obtainCredential(1);
            appletClient.showError(MessageCatalog.getMessage("E-TOKEN-OUTDATED"));
            final ButtonPanel buttonPanel = new ButtonPanel();
            buttonPanel.addButton(new ActionButton("update", MessageCatalog.getMessage("BTN-UPDATE"), this));
            super.add(buttonPanel);
        }
        catch (Exception ex) {
            handleError(ex);
        }
    }
    
    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        try {
            if (confirmSubmit()) {
                final String tokenId = getTokenId();
                // Stays 0, not OK, when the static password dialog throws, so no update is sent in
                // that case.
                int confirm = 0;
                final ActionButton source = (ActionButton)actionEvent.getSource();
                // Disabled while the dialog and update run, then re-enabled on both the normal
                // path and the RpcException path.
                source.setEnabled(false);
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
                // Updating sends only this panel's credential; on success the page is told and a
                // login view with no extra messages replaces this one.
                if (confirm == StaticPassDialog.OK) {
                    final Hashtable<String, String> context = new Hashtable<String, String>();
                    context.put("credential", this.credential);
                    updateToken(tokenId, context);
                    ClientUtils.callJavascript("onDevicePassUpdated", new Object[0]);
                    ViewSwitcher.showLogin(this.getParent(), new String[0]);
                }
                source.setEnabled(true);
            }
        }
        catch (RpcException ex2) {
            ((ActionButton)actionEvent.getSource()).setEnabled(true);
            handleError(ex2);
        }
    }
}
