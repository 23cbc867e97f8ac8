/*
 * Builds the JavaScript event names the applet fires by putting a method name into fixed patterns.
 * The method name is read once, on the first formatEventName call, from the applet's "Method"
 * parameter and cached in a shared static field. Static initializers run in textual order, so
 * submitEvent's initializer does the lookup and every later field reuses the cached name.
 */
package com.raldenor.client.flashpass;

import com.raldenor.client.AppletClient;
import com.raldenor.client.Log;

//--------------------------------------------------------------------------------
/**
  Defines event names.
*/
//--------------------------------------------------------------------------------
public final class EventNames {

    /**
     * Null until the first formatEventName call. Messages reads it directly, and that access first
     * runs this class's static initialization, which fills it in.
     */
    public static String methodName;

    /**
     * Example: with Method=Token, "on%sSubmit" becomes "onTokenSubmit". If the parameter is
     * absent, the default name is used and the fallback is logged once, because later calls find
     * the field already set.
     */
    private static String formatEventName(String pattern) {
        if (null == methodName) {
            AppletClient appletClient = AppletClient.getAppletClient();
            methodName = appletClient.getParameter("Method");
            if (null == methodName) {
                methodName = "FlashPass";
                Log.logInfo("Unknown DAS method, FlashPass assumed");
            }
        }
        return String.format(pattern, methodName);
    }

    /**
     *  Submit event
     */
    public static final String submitEvent           = formatEventName("on%sSubmit");

    /**
     *  LoggedOn event
     */
    public static final String loggedOnEvent        = formatEventName("on%sLoggedOn");

    /**
     *  Get message event
     */
    public static final String messageEvent    = formatEventName("onGet%sMsg");

    /**
     *  Error event
     */
    public static final String errorEvent           = formatEventName("on%sError");

    /**
     *  Mode changed event
     */
    public static final String modeChangedEvent    = formatEventName("on%sModeChanged");

    /**
     *  Registered event
     */
    public static final String registeredEvent    = formatEventName("on%sRegistered");

    /**
     *  Activated event
     */
    public static final String activatedEvent    = formatEventName("on%sActivated");

    //  The updated event name is formatted but not kept
    static {
        formatEventName("on%sUpdated");
    }

    /**
     *  Device selected event
     */
    public static final String deviceSelectedEvent    = formatEventName("on%sDeviceSelected");
}
