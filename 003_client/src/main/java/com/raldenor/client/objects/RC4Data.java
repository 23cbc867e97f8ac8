/*
 * Holds a parsed request body whose root element text setEncryptedData replaces; getDoc then
 * serialises the document for sending.
 */
package com.raldenor.client.objects;

/**
 * The body of an RC4-encrypted request: <code>&lt;doc&gt;BASE64&lt;/doc&gt;</code>.
 */
public class RC4Data extends XmlDocument {

	public RC4Data(String xml) throws Exception {
		super(xml);
	}

	public void setEncryptedData(String data) {
		_document.getDocumentElement().setTextContent(data);
	}

	public String getDoc() throws Exception {
		return toXmlString();
	}
}
