package com.raldenor.client.xml;

/**
 * The settings of a method's policy: <settings><autoActivate>..</autoActivate></settings>
 */
public final class Settings extends XmlDocument {

	public Settings(String xml) {
		super.parse(xml);
	}

	/**
	 * True only for 1, true or yes, case ignored. False when the element is missing.
	 */
	public final boolean isAutoActivate() {
		return super.getBoolean("autoActivate");
	}
}
