package com.raldenor.client.objects;

/**
 * The options of a method's policy: <code>&lt;options&gt;&lt;includeDeviceInfo&gt;false&lt;/includeDeviceInfo&gt;&lt;/options&gt;</code>.
 */
public class Options extends XmlDocument {

	public Options(String xml) throws Exception {
		super(xml);
	}

	/**
	 * False when includeDeviceInfo is absent; only 1, true or yes, in any case, read as true.
	 */
	public boolean includeDeviceInfo() {
		return getBoolean("includeDeviceInfo");
	}
}
