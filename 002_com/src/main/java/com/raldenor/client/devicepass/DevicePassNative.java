/*
 * Native entry points, backed by the library DevicePassApplet loads in init, for credentials and
 * trusted-domain checks.
 */
package com.raldenor.client.devicepass;

public class DevicePassNative {

    public static native String acquireCredential(String hostName, String sid, int sysType, String preferDomain, boolean noReg);

    public static native boolean isTrustedDomain(String hostName);

    public static native void addTrustedDomain(String hostName);

}
