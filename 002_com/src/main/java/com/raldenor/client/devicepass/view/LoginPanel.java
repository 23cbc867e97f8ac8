/*
 * Shows the login view and logs on with the current device credential. The constructor gets a
 * credential in mode 0, which skips the domain-trust step, and adds a logon button. On logon the
 * server returns a ticket, which is passed to the page; known server error codes instead switch to
 * the register, activate or update view.
 */
package com.raldenor.client.devicepass.view;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.RpcException;
import com.raldenor.client.devicepass.MessageCatalog;
import com.raldenor.client.ui.ActionButton;
import com.raldenor.client.ui.ButtonPanel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.List;

public final class LoginPanel extends DevicePassPanel
{
    private String credential;
    
    public LoginPanel(final String... messages) {
        super("LOGIN");
        final AppletClient appletClient = AppletClient.getAppletClient();
        try {
            appletClient.showMessage(MessageCatalog.getMessage("MSG-DP-CREATE"));
            // Mode 0 is never raised to 2, so login never shows the trust-domain dialog.
            this.credential = obtainCredential(0);
            appletClient.showMessage(MessageCatalog.getMessage("MSG-DP-READY"));
            // Extra messages, such as a success text from the view that switched here, are shown
            // after the ready message.
            if (messages.length > 0) {
                appletClient.showMessage(messages);
            }
            final ButtonPanel buttonPanel = new ButtonPanel();
            buttonPanel.addButton(new ActionButton("login", MessageCatalog.getMessage("BTN-LOGON"), this));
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
                // The second element of the reply is read as a table whose "ticket" entry is
                // passed to the page.
                final List list = verifyCredential(getSessionId(), this.credential);
                final String ticket = (String)((Hashtable)list.get(1)).get("ticket");
                ClientUtils.callJavascript("onDevicePassLoggedOn", new Object[] { ticket });
            }
        }
        catch (RpcException ex) {
            // Switch to the view matching the server's error code
            final String message = ex.getMessage();
            final Container parent = this.getParent();
            // An unknown token leads to registration, an inactive one to activation, and a
            // rejected credential to one of the two update views.
            if ("E-TOKEN-NOT-FOUND".equals(message)) {
                ViewSwitcher.switchPanel(parent, new RegisterPanel());
            }
            else if ("E-TOKEN-INACTIVE".equals(message)) {
                ViewSwitcher.showActivate(parent);
            }
            else if ("E-CREDENTIAL-INCORRECT".equals(message)) {
                // With auto-activation the update needs no activation code; otherwise UpdatePanel
                // asks for one.
                if (isAutoActive("DevicePass")) {
                    ViewSwitcher.switchPanel(parent, new AutoActivateUpdatePanel());
                }
                else {
                    ViewSwitcher.switchPanel(parent, new UpdatePanel());
                }
            }
            else {
                handleError(ex);
            }
        }
    }
}
