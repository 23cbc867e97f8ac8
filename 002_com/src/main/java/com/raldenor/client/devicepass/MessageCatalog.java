/*
 * Resolves user-facing text for message ids. The built-in table is filled once by the static
 * initializer. getMessage tries three sources in order: the page's JavaScript function
 * onGetDevicePassMsg, the local table, then the server's error-message lookup through the applet
 * client's transport. The first result that ClientUtils.isNotEmpty accepts wins, so the page can
 * override any built-in text. lookupMessage goes straight to the server and is what
 * DevicePassApplet uses to turn error codes into messages.
 */
package com.raldenor.client.devicepass;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.RpcException;

import java.util.HashMap;
import java.util.Map;

public final class MessageCatalog {

    /**
     * Written only by the static block below and read by getMessage afterwards.
     */
    private static Map messages = new HashMap();

    static {
        // Dialog
        messages.put("DIALOG-TITLE", "DevicePass");

        // Initialization messages
        messages.put("MSG-INIT-START", "Initializing DevicePass applet, please wait...");
        messages.put("MSG-INIT-END", "Initialization finished.");

        // Status messages
        messages.put("MSG-DP-CREATE", "Creating DevicePass credential, please wait...");
        messages.put("MSG-DP-READY", "<html>DevicePass is ready.<br/>Click 'Logon' to continue.</html>");
        messages.put("MSG-AC-CODE", "<html></html>");
        messages.put("MSG-SEND-SMS", "<html><u>Send me activation code by SMS</u></html>");
        messages.put("MSG-SEND-EMAIL", "<html><u>Send me activation code by Email</u></html>");
        messages.put("MSG-AC-CODE-SENDING", "Please wait while sending activation code");
        messages.put("MSG-AC-CODE-SENDED", "Activation code has been sent successfully");

        // Buttons
        messages.put("BTN-LOGON", "Logon");
        messages.put("BTN-REGISTER", "Register");
        messages.put("BTN-ACTIVATE", "Activate");
        messages.put("BTN-UPDATE", "Update");

        // Labels
        messages.put("LABEL-AC", "Activation Code: ");
        messages.put("LABEL-DESCRIPTION", "Description: ");
        messages.put("LABEL-STATICPASS", "Please enter your static password: ");

        // Specific Errors
        messages.put("E-UPDATE-OK", "");
        messages.put("E-REGISTER-OK", "<html>This computer is successfully registered.<br/>You need to activate this computer with an activation code.</html>");
        messages.put("E-AUTO-ACTIVEREGISTER-OK", "<html>This computer is successfully registered.<br/>Click 'Logon' to continue.</html>");
        messages.put("E-ACTIVATE-OK", "<html>This computer is successfully activated.<br/>Click 'Logon' to continue.</html>");
        messages.put("E-TOKEN-NOT-FOUND", "<html>This computer is not registered.<br/>You can only access your account using registered computers.</html>");
        messages.put("E-TOKEN-OUTDATED", "<html>The fingerprint of this computer has changed. <br/>To continue, please update its registered fingerprint.</html> ");
        messages.put("E-TOKEN-INACTIVE", "");
        messages.put("E-UNSUPPORTED-OS", "<html>Unsupported operating system</html>");
    }

    public static String getMessage(String key) {
        // A null key returns null without consulting any source.
        if (key == null) {
            return null;
        }

        String message;

        // 1. find message from javascript
        if (ClientUtils.isNotEmpty(message = (String) ClientUtils.callJavascript("onGetDevicePassMsg", new Object[]{key})))
            return message;

        // 2. find message from local message catalog
        if (ClientUtils.isNotEmpty(message = (String) messages.get(key)))
            return message;

        // 3. find message from remote das server 
        return lookupMessage(key);
    }

    /**
     * Skips the page and the local table, so codes that also appear in the table, such as
     * E-TOKEN-NOT-FOUND, get the server's text here.
     */
    public static String lookupMessage(String key) {
        return RpcException.getErrorMessage(AppletClient.getAppletClient().getTransport(), key);
    }
}
