package uk.fenlavan.handler;

import org.xml.sax.DocumentHandler;

/**
 * Adds no methods; it gives SAX1 DocumentHandler a local name to implement.
 */
public interface SaxDocumentHandler extends DocumentHandler {
}
