package com.raldenor.client.devicepass.view;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientLog;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.devicepass.DevicePassApplet;
import com.raldenor.client.devicepass.DevicePassNative;
import com.raldenor.client.devicepass.MessageCatalog;
import com.raldenor.client.ui.AuthPolicy;
import com.raldenor.client.ui.InputField;
import com.raldenor.client.ui.TrustDomainDialog;
import com.raldenor.client.xml.CredentialInfo;

import java.awt.Dimension;
import java.awt.event.ActionListener;

/**
 * Base for all DevicePass views; domain is static and shared, so every panel works against the
 * same domain.
 */
public abstract class DevicePassPanel extends AuthPolicy implements ActionListener
{
    public static String domain;
    
    /**
     * Clears earlier messages and tells the page which mode is showing; the applet may be null
     * during setup.
     */
    public DevicePassPanel(final String s) {
        final AppletClient appletClient = AppletClient.getAppletClient();
        if (appletClient != null) {
            appletClient.showError("");
            appletClient.showMessage("");
        }
        ClientUtils.callJavascript("onDevicePassModeChanged", new Object[] { s });
    }
    
    // Asks the page's onDevicePassSubmit hook; submits when the hook gives no answer
    protected static boolean confirmSubmit() {
        final Object[] array = new Object[0];
        final Object invoke = ClientUtils.callJavascript("onDevicePassSubmit", array);
        // Anything other than null or "undefined" is parsed, so only text equal to "true" ignoring
        // case allows the submit.
        final Boolean result = (invoke == null || "undefined".equals(invoke)) ? null : Boolean.valueOf(Boolean.parseBoolean(invoke.toString()));
        if (result == null) {
            return true;
        }
        return result;
    }
    
    /**
     * Shows a catalog message when the exception message is a known key, else the exception
     * itself.
     */
    public static void handleError(final Exception ex) {
        final AppletClient appletClient = AppletClient.getAppletClient();
        if (appletClient != null) {
            final String message = MessageCatalog.getMessage(ex.getMessage());
            if (ClientUtils.isNotEmpty(message)) {
                appletClient.showError(message);
            }
            else {
                appletClient.showError(ex);
            }
        }
        final Exception ex2 = ex;
        final Object[] array = new Object[1];
        // The page always gets a non-null string: the message, else the cause's class name, else
        // this exception's class name.
        String s = ex2.getMessage();
        if (s == null) {
            Throwable t = ex2.getCause();
            if (t == null) {
                t = (Throwable)ex2;
            }
            s = t.getClass().getName();
        }
        array[0] = s;
        ClientUtils.callJavascript("onGetDevicePassError", array);
        ClientLog.logError(ex);
    }
    
    public static String getSessionId() {
        return AppletClient.getAppletClient().getStringParameter("sessionID", "");
    }
    
    protected static boolean isStaticPassRequired() {
        // A static password is only asked for when DevicePass auto-activation is on and the applet
        // requires it.
        if (isAutoActive("DevicePass") && AppletClient.getAppletClient().isRequireStaticPass()) {
            return true;
        }
        return false;
    }
    
    protected static InputField loadSettings(final String s) {
        final InputField j = new InputField(s);
        final AppletClient instance = AppletClient.getAppletClient();
        // Field height is one text line plus 30 pixels of padding, with the applet's maximum
        // width.
        final int n = instance.getGraphics().getFontMetrics().getHeight() + 30;
        final Dimension dimension = new Dimension(instance.getMaximumSize().width, n);
        j.setPreferredSize(dimension);
        j.setMaximumSize(dimension);
        return j;
    }
    
    /**
     * Mode 0 skips the domain trust check; any positive mode becomes 2 when the DevicePass option
     * is set, and only 2 checks trust.
     */
    static String obtainCredential(int n) {
        boolean b = false;
        if (n > 0 && hasOption("DevicePass")) {
            n = 2;
        }
        if (n == 2) {
            final boolean trustedDomain = DevicePassNative.isTrustedDomain(DevicePassPanel.domain);
            b = trustedDomain;
            if (!trustedDomain) {
                // Ask the user whether to trust the current domain
                final String domain = DevicePassPanel.domain;
                final int confirm = TrustDomainDialog.confirm(MessageCatalog.getMessage("DIALOG-TITLE"), domain);
                // The flag stays false unless the user accepts in the dialog; accepting also
                // stores the domain as trusted.
                b = trustedDomain;
                if (confirm == TrustDomainDialog.OK) {
                    b = true;
                    DevicePassNative.addTrustedDomain(domain);
                }
            }
        }
        // lockToDomain defaults to true when the page gives no parameter.
        final String credential = ((DevicePassApplet)AppletClient.getAppletClient()).acquireCredential(n, b, ((DevicePassApplet)AppletClient.getAppletClient()).getBooleanParameter("lockToDomain", true));
        // Caches the credential so getTokenId can read its device id later.
        loadOptions(credential);
        return credential;
    }
    
    public static String getTokenId() {
        String tokenId = "";
        try {
            // String.valueOf turns a missing cache entry into "null" rather than null, so the
            // failure surfaces in parsing and is reported.
            final Object value = String.valueOf(AppletClient.Cache.get("CREDENTIAL"));
            final CredentialInfo e = new CredentialInfo((String)value);
            final String deviceId = e.getDeviceId();
            final AppletClient appletClient = AppletClient.getAppletClient();
            // The token key joins the method, domain and device id; any failure returns an empty
            // id after reporting.
            final String tokenId2 = "MTD=%s,TCLS=%s,TDID=%s";
            final Object[] array = { "DevicePass", DevicePassPanel.domain, deviceId };
            tokenId = appletClient.getTokenID(String.format(tokenId2, array));
        }
        catch (Exception ex) {
            handleError(ex);
        }
        return tokenId;
    }
    
    public static void loadOptions(final String s) {
        AppletClient.Cache.put("CREDENTIAL", s);
    }
}
