package com.raldenor.client.xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds one DOM document, set by parse; subclasses must parse first, since the other methods read
 * document.
 */
public abstract class XmlDocument {
    private DocumentBuilderFactory factory = null;
    private DocumentBuilder builder = null;
    Document document = null;
    
    /**
     * Any parse failure is rethrown as a plain Exception without a throws clause.
     */
    protected final void parse(String xml) {
       try {
          try {
             this.factory = DocumentBuilderFactory.newInstance();
             // No DOCTYPE, so no external entities are resolved
             this.factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
             this.builder = this.factory.newDocumentBuilder();
             
             // String to input stream conversion
             StringReader reader = new StringReader(xml);
             InputSource source = new InputSource(reader);
             
             // Parse to XML
             try {
                this.document = this.builder.parse(source);
             } catch (IOException e1) {
               final String text = "Failed to parse string to XML.";
               throw new Exception(text);
             } catch (SAXException e) {
               final String text = "Failed to parse string to XML.";
               throw new Exception(text);
             }
          } catch (ParserConfigurationException e) {
             throw new Exception("Failed to create XML builder." + e);
          }
       } catch (Throwable t) {
          throw sneakyThrow(t);
       }
    }
    
    /**
        A 'path' is a string reprensted format of position in a XML document. It contains either a node name or a "/" 
        to distinguish different tree child level. For exmple, "package", this path links to the root node; 
        "package/data", this path links to the data branch under the node package.
        ************************
        containsPath() checks if there are / characters in the path. 
        If the path is "package/data", then we return true; otherwise the path is a tail "data", return false.
     */
    
    private static boolean containsPath(String path) {
       if (path.indexOf("/") != -1) return true; else return false; // Not a tail?
    }
    
    /***
     The path is "package/data", the first string before the delimeter "/" is "package". The return string is "package".
     */
    private static String head(String path) {
       // Only valid when path contains "/"; otherwise indexOf gives -1 and substring throws.
       return path.substring(0, path.indexOf("/"));
    }
    
    /****
     The path is "package/data/cat/dog", then the substring after "/" is "data/cat/dog" (tail is variable name.)
     */
    private static String tail(String path) {
       // Without "/" the whole path comes back, e.g. "data" gives "data".
       return path.substring(path.indexOf("/") + 1);
    }
    
    /**
     Sets value as the text of the element that path names below node. Existing elements along the path
     are followed; the missing ones are created.
     */
    protected final void setValue(Node node, String path, String value) {
       // Example: root credential, path "credentialData/password". No credentialData child yet, so
       // the search breaks and both elements are created below; a later "credentialData/loginName"
       // follows the existing credentialData and adds loginName beside password.
       search:
       while (true) {
          // The remaining path names node itself; text is appended, so repeat calls add text
          // rather than replace it.
          if (path.equals(node.getNodeName())) {
              node.appendChild(this.document.createTextNode(value));
              return;
          }

          NodeList nodes = node.getChildNodes();
          
          String cpath = path;
          
          if (containsPath(path)) { 
             cpath = head(path);
          }
          
          // A childless node ends the search; creation starts from it.
          if ((nodes == null) || (nodes.getLength() <= 0)) {
             break;
          }
          int listLength = nodes.getLength();
          for (int i = 0; i < listLength; i++) {
             Node pathNode = nodes.item(i);
             // Only the first child with the matching name is followed.
             if (!pathNode.getNodeName().equals(cpath)) continue;
             if (containsPath(path)) {
                path = tail(path);
                node = pathNode;
                continue search;
             } else {
                if (pathNode.hasChildNodes()) {                      
                   // The first child is taken to be the text node being replaced.
                   Node chNode = pathNode.getFirstChild();
                   chNode.setNodeValue(value);
                } else {
                   pathNode.appendChild(this.document.createTextNode(value));
                }
                return;
             }
          }
          break;
       }
       
       
      // Each remaining segment becomes a new nested element, e.g. "a/b/c" adds a, b inside it,
      // then c holding value.
      while (containsPath(path)) {
         final String head = head(path);
         final Node newNode = this.document.createElement(head);
         node.appendChild(newNode);
         node = newNode;
         path = tail(path);
      }
      
      Element element = this.document.createElement(path);
      element.appendChild(this.document.createTextNode(value));
      node.appendChild(element);
  }

    /**
     * Returns the text at path below node, "" for an empty match, null if nothing matches. A
     * single-segment path is searched at any depth; with "/", only children matching the head are
     * followed.
     */
    private String findValue(Node node, String path) {
       if (path.equals(node.getNodeName())) {
          // A matching node with no children throws here.
          return node.getFirstChild().getNodeValue();
        } else if (node.hasChildNodes()) {
           NodeList nodes = node.getChildNodes();
           
           String cpath = path;
           if (containsPath(path)) cpath = head(path);
           for (int i = 0; i < nodes.getLength(); i++) {
              Node pathNode = nodes.item(i);
              if (pathNode.getNodeName().equals(cpath) && (!containsPath(path))) {
                 if (pathNode.hasChildNodes()) return pathNode.getFirstChild().getNodeValue();
                 return "";
              }
              if (containsPath(path) && !pathNode.getNodeName().equals(cpath)) continue;
              String value = findValue(pathNode, tail(path));
              if (value != null) return value; 
           }
        }
       
       return null;
    }
    
    /**
     * Convert XML object to string
     * @return - string
     */
    protected String toXmlString() {
       try {
          // Null when nothing was parsed; transform failures are rethrown unchecked.
          if (this.document == null) {
             return null;
          }
          try {
             final TransformerFactory transFactory = TransformerFactory.newInstance();
             final Transformer transformer = transFactory.newTransformer();
             final DOMSource domSource = new DOMSource(this.document);
             final StringWriter stringWriter = new StringWriter();
             final StreamResult streamResult = new StreamResult(stringWriter);
             transformer.transform(domSource, streamResult);
             final String xmlString = stringWriter.toString();
             return xmlString;
          } catch (TransformerConfigurationException e1) {
             final String text = "Failed to transform XML to string.";
             throw new Exception(text);
          } catch (TransformerException e) {
             final String text = "Failed to transform XML to string.";
             throw new Exception(text);
          }
       } catch (Throwable t) {
          throw sneakyThrow(t);
       }
    }

  
    
    /**
     * 
     * @param path - xml path
     * @return - true or false
     */
   protected final boolean getBoolean(String path) {
      boolean flag = false;
      try {
         // Any exception, such as a null document, leaves the result false.
         final String value = findValue(this.document.getDocumentElement(), path);
         // Example: "TRUE" or "Yes" give true; "0", "no" or a missing element give false.
         flag = ("1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value));
      } catch (Exception e) {}
      return flag;
   }

   // Rethrows any throwable, checked ones included, without declaring it
   @SuppressWarnings("unchecked")
   static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Never returns; the return type only lets callers write throw sneakyThrow(t).
      throw (T) thrown;
   }
}
