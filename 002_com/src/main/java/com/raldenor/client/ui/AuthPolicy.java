/*
 * Vertical, left-aligned Swing box that authentication views extend. Its static helpers send das.*
 * calls through the applet client's transport. appId and userId are read once when the class loads
 * and are added to the policy, credential and token requests. Policy replies are parsed into
 * Settings or Options. The auto-activate answer is cached after the first successful read, while
 * every other call goes to the server each time.
 */
package com.raldenor.client.ui;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientLog;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.RpcException;
import com.raldenor.client.xml.Options;
import com.raldenor.client.xml.Settings;
import com.raldenor.client.xml.Token;

import java.util.Hashtable;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Base box for authentication views, with the static server calls they share.
 */
public abstract class AuthPolicy extends Box {

	private static String appId;
	private static String userId;
	/**
	 * Null means not yet read. Once set, it is returned for every later method argument, not only
	 * the one it was loaded for.
	 */
	private static Boolean autoActivate = null;

	public AuthPolicy() {
		super(BoxLayout.PAGE_AXIS);
		super.setAlignmentX(LEFT_ALIGNMENT);
	}

	static {
		// These static blocks run at class load. If no applet client exists yet, the ids stay ""
		// for the life of the class.
		AppletClient client = AppletClient.getAppletClient();
		appId = client != null ? client.getAppID(): "";
	}
	static {
		AppletClient client = AppletClient.getAppletClient();
		userId = client != null ? client.getUserID(): "";
	}

	/**
	 * Parses the "settings" string of the first policy entry. Any failure, including an empty
	 * policy list, is logged and yields null.
	 */
	private static Settings loadSettings(String method) {
		Settings settings = null;
		try {
			List policy = getPolicy(method);
			Hashtable first = (Hashtable) policy.get(0);
			String strSetting = (String) first.get("settings");
			settings = new Settings(strSetting);
		} catch (Exception e) {
			ClientLog.logError(e);
		}
		return settings;
	}

	private static Options loadOptions(String method) {
		Options options = null;
		try {
			List policy = getPolicy(method);
			Hashtable first = (Hashtable) policy.get(0);
			String strOptions = (String) first.get("options");
			options = new Options(strOptions);
		} catch (Exception e) {
			ClientLog.logError(e);
		}
		return options;
	}

	public static boolean isAutoActive(String method) {
		// A failed load leaves the flag null, so the next call asks the server again.
		if (autoActivate == null) {
			Settings settings = loadSettings(method);
			if (settings != null) {
				autoActivate = settings.isAutoActivate();
			}
		}
		// no policy could be read: treat as not auto-activated
		return autoActivate != null && autoActivate.booleanValue();
	}

	/**
	 * Not cached, so each call makes its own das.getPolicy request.
	 */
	public static boolean hasOption(String method) {
		boolean hasOptions = false;

		Options options = loadOptions(method);
		if (options != null) {
			hasOptions = options.isIncludeDeviceInfo();
		}

		return hasOptions;
	}

	public static List verifyCredential(String sessionId, String credential) throws RpcException {
		return invoke("das.verifyCredential2", sessionId, appId, userId, credential, "", "", Boolean.TRUE);
	}

	public static Token createToken(Hashtable token) throws RpcException {
		// The first element of the reply is taken as the token key. The boolean false is autoboxed
		// into the varargs array.
		String tokenKey = String.valueOf(invoke("das.createToken", appId, userId, token, false).get(0));
		return new Token(AppletClient.getAppletClient().getTransport(), tokenKey);
	}

	public static List activateToken(String tokenId, String activationCode, String credential) throws RpcException {
		// The activation code is sent as a SHA-1 hash here, while verifyActivateCode below sends
		// it unhashed.
		return invoke("das.activateToken", tokenId, ClientUtils.sha1(activationCode), credential);
	}

	public static List verifyActivateCode(String tokenId, String activateCode) throws RpcException {
		// An explicit Object[] is passed as the varargs array itself, so this matches listing the
		// two values directly.
		return invoke("das.verifyActivateCode", new Object[] {tokenId, activateCode});
	}

	public static List updateToken(String tokenId, Hashtable credential) throws RpcException {
		return invoke("das.updateToken", tokenId, credential);
	}

	public static List sendActivateCode(String tokenId, String channel) throws RpcException {
		Hashtable options = new Hashtable();
		options.put("channel", channel);
		return invoke("das.sendActivateCode", tokenId, options);
	}

	private static List getPolicy(String method) throws RpcException {
		Hashtable params = new Hashtable();
		params.put("appID", appId);
		params.put("userID", userId);
		params.put("method", method);

		return invoke("das.getPolicy", params);
	}

	private static List invoke(String method, Object...objects) throws RpcException {
		return AppletClient.getAppletClient().getTransport().call(method, objects);
	}

}
