package com.raldenor.client.xml;

/**
 * A credential made by the native library:
 * <credential><method>..</method><credentialData><deviceId>..</deviceId>...</credentialData></credential>
 */
public final class CredentialInfo extends XmlDocument {

	public CredentialInfo(String xml) {
		super.parse(xml);
	}

	/**
	 * Null when the document has no deviceId element.
	 */
	public final String getDeviceId() {
		return super.getValue("deviceId");
	}
}
