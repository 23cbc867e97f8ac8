/*
 * Logon screen: the user picks a device and presses Logon. That caches the chosen device and its
 * credential, verifies the credential against the session, and passes the returned ticket to the
 * page's loggedOn event. Server errors steer the flow: an unknown token offers to open the
 * registration view, an inactive token switches to the activation view, and any other error goes
 * to the shared error handler. The Logon button is handed to the DeviceSelector, which keeps it
 * disabled while no device is found.
 */
package com.raldenor.client.flashpass.ui;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientException;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.flashpass.EventNames;
import com.raldenor.client.flashpass.Messages;
import com.raldenor.client.ui.ButtonPanel;
import com.raldenor.client.ui.NamedButton;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

//--------------------------------------------------------------------------------
/**
  Defines the user interface layout in login mode.
*/
//--------------------------------------------------------------------------------

public final class LoginPanel extends BasePanel {

    private DeviceSelector deviceSelector;
    private NamedButton loginButton;

    /**
     *
     * @param messages Extra messages to show
     */
    public LoginPanel(String... messages) {
        super("LOGIN");
        applet.showMessage(Messages.getMessage("MSG-SELECT-USB-DEVICE"));

        if (messages.length > 0) {
            // Any extra messages are shown after the device prompt.
            applet.showMessage(messages);
        }

        //  Binding custom components with proper GridBag layout
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setOpaque(false);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5;
        constraints.weighty = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;

        ButtonPanel buttonsPanel = new ButtonPanel();
        loginButton = new NamedButton("login", Messages.getMessage("BTN-LOGON"), this);
        buttonsPanel.addButton(loginButton);

        // Only the button is passed, so the selector keeps its default size of 200 by 22.
        deviceSelector = new DeviceSelector(loginButton);
        panel.add(deviceSelector, constraints);
        // The button row goes on the next grid row, below the selector.
        constraints.gridy += 1;
        panel.add(buttonsPanel, constraints);
        add(panel);
    }


    /**
     *  Invoked when DoLogon button is pressed.
     *
     * @param ae
     */
    public final void actionPerformed(ActionEvent ae) {
        try {
            if (callBooleanScript()) {
                DeviceItem device = deviceSelector.getSelectedDevice();
                // The device and the credential are cached before verification, so they stay
                // available to later views even when verification fails.
                AppletClient.Cache.put("FLASHDEVICE", device);
                String credential = getCredentialText();
                AppletClient.Cache.put("CREDENTIAL",credential);
                List res = verifyCredential(getSessionId(), credential);
                
                // The ticket comes from the second element of the result list, a table that holds
                // it under "ticket".
                String ticket = (String) (((Hashtable)res.get(1)).get("ticket"));
                ClientUtils.callJavaScript(EventNames.loggedOnEvent, new Object[]{ticket});
            }
        } catch (ClientException e) {
            // The exception message carries the server's error key, which is compared below with
            // the keys handled here.
            String errName = e.getMessage();
            Container comp = getParent();
            if ("E-TOKEN-NOT-FOUND".equals(errName)) {
                String message = Messages.getMessage("MSG-CONFIRM-REGISTER");
                int op = JOptionPane.showConfirmDialog(applet, message, dialogTitle, JOptionPane.YES_NO_OPTION);
                if (op == JOptionPane.YES_OPTION) {
                    // Choosing Yes replaces this panel with a RegisterDialog in the same parent
                    // container.
                    ClientUtils.setView(comp, new RegisterDialog());
                }
            } else if ("E-TOKEN-INACTIVE".equals(errName)) {
                ClientUtils.showActivate(comp);
            } else {
                handleError(e);
            }
        }
    }
}
