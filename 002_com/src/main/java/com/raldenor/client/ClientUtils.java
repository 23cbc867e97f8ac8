/*
 * Static helpers for the applet: calling a JavaScript function in the page through the applet's
 * window, SHA-1 hashing and lowercase hex encoding.
 */
package com.raldenor.client;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public final class ClientUtils {

	/**
	 * Calls the function only if the window has a member of that name that isn't the string
	 * 'undefined'. A lookup failure or any exception is logged and yields null.
	 */
	public static Object callJavascript(final String jsFunctionName, Object[] param) {
		Object result = null;
		try {
			if ( jsFunctionName != null ) {
				JSObject win = JSObject.getWindow(AppletClient.getAppletClient());
				Object function = null;
				try {
					function = win.getMember(jsFunctionName);
				} catch (JSException jsException) {
					ClientLog.logInfo(
						String.format("javascript method '%s' not found.", jsFunctionName));
				}
				if ( function != null && !"undefined".equals(function) ) {
					result = win.call(jsFunctionName, param);
				}
			}
		} catch (Exception exception) {
			ClientLog.logError(exception);
		}
		return result; 
	}
	
	public static byte[] sha1(String source) {
		try {
			// 'SHA' is the standard JCA name for SHA-1. getBytes uses the platform's default
			// charset.
			MessageDigest md = MessageDigest.getInstance("SHA");
			byte[] result = md.digest(source.getBytes());
			return result;
		} catch (NoSuchAlgorithmException exception) {
			throw new RuntimeException(exception.getMessage());
		}
	}
	
	public static boolean isNotEmpty(final String source) {
		if ( source != null && !"".equals(source) ) {
			return true;
		}
		return false;
	}
	
	public static String toHex(final byte[] source) {
		StringBuffer hexString = new StringBuffer(64);
		char ch = 0;
		int i = 0;
		for ( i = 0;i < source.length;i++ ) {
			// Writes each byte as two hex characters, high nibble first; the inner loop switches
			// ch to the low nibble after the first one. The mask keeps sign extension out, so byte
			// 0xFF gives 'ff'.
			ch = (char)((source[i]>>>4)&0x0F);
		
			for ( int j = 0; j < 2; j++ ) {
				if( 0 <= ch && ch <= 9 ) {
					hexString.append((char)('0' + ch));
				} else {
					hexString.append((char)('a' + (ch - 10)) );
				}
				ch = (char)(source[i] & 15);
			}
		}

		return hexString.toString();
	}
}
