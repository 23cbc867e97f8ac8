/*
 * Resolves user-facing text by key, falling back through three sources in turn: a handler in the
 * page's JavaScript, the built-in table filled in the static block, and a lookup on the server
 * through the applet's transport. The built-in table is a shared static map filled once when the
 * class loads. Two entries embed EventNames.methodName, so they use the method name resolved at
 * that moment.
 */
package com.raldenor.client.flashpass;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientException;
import com.raldenor.client.ClientUtils;

import java.util.HashMap;
import java.util.Map;

//--------------------------------------------------------------------------------
/**
  Defines messages.
*/
//--------------------------------------------------------------------------------

public final class Messages {

    /**
     * Raw map keyed by message key and filled only by the static block below; getMessage reads it
     * but never changes it.
     */
    private static Map messages = new HashMap();

    static {
        //  Initialize messages
        messages.put("DIALOG-TITLE", String.format("%s Client", EventNames.methodName));

        //  Applet initialize messages
        messages.put("MSG-INIT-START", String.format("Initializing %s applet, please wait...", EventNames.methodName));
        messages.put("MSG-INIT-END", "Initialization finished.");

        //  Activate code label
        messages.put("MSG-AC-CODE",   "<html></html>");
        messages.put("MSG-SEND-SMS",  "<html><u>Send me activation code by SMS</u></html>");
        messages.put("MSG-SEND-EMAIL","<html><u>Send me activation code by Email</u></html>");
        messages.put("MSG-AC-CODE-SENDING","Please wait while sending activation code");
        messages.put("MSG-AC-CODE-SENDED","Activation code has been sent successfully");

        messages.put("MSG-SELECT-USB-DEVICE", "<html>Please select a USB device from the following list box.</html>");
        messages.put("MSG-CONFIRM-REGISTER", "<html>The USB device you selected is not regisgtered.<br/>" +
                "Would you like to register it?</html>");

        //  Button labels
        messages.put("BTN-OK",      "OK");
        messages.put("BTN-CANCEL",  "Cancel");
        messages.put("BTN-REFRESH", "Refresh");
        messages.put("BTN-ACTIVATE","Activate");
        messages.put("BTN-LOGON",   "Logon");
        messages.put("BTN-REGISTER","Register");
        messages.put("BTN-ACTIVATE","Activate");
        messages.put("BTN-UPDATE",  "Update");

        //  Field labels
        messages.put("LABEL-AC",            "Activation Code: ");
        messages.put("LABEL-DESCRIPTION",   "Description: ");
        messages.put("LABEL-STATICPASS",    "Please enter your static password: ");

        //  Error messages
        messages.put("E-UPDATE-OK",                 "");
        messages.put("E-REGISTER-OK",               "<html>The USB device is successfully registered.<br/>" +
                "You need to activate this USB device with an activation code.</html>");
        messages.put("E-AUTO-ACTIVEREGISTER-OK",    "<html>The USB device is successfully registered.<br/>" +
                "Click 'Logon' to continue.</html>");
        messages.put("E-ACTIVATE-OK",               "<html>The USB device is successfully activated.<br/>" +
                "Click 'Logon' to continue.</html>");
        messages.put("E-TOKEN-NOT-FOUND",           "<html>The USB device is not registered.<br/>" +
                "You can only access your account using registered USB device.</html>");
        messages.put("E-TOKEN-OUTDATED",            "<html>The fingerprint of this USB device has changed. <br/>" +
                "To continue, please update its registered fingerprint.</html> ");
        messages.put("E-TOKEN-INACTIVE",            "");
        messages.put("E-UNSUPPORTED-OS",            "<html>Unsupported operating system</html>");
    }

    /**
     *  Get the message text associated with a specific key.
     *
     * @param key Message key.
     * @return The corresponding message text.
     */
    public static String getMessage(String key) {
        String res;
        // A null key returns null without consulting any source.
        if (null == key) {
            res = null;
        } else if (ClientUtils.isNotEmpty(res = (String)ClientUtils.callJavaScript(EventNames.messageEvent, new Object[]{key}))) {
            // Message from web page JavaScript
        } else if (ClientUtils.isNotEmpty(res = (String)messages.get(key))) {
            // Message from applet hardcode
        } else {
            // Message from DAS server
            AppletClient appletClient = AppletClient.getAppletClient();
            // Last resort for keys the page and the table don't cover, such as error codes not
            // listed above. The key is sent to the server through the applet's transport.
            res = ClientException.fetchErrorMessage(appletClient.getTransport(), key);
        }
        return res;
    }
}
