package com.raldenor.client.xml;

import org.w3c.dom.Element;

public final class CredentialXml extends XmlDocument {
    
    public CredentialXml() {
       // Starts with an empty credential root that the setters fill.
       super.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><credential></credential>");
    }
    
    /**
     * Convert credential XML object to string
     * @return - credential xml string
     */
    @Override
    public final String toXmlString() {
       return super.toXmlString();
    }
    
    /**
     * Set method for credential XML.
     * @param method - method
     */
    public final void setMethod(String method) {
       try {
          if (this.document == null) {
             throw new Exception("XML document is NULL.");
          }
          // A second call overwrites the existing method text instead of adding another element.
          super.setValue(document.getDocumentElement(), "method", method);
       } catch (Throwable t) {
          throw sneakyThrow(t);
       }
    }
    
    /**
     * Set data for credential XML.
     * @param dataName - credentialData/<authenticator>; <authenticator> is a placeholder
     * @param dataValue - value for this data
     * @return - true/false
     */
    public final boolean setCredentialData(String dataName, String dataValue) {
       try {
          if (this.document == null) {
             throw new Exception("XML document is NULL.");
          }
          // Example: dataName "password" writes credential/credentialData/password; credentialData
          // is created once and shared by later names.
          final String path = "credentialData/" + dataName;
          final Element rootNode = this.document.getDocumentElement();
          super.setValue(rootNode, path, dataValue);
          return true;
       } catch (Throwable t) {
          throw sneakyThrow(t);
       }
    }
    
    
    
    
}
