package com.raldenor.client.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parsed XML whose elements are looked up by name anywhere in the document.
 */
public abstract class XmlDocument {

	private Document document;

	protected final void parse(String xml) {
		try {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// No DOCTYPE, so no external entities are resolved
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				this.document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			} catch (Exception e) {
				// Any parse failure, null input included, becomes this fixed message, and the
				// cause is dropped.
				throw new Exception("Failed to parse string to XML.");
			}
		} catch (Throwable t) {
			// Thrown undeclared, so a checked Exception can escape constructors that declare none.
			throw sneakyThrow(t);
		}
	}

	/** The text of the first element of that name, else null. */
	protected final String getValue(String name) {
		NodeList nodes = this.document.getElementsByTagName(name);
		// The text includes that of any nested elements.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
	}

	protected final boolean getBoolean(String name) {
		String value = getValue(name);
		// A null value fails all three tests, so a missing element reads as false.
		return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
