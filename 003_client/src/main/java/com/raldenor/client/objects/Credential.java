/*
 * Builds a credential XML document: setMethod fills the method element and AddCredentialData sets
 * a named child of credentialData, reusing an existing element of that name, before getDoc
 * serialises it.
 */
package com.raldenor.client.objects;

/**
 * A credential: <code>&lt;credential&gt;&lt;method/&gt;&lt;credentialData&gt;...&lt;/credentialData&gt;&lt;/credential&gt;</code>.
 */
public class Credential extends XmlDocument {

	public Credential() throws Exception {
		super("<credential/>");
	}

	public void setMethod(String method) {
		child(_document.getDocumentElement(), "method").setTextContent(method);
	}

	public void AddCredentialData(String name, String value) {
		child(child(_document.getDocumentElement(), "credentialData"), name).setTextContent(value);
	}

	public String getDoc() throws Exception {
		return toXmlString();
	}
}
