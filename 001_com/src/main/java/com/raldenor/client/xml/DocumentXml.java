/*
 * XML wrapper whose setContent appends text under a doc element; for a <doc/> root that element is
 * the root itself, giving <doc>text</doc>.
 */
package com.raldenor.client.xml;

public final class DocumentXml extends XmlDocument {
   
   public DocumentXml(String xml) {
      super.parse(xml);
   }

   public final void setContent(String xml) {
           super.setValue(document.getDocumentElement(), "doc", xml);
   }
   
   @Override
   public final String toXmlString() {
      return super.toXmlString();
   }
}
