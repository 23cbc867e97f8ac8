/*
 * Base for the device-pass views, holding the helpers they share. Each view gets a credential
 * through obtainCredential, which caches it so getTokenId can later build the token descriptor
 * from it. Views ask the page through JavaScript hooks before submitting, report mode changes and
 * errors through other hooks, and send every failure through handleError. The static domain is
 * shared by all views and is used for both the trust check and the token id.
 */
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

public abstract class DevicePassPanel extends AuthPolicy implements ActionListener
{
    /**
     * Public and static, so every panel reads the same value for the trusted-domain check and the
     * TCLS part of the token id.
     */
    public static String domain;
    
    /**
     * Clears any error or message left by the previous view, then tells the page which mode is now
     * shown, e.g. "LOGIN" or "REGISTER".
     */
    public DevicePassPanel(final String mode) {
        final AppletClient appletClient = AppletClient.getAppletClient();
        if (appletClient != null) {
            appletClient.showError("");
            appletClient.showMessage("");
        }
        ClientUtils.callJavascript("onDevicePassModeChanged", new Object[] { mode });
    }
    
    // Asks the page's onDevicePassSubmit hook; submits when the hook gives no answer
    protected static boolean confirmSubmit() {
        final Object answer = ClientUtils.callJavascript("onDevicePassSubmit", new Object[0]);
        // A null or "undefined" answer means the hook gave no answer; any other value is parsed as
        // text, so "true" in any case gives true and "yes" or "1" gives false.
        final Boolean result = (answer == null || "undefined".equals(answer)) ? null : Boolean.valueOf(Boolean.parseBoolean(answer.toString()));
        if (result == null) {
            return true;
        }
        return result;
    }
    
    /**
     * Shows the catalog text for the exception message when it is not empty, or else the exception
     * itself, then tells the page and logs the exception.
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
        // When the message is null, the page gets a class name instead, e.g. a message-less
        // NullPointerException with no cause gives "java.lang.NullPointerException".
        String errorText = ex.getMessage();
        if (errorText == null) {
            Throwable t = ex.getCause();
            if (t == null) {
                t = ex;
            }
            errorText = t.getClass().getName();
        }
        ClientUtils.callJavascript("onGetDevicePassError", new Object[] { errorText });
        ClientLog.logError(ex);
    }
    
    public static String getSessionId() {
        return AppletClient.getAppletClient().getStringParameter("sessionID", "");
    }
    
    /**
     * Requires both auto-activation for DevicePass and the applet's static-password flag; either
     * one alone is not enough.
     */
    protected static boolean isStaticPassRequired() {
        if (isAutoActive("DevicePass") && AppletClient.getAppletClient().isRequireStaticPass()) {
            return true;
        }
        return false;
    }
    
    protected static InputField createStatusBar(final String label) {
        final InputField statusBar = new InputField(label);
        final AppletClient appletClient = AppletClient.getAppletClient();
        // The height is one line of the applet's font plus 30 pixels, e.g. a 16-pixel line gives a
        // 46-pixel field across the full maximum width.
        final int height = appletClient.getGraphics().getFontMetrics().getHeight() + 30;
        final Dimension dimension = new Dimension(appletClient.getMaximumSize().width, height);
        statusBar.setPreferredSize(dimension);
        statusBar.setMaximumSize(dimension);
        return statusBar;
    }
    
    static String obtainCredential(int mode) {
        boolean trusted = false;
        // Any positive mode is raised to 2 when the DevicePass option is set; mode 0 is never
        // raised, so it never runs the trust check below.
        if (mode > 0 && hasOption("DevicePass")) {
            mode = 2;
        }
        // The domain is trusted if the native store already lists it or the user accepts it in the
        // dialog, and acceptance adds it to the store.
        if (mode == 2) {
            trusted = DevicePassNative.isTrustedDomain(domain);
            if (!trusted) {
                // Ask the user whether to trust the current domain
                final int confirm = TrustDomainDialog.confirm(MessageCatalog.getMessage("DIALOG-TITLE"), domain);
                if (confirm == TrustDomainDialog.OK) {
                    trusted = true;
                    DevicePassNative.addTrustedDomain(domain);
                }
            }
        }
        // lockToDomain defaults to true when the applet parameter is absent.
        final String credential = ((DevicePassApplet)AppletClient.getAppletClient()).acquireCredential(mode, trusted, AppletClient.getAppletClient().getBooleanParameter("lockToDomain", true));
        // Caching here is what lets a later getTokenId call find the credential for this view.
        cacheCredential(credential);
        return credential;
    }
    
    public static String getTokenId() {
        String tokenId = "";
        try {
            // String.valueOf turns a missing cache entry into the text "null" instead of throwing
            // here.
            final String credential = String.valueOf(AppletClient.Cache.get("CREDENTIAL"));
            final String deviceId = new CredentialInfo(credential).getDeviceId();
            final AppletClient appletClient = AppletClient.getAppletClient();
            // The descriptor joins method, domain and device id, e.g.
            // "MTD=DevicePass,TCLS=<domain>,TDID=<deviceId>".
            tokenId = appletClient.getTokenID(String.format("MTD=%s,TCLS=%s,TDID=%s", "DevicePass", domain, deviceId));
        }
        catch (Exception ex) {
            // Any failure is reported and the empty string is returned in place of a token id.
            handleError(ex);
        }
        return tokenId;
    }
    
    public static void cacheCredential(final String credential) {
        AppletClient.Cache.put("CREDENTIAL", credential);
    }
}
