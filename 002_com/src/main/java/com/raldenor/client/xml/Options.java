package com.raldenor.client.xml;

/**
 * The options of a method's policy: <options><includeDeviceInfo>..</includeDeviceInfo></options>
 */
public final class Options extends XmlDocument {

	public Options(String xml) {
		super.parse(xml);
	}

	/**
	 * False when the element is missing or holds anything but 1, true or yes.
	 */
	public final boolean isIncludeDeviceInfo() {
		return super.getBoolean("includeDeviceInfo");
	}
}
