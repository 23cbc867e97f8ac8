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
     *  Get the credential for a specific USB device
     *
     * @param method       The DAS method, FlashPass unless the page names another.
     * @param domain       Host name of the page, or "" when not locked to the domain.
     * @param session      The DAS session id, or "" when not in logon mode.
     * @param description  The device description.
     * @param deviceId     The device identifier.
     * @param includeDeviceInfo True to include the device information.
     * @return The credential.
     */
    public static native String getCredential(String method, String domain, String session,
                                String description, String deviceId, boolean includeDeviceInfo);
}
