package com.raldenor.client.flashpass;

import java.util.Map;

/**
  Defines the native interfaces of the FlashPass library using JNI.
*/
public class FlashPassNative {

    /**
     *  Determines if the browser domain is trusted to enter credentials for a given website
     *
     * @param domain Domain name of the browser.
     * @return True if the browser's domain is trusted.
     */
    public static native boolean isTrustedDomain(String domain);

    /**
     *  Add the browser domain name to trusted domain list.
     *
     * @param domain Domain name of the browser.
     */
    public static native void addTrustedDomain(String domain);


    /**
     *  Scans available USB devices.
     *
     * @return A map of available FlashPass devices whose key is device-id and
     *         value is the device description.
     */
    public static native Map scan();

    /**
     *  Get the credential for a specific USB device using user id and password
     *
     * @param deviceId     The device identifier.
     * @param userId       User Account.
     * @param password     Password.
     * @param site         Tracking Site name.
     * @param app          Tracking App name.
     * @param needAssistant True to display the assistant dialog.
     * @return The credential.
     */
    public static native String getCredential(String deviceId, String userId, String password,
                                String site, String app, boolean needAssistant);
}
