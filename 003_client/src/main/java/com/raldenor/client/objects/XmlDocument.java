package com.raldenor.client.objects;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base of the XML documents exchanged with the server.
 */
public abstract class XmlDocument {
	/**
	 * Subclasses edit this tree in place, and toXmlString writes its current state.
	 */
	protected final Document _document;

	protected XmlDocument(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// No DOCTYPE, so no external entities are resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// Malformed XML or a document carrying a DOCTYPE throws here, so construction fails.
		_document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Return the child element of parent with that name, created when missing.
	 */
	protected Element child(Element parent, String name) {
		// Only direct children are searched and the first match wins; later elements of that name
		// are never returned.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		// A created element goes after any existing children.
		return (Element) parent.appendChild(_document.createElement(name));
	}

	/**
	 * Return true when the first element of that name says 1, true or yes.
	 */
	protected boolean getBoolean(String name) {
		// The search covers the whole tree in document order, so a nested element of that name
		// counts too.
		NodeList nodes = _document.getElementsByTagName(name);
		// Whitespace is trimmed, so " true " counts; a missing element gives null, which every
		// comparison below rejects.
		String value = nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
		return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
	}

	protected String toXmlString() throws Exception {
		StringWriter writer = new StringWriter();
		// An identity transform writes the tree as it stands, whatever its current content.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(_document), new StreamResult(writer));
		return writer.toString();
	}
}
