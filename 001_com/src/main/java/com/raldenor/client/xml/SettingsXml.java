/*
 * Settings document parsed from a string, or an empty <settings/> root. isAutoActivate is true
 * only when the autoActivate text is 1, true or yes.
 */
package com.raldenor.client.xml;

/**
 * AppID settings xml
 *
 */
public final class SettingsXml extends XmlDocument {

   public SettingsXml() {
      super.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings/>");
   }
   
   public SettingsXml(String xml) {
      super.parse(xml);
   }
   
   
   public final boolean isAutoActivate() {
      return super.getBoolean("autoActivate");
   }
}
