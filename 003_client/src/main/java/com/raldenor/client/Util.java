/*
 * Static helpers for the client: calling JavaScript in the page holding the applet, SHA-1 hashing,
 * hex encoding, and finding files under a .Raldenor folder in the user's home. JavaScript calls
 * reach the page through the applet that AppletClient.init registers, and any exception there is
 * logged and yields null.
 */
package com.raldenor.client;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class Util {
	public static Object callJS(String jsMethod, Object[] args) {
		Object jsRet = null;
		try {
			if (jsMethod != null) {
	            JSObject jsWindow = JSObject.getWindow(AppletClient.getAppletClient());
	            Object func = null;
	            try {
	                func = jsWindow.getMember(jsMethod);
	            }catch(JSException ex) {
	                Logger.info(String.format("javascript method '%s' not found.", jsMethod));
	            }
	            // The member counts as absent when it is null or the string "undefined"; then no
	            // call is made and null is returned.
	            if (func != null && !"undefined".equals(func)) {
	                jsRet = jsWindow.call(jsMethod, args);
	            }
            }
        }
        catch(Exception ex) {
    		Logger.info(ex);
        }
		return jsRet;
	}
	
	public static Object callJS(String jsMethod, List<Object> args) {
		return callJS(jsMethod, args.toArray());
	}
	
	public static Boolean callBooleanJS(String jsMethod, Object... args) {
		Object jsRet = callJS(jsMethod, args);
		// Any other result is parsed from its string form, so only "true" in any case gives TRUE;
		// null means there was no usable result.
		if (jsRet != null && !"undefined".equals(jsRet)) {
			return Boolean.parseBoolean(jsRet.toString());
		}
		return null;
	}
	
	/**
	 * call js when meet error.
	 */
	public static void callJSOnError(String jsMethod, Exception ex) {
	    String message = ex.getMessage();
		// Without a message, falls back to the cause's class name, or to this exception's own
		// class name when there is no cause.
		if (message == null) {
			Throwable t = ex.getCause();
			if (t == null) t = ex;
			message = t.getClass().getName();
		}
	    callJS(jsMethod, new Object[] {message});
	}
	
	public static byte[] sha(String data) {
	    try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(data.getBytes());
        } catch (NoSuchAlgorithmException ex) {
           throw new RuntimeException(ex.getMessage());
        }
	}
	
	public static boolean isValidString(String s) {
		return s != null && !"".equals(s);
	}
	
	public static String convertToHex(byte[] data) {
	    StringBuffer buf = new StringBuffer(64);
	    // Emits two lowercase hex digits per byte, high nibble first: 0x3F gives "3f", so a
	    // 16-byte MD5 digest becomes 32 characters.
	    for (int i = 0; i < data.length; i++) {
	        int halfbyte = (data[i] >>> 4) & 0x0F;
	        int two_halfs = 0;
	        do {
	            if ((0 <= halfbyte) && (halfbyte <= 9))
	                buf.append((char) ('0' + halfbyte));
	            else
	                buf.append((char) ('a' + (halfbyte - 10)));
	            halfbyte = data[i] & 0x0F;
	        } while (two_halfs++ < 1);
	    }
	    return buf.toString();
	}
	
	public static File getLocalFile(String name) throws IOException {
		return getLocalFile(name, false, true);
	}
	
	public static File getLocalFolder(String name) throws IOException {
		return getLocalFile(name, true, true);
	}
	
	public static File getLocalFile(String name, boolean isFolder, boolean create) throws IOException {
		String sub = isFolder ? name : "";
		// For files, a name such as "keys/a.dat" is split at its last slash into subfolder "keys"
		// and file "a.dat"; a folder uses the whole name.
		if (!isFolder && name.contains("/")) {
			int pos = name.lastIndexOf('/');
			sub = name.substring(0, pos);
			name = name.substring(pos + 1);
		}
		String path = String.format("%s/.Raldenor/%s", 
				System.getProperty("user.home"), sub);
		File p = new File(path);
		// Missing folders are created even when create is false; only the file itself depends on
		// create.
		if (!p.isDirectory()) p.mkdirs();
		if (!isFolder) {
			String fullPath = String.format("%s/%s", path, name);
			File f = new File(fullPath);
			// An existing file is returned as it is, and with create false a missing file is
			// returned without being created.
			if (!f.isFile()) {
				if (create) {
					f.createNewFile();
				}
			}
			return f;
		}
		return p;
	}
}
