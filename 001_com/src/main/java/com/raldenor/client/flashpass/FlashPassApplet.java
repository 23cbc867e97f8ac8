/*
 * Applet entry point. init loads the native device library, start runs run on a new thread to
 * build the device list view, and the public methods let page script query that view or the
 * trusted-domain list. The panel built in run is held in _deviceListMode, and the getter methods
 * dereference it. Page script should therefore check isInitialized first, which turns true only
 * after run has installed the panel.
 */
package com.raldenor.client.flashpass;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.Log;
import com.raldenor.client.flashpass.ui.DeviceListPanel;

import java.awt.Container;

import netscape.javascript.JSObject;

public class FlashPassApplet extends AppletClient
        implements Runnable {

    private static final long serialVersionUID = 5103252049928998640L;

    private DeviceListPanel _deviceListMode = null;

    Thread _thread;


    public FlashPassApplet() {
    }

    public void init( ) {
        super.init();

        try {
            super.showMessage(Messages.getMessage("MSG-INIT-START"));

            super.initApplet();

            String    osName = super.getOsName();
            String libPath  = null;
            // A flashpassnative.path system property overrides the bundled library. Otherwise the
            // DLL for the detected OS name is written out through writeCacheFile. Any other OS
            // name leaves libPath null, so no library is loaded.
            if ((libPath = System.getProperty("flashpassnative.path")) == null) {
                if ("windows".equals(osName)) {
                    libPath = super.writeCacheFile("FlashPassNative.dll");
                } else if ("windows64".equals(osName)) {
                    libPath = super.writeCacheFile("FlashPassNative64.dll");
                }
            }

            //  Load the native library if a path was found
            if (libPath != null) {
                System.load(libPath);
            }

            super.showMessage(Messages.getMessage("MSG-INIT-END"));
        } catch (Exception e) {
            showError(e);
            Log.logException(e);
        }
    }


    /**
     *  Starts executing the applet code in a new thread
     */
    public final void start() {
        _thread = new Thread(this);
        _thread.start();
    }


    /**
     *  Releases the reference to the applet thread
     */
    public final void stop() {
        // Only drops the reference; the running thread is not interrupted and finishes on its own.
        _thread = null;
    }


    /**
     *  Run the applet directly as a thread
     */
    public void run() {
        try {
            //  Should only display device list box?
            if (super.getBooleanParameter("deviceListOnly", true)) {
                int deviceIndex = super.getIntegerParameter("deviceIndex", 0);
                int deviceListWidth = super.getIntegerParameter("deviceListWidth", 200);
                int deviceListHeight = super.getIntegerParameter("deviceListHeight", 22);

                Container comp = super.getContentPane();
                DeviceListPanel devicePanel = new DeviceListPanel(deviceIndex, deviceListWidth,
                                                      deviceListHeight);
                ClientUtils.setView(comp, devicePanel);
                // Assigned only after the panel is in the view, so isInitialized reports true only
                // once the panel is shown.
                _deviceListMode = devicePanel;
            } else {
                //  Otherwise show the mode box without messages.
                ClientUtils.showMessages(_modeBox);
            }
        } catch (Exception e) {
            showError(e);
            Log.logException(e);
        }
    }

    /**
     * Delegates to the panel, so it throws NullPointerException if called before run has created
     * it.
     */
    public String getCredential(int mode, boolean includeDeviceInfo) {
        return _deviceListMode.getCredential(mode, includeDeviceInfo);
    }

    public int getDeviceCount() {
        return _deviceListMode.getDeviceCount();
    }

    public int getSelectedIndex() {
        return _deviceListMode.getSelectedIndex();
    }

    public boolean isInitialized() {
        boolean res = false;

        if (null != _deviceListMode) {
            res = true;
        }

        return res;
    }

    public boolean isTrustedDomain() {
        // Reads window.location.hostname through the browser's JavaScript bridge and passes it to
        // the native trust check.
        JSObject objWindow = JSObject.getWindow(this);
        JSObject objLocation = (JSObject)objWindow.getMember("location");
        String hostname = (String)objLocation.getMember("hostname");

        return FlashPassNative.isTrustedDomain(hostname);
    }

    public void addTrustedDomain() {
        // Uses the same hostname lookup as isTrustedDomain, so the added entry matches what that
        // check later looks up.
        JSObject objWindow = JSObject.getWindow(this);
        JSObject objLocation = (JSObject)objWindow.getMember("location");
        String hostname = (String)objLocation.getMember("hostname");

        FlashPassNative.addTrustedDomain(hostname);
    }
}
