/*
 * Applet that, in init, writes the native library matching getOsName to a cache file and loads it.
 * start runs run on a new thread, which shows the login view unless the Silent parameter is set.
 * The public operations call DevicePassNative for host and credential work, and static
 * DevicePassPanel calls for server work. On failure they return null or false and record a code
 * and message in _lastErrorCode and _lastErrorMessage. Each success clears that pair, so
 * getLastErrorCode and getLastErrorMessage describe the most recent call only.
 */
package com.raldenor.client.devicepass;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientLog;
import com.raldenor.client.RpcException;
import com.raldenor.client.ui.AuthPolicy;
import com.raldenor.client.xml.Token;
import com.raldenor.client.devicepass.view.DevicePassPanel;
import com.raldenor.client.devicepass.view.ViewSwitcher;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import netscape.javascript.JSObject;

public class DevicePassApplet
        extends AppletClient
        implements Runnable {

    private static final long serialVersionUID = -1779873287230869715L;

    private Thread _thread = null;
    private String _lastErrorCode;
    private String _lastErrorMessage;
    private String _nativeDll;

    // ========================================================================
    // Override of AppletClient
    // ========================================================================

    public void init() {
        super.init();

        try {
            super.showMessage(MessageCatalog.getMessage("MSG-INIT-START"));

            // Initial Applet Client
            super.initApplet();

            // Write Native dll
            String os = getOsName();
            // An OS string not listed here shows an error and leaves _nativeDll null, so no
            // library is loaded and destroy returns early.
            if ("windows".equals(os))
                _nativeDll = writeCacheFile("DevicePassNative.dll");
            else if ("windows64".equals(os))
            	_nativeDll = writeCacheFile("DevicePassNative64.dll");
            else if ("linux".equals(os)) 
            	_nativeDll = writeCacheFile("libdevicepass_native_linux.so");
            else if ("linux64".equals(os))
            	_nativeDll = writeCacheFile("libdevicepass_native_linux64.so");
            else if ("mac".equals(os)) 
            	_nativeDll = writeCacheFile("libdevicepass.jnilib");
            else
                super.showError(MessageCatalog.getMessage("E-UNSUPPORTED-OS"));
            
            // Logs the cached library path, which is null on an unsupported OS.
            ClientLog.logInfo(_nativeDll);
            if (_nativeDll != null) {
                loadLibrary(_nativeDll);
            }

            super.showMessage(MessageCatalog.getMessage("MSG-INIT-END"));
        } catch (Exception ex) {
            super.showError(ex.getMessage());
            ClientLog.logError(ex);
        }
    }

    public final void start() {
        _thread = new Thread(this);
        _thread.start();
    }

    public final void stop() {
        // run never reads _thread, so clearing it does not end a run already in progress.
        _thread = null;
    }

    public void destroy() {
        // delete temp file
        if (_nativeDll == null) return;
        File f = new File(_nativeDll);
        f.delete();
        // Asks the JVM to delete the file again at exit, in case the immediate delete did not
        // remove it.
        f.deleteOnExit();
    }

    // ========================================================================
    // DevicePass Native Methods
    // ========================================================================

    public boolean isTrustedDomain() {
        // Reads window.location.hostname from the hosting page and passes it to the native
        // trusted-domain check.
        JSObject js = JSObject.getWindow(this);
        JSObject location = (JSObject) js.getMember("location");

        // get browser host name
        String host = (String) location.getMember("hostname");

        return DevicePassNative.isTrustedDomain(host);
    }

    public void addTrustedDomain() {
        JSObject js = JSObject.getWindow(this);
        JSObject location = (JSObject) js.getMember("location");

        // get browser host name
        String host = (String) location.getMember("hostname");

        DevicePassNative.addTrustedDomain(host);
    }

    public String acquireCredential(int sysType, boolean noReg, boolean autoDomain) {
        try {
            String domain = DevicePassPanel.domain;

            // With autoDomain false the domain is the empty string, which is not null, so no page
            // lookup happens and the cache is left alone.
            if (!autoDomain) {
                domain = "";
            }

            // The first lookup stores the page hostname in the static DevicePassPanel.domain, so
            // later calls with autoDomain true reuse it.
            if (domain == null) {
                JSObject js = JSObject.getWindow(this);
                JSObject location = (JSObject) js.getMember("location");

                // get host name from javascript
                domain = (String) location.getMember("hostname");
                DevicePassPanel.domain = domain;
            }

            // The preferDomain applet parameter defaults to "" when absent.
            String credential = DevicePassNative.acquireCredential(domain,
                    DevicePassPanel.getSessionId(),
                    sysType,
                    AppletClient.getAppletClient().getStringParameter("preferDomain", ""),
                    noReg);
            DevicePassPanel.cacheCredential(credential);
            clearError();
            return credential;
        } catch (Exception ex) {
            handleException(ex);
        }

        return null;
    }

    // ========================================================================
    // Login Methods
    // ========================================================================

    public String login(String credential) {
        try {
            // The second element of the result must be a Hashtable holding "ticket". Only
            // RpcException is caught, so a shorter list or another element type throws to the
            // caller.
            List metaInfo = DevicePassPanel.verifyCredential(DevicePassPanel.getSessionId(), credential);
            Hashtable token = (Hashtable) metaInfo.get(1);
            Object ticket = token.get("ticket");
            clearError();
            return (String) ticket;
        } catch (RpcException ex) {
            handleException(ex);
        }

        return null;
    }

    public String register(String credential) {
        // Registers with an empty description.
        return register(credential, "");
    }

    public String register(String credential, String description) {
        try {
            Hashtable params = new Hashtable();
            params.put("method", "DevicePass");
            params.put("credential", credential);
            params.put("description", description);
            // The params map is the token definition sent to the server, and the new token's
            // "serial" key is returned.
            Token token = DevicePassPanel.createToken(params);

            clearError();
            return token.getKey("serial");
        } catch (RpcException ex) {
            handleException(ex);
        }

        return null;
    }

    public boolean activate(String activationCode, String credential) {
        try {
            // Activates the token id DevicePassPanel currently holds, not one passed in.
            DevicePassPanel.activateToken(DevicePassPanel.getTokenId(), activationCode, credential);

            clearError();
            return true;
        } catch (RpcException ex) {
            handleException(ex);
        }

        return false;
    }

    public boolean update(String activationCode, String credential) {
        try {
            String tokenId = DevicePassPanel.getTokenId();
            // If the code check throws, updateToken is skipped and the error is recorded.
            DevicePassPanel.verifyActivateCode(tokenId, activationCode);

            Hashtable params = new Hashtable();
            params.put("credential", credential);
            DevicePassPanel.updateToken(tokenId, params);

            clearError();
            return true;
        } catch (RpcException ex) {
            handleException(ex);
        }

        return false;
    }

    public boolean sendActivationCode(String channel) {
        try {
            DevicePassPanel.sendActivateCode(DevicePassPanel.getTokenId(), channel);
            clearError();
            return true;
        } catch (RpcException ex) {
            handleException(ex);
        }
        return false;
    }

    public boolean isAutoActive() {
        // Depends on AuthPolicy's cached auto-activate flag, which is read once per class
        // lifetime.
        boolean autoActive = AuthPolicy.isAutoActive("DevicePass");
        clearError();
        return autoActive;
    }

    // ========================================================================
    // Error Access Methods
    // ========================================================================

    public String getLastErrorCode() {
        return _lastErrorCode;
    }

    public String getLastErrorMessage() {
        return _lastErrorMessage;
    }

    // ========================================================================
    // Runnable Implementation
    // ========================================================================	

    public void run() {
        if (!getBooleanParameter("Silent")) {
            ViewSwitcher.showLogin(_modeBox, new String[0]);
        }
    }

    // ========================================================================
    // Helper Methods
    // ========================================================================

    private void handleException(Exception ex) {
        _lastErrorCode = ex.getMessage();
        if (_lastErrorCode != null) {
            _lastErrorMessage = MessageCatalog.lookupMessage(_lastErrorCode);
        } else {
            Class clazz = ex.getCause() == null ? ex.getClass() : ex.getCause().getClass();
            _lastErrorCode = clazz.getName();
            _lastErrorMessage = null;
        }
    }

    /**
     * Called on every success so an earlier failure is not reported for a later call.
     */
    private void clearError() {
        _lastErrorCode = null;
        _lastErrorMessage = null;
    }
}
