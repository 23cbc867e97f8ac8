/*
 * Shared base for the flash-pass panels: each constructor clears the applet's error and message
 * areas and reports the new mode to the page as a JavaScript event. Static helpers ask the page
 * for permission to submit, report errors both on screen and to the page, and size a full-width
 * labelled field. Credentials and token ids are built from the device item and credential held in
 * the applet-wide cache under "FLASHDEVICE" and "CREDENTIAL", combined with the session id and the
 * page's host name. The device entry must be cached before the credential or token methods run,
 * since its fields are read directly.
 */
package com.raldenor.client.flashpass.ui;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientUtils;
import com.raldenor.client.Log;
import com.raldenor.client.flashpass.EventNames;
import com.raldenor.client.flashpass.FlashPassNative;
import com.raldenor.client.flashpass.Messages;
import com.raldenor.client.ui.DasService;
import com.raldenor.client.ui.LabeledField;
import com.raldenor.client.xml.SettingsXml;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public abstract class BasePanel extends DasService implements ActionListener {

	protected AppletClient applet = AppletClient.getAppletClient();

	private String domain = null;

	protected static String dialogTitle = Messages.getMessage("DIALOG-TITLE");

	public BasePanel(String mode) {
		applet.showError("");
		applet.showMessage("");
		ClientUtils.callJavaScript(EventNames.modeChangedEvent, new Object[] {
			mode
		});
	}

	// Asks the page whether to go on; no usable answer counts as yes.
	protected static boolean callBooleanScript() {
		// The page handler may answer with nothing, which arrives as null or as the text
		// "undefined"; both leave flag null.
		Object result = ClientUtils.callJavaScript(EventNames.submitEvent, new Object[] {});
		Boolean flag = null;
		// Only "true" in any letter case gives true, so "false", "yes" or "1" all turn into false
		// here.
		if (result != null && !"undefined".equals(result))
			flag = Boolean.valueOf(Boolean.parseBoolean(result.toString()));
		if (flag == null)
			return true;
		else
			return flag.booleanValue();
	}

	public static boolean isStaticPassSupported() {
		// The flag is cached once read; when no policy is found it stays null and the lookup is
		// tried again on the next call.
		if (autoActivate == null) {
			SettingsXml policy = getPolicy(EventNames.methodName);
			if (policy != null)
				autoActivate = policy.isAutoActivate();
		}
		// no policy could be read: treat as not auto-activated
		return autoActivate != null && autoActivate.booleanValue();
	}

	public static void handleError(Exception ex) {
		AppletClient appletClient;
		if ((appletClient = AppletClient.getAppletClient()) != null) {
			String errorMessage;
			// The exception message is used as a message key: a non-empty translation is shown,
			// otherwise the exception itself is shown.
			if (ClientUtils.isNotEmpty(errorMessage = Messages.getMessage(ex.getMessage())))
				appletClient.showError(errorMessage);
			else
				appletClient.showError(ex);
		}
		String errorText = ex.getMessage();
		// With no message, the page gets a class name instead, that of the cause or of the
		// exception itself, e.g. "java.lang.NullPointerException".
		if (errorText == null) {
			Throwable cause = ex.getCause();
			if (cause == null)
				cause = ex;
			errorText = cause.getClass().getName();
		}
		ClientUtils.callJavaScript(EventNames.errorEvent, new Object[] {
			errorText
		});
		Log.logException(ex);
	}

	public final String getSessionId() {
		return applet.getStringParameter("sessionID", "123456");
	}

	// Host name of the page the applet runs in, cached after the first lookup.
	private String getLockedDomain() {
		// With lockToDomain set to false the credential and token id carry an empty host, so they
		// are not tied to the page's host; the default is true.
		if (!applet.getBooleanParameter("lockToDomain", true))
			return "";
		if (domain != null)
			return domain;
		try {
			JSObject window = JSObject.getWindow(applet);
			JSObject location = (JSObject) window.getMember("location");
			domain = (String) location.getMember("hostname");
			return domain;
		} catch (JSException je) {
			return "domain";
		}
	}

	protected static LabeledField createStatusBar(String label) {
		LabeledField statusBar = new LabeledField(label);
		AppletClient appletClient;
		FontMetrics fm = (appletClient = AppletClient.getAppletClient()).getGraphics().getFontMetrics();
		// One text line plus 30 pixels, e.g. 16 + 30 = 46 for a 16-pixel font.
		int height = fm.getHeight() + 30;
		int width = appletClient.getMaximumSize().width;
		Dimension dim = new Dimension(width, height);
		// Setting the same size as preferred and maximum keeps the layout from stretching the
		// field beyond it.
		statusBar.setPreferredSize(dim);
		statusBar.setMaximumSize(dim);
		return statusBar;
	}

	protected final boolean isStaticPassRequired() {
		if (isStaticPassSupported() && applet.isRequireStaticPass())
			return true;
		return false;
	}

	protected final String getCredentialText() {
		int mode = applet.getIntegerParameter("Mode", 0);
		boolean includeDeviceInfo = applet.getBooleanParameter("includeDeviceInfo", false);

		return buildCredential(getFlashDevice(), mode, includeDeviceInfo);
	}

	protected final String buildCredential(DeviceItem deviceItem, int mode, boolean includeDeviceInfo) {
		String sessionId = "";
		// Only mode 0 binds the credential to the session id; any other mode passes an empty
		// string.
		if (mode == 0)
			sessionId = getSessionId();
		return FlashPassNative.getCredential(EventNames.methodName, getLockedDomain(), sessionId, deviceItem.description,
			deviceItem.deviceId, includeDeviceInfo);
	}

	private static DeviceItem getFlashDevice() {
		return (DeviceItem) AppletClient.Cache.get("FLASHDEVICE");
	}

	protected static String getCachedCredential() {
		// String.valueOf yields the text "null" when nothing is cached under this key.
		return String.valueOf(AppletClient.Cache.get("CREDENTIAL"));
	}

	public final String getTokenId() {
		DeviceItem flashDevice = getFlashDevice();
		String id = flashDevice.deviceId;
		// The lookup key reads e.g. "MTD=<method>,TCLS=<host>,TDID=<device id>", with the host
		// empty when domain locking is off.
		return applet.getTokenID(String.format("MTD=%s,TCLS=%s,TDID=%s", new Object[] {
			EventNames.methodName, getLockedDomain(), id
		}));
	}

}
