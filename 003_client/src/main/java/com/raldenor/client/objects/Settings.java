package com.raldenor.client.objects;

/**
 * The settings of a method's policy: <code>&lt;settings&gt;&lt;autoActivate&gt;true&lt;/autoActivate&gt;&lt;/settings&gt;</code>.
 */
public class Settings extends XmlDocument {

	public Settings(String xml) throws Exception {
		super(xml);
	}

	/**
	 * False when autoActivate is absent or reads anything but 1, true or yes.
	 */
	public boolean getAutoActivate() {
		return getBoolean("autoActivate");
	}
}
