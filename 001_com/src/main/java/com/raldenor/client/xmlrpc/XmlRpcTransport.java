/*
 * Sends XML-RPC calls over HTTP and checks a status code in each reply. invoke hands this object
 * to the XmlRpcClient, so every request passes through sendXmlRpc. sendXmlRpc opens a fresh
 * connection, resends the stored session cookie, encrypts the body with RC4 when sendKey has
 * supplied a key, and keeps any new cookie from the reply. The cookie and key carry over to all
 * later calls.
 */
package com.raldenor.client.xmlrpc;

import com.raldenor.client.ClientException;
import com.raldenor.client.Transport;
import com.raldenor.client.XmlRpcResponseException;
import com.raldenor.client.crypto.Rc4Cipher;
import com.raldenor.client.xml.DocumentXml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.xmlrpc.DefaultXmlRpcTransport;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;

public final class XmlRpcTransport extends DefaultXmlRpcTransport implements Transport {

   private final XmlRpcClient rpcClient;
   private String          cookie;
   private byte[]          rc4Key;
   
   /**
    * Create XML-RPC transport layer object for the server URL.
    * @throws MalformedURLException
    */
   public XmlRpcTransport(String server) throws MalformedURLException {
      super(new URL(server));
      this.rpcClient = new XmlRpcClient(server);
   }

   /**
    * The key is used for every later request; passing null turns encryption off.
    */
   public final void sendKey(byte[] key) {
      this.rc4Key = key;
   }

   public final List invoke(String method, Object... args) throws ClientException {
	   Vector result = null;
	   try {
		   Vector v = new Vector(Arrays.asList(args));
		   // Call Method
		   XmlRpcRequest xmlRpcCall = new XmlRpcRequest(method, v);
		   Object response = this.rpcClient.execute(xmlRpcCall, this);
		   // A fault returned as an object is rethrown, so the catch below wraps it in a
		   // ClientException.
		   if (response instanceof XmlRpcException) {
			   XmlRpcException fault = (XmlRpcException) response;
			   throw fault;
		   }
		   if (!(response instanceof Vector)) throw new XmlRpcResponseException();
		   result = (Vector) response;
		   if (result.size() == 0) throw new XmlRpcResponseException();
		   Object code = result.get(0);
		   // A reply must be a non-empty list starting with OK or TRUE, and the rest is returned
		   // as a view: a reply [OK, abc] gives [abc], so callers read get(0). Any other status
		   // becomes the ClientException's argument.
		   if (("OK".equals(code)) || ("TRUE".equals(code))) return result.subList(1, result.size());
		   throw new ClientException(result.get(0));
	   } catch (XmlRpcException xmlRpcFault) {
		   throw new ClientException(xmlRpcFault);
	   } catch (IOException e1) {
		   throw new ClientException(e1);
	   }
   }
   
   
   @Override
   public final InputStream sendXmlRpc(byte[] request) throws IOException {
	      this.con = this.url.openConnection(); // Open a connection to the server URL
	      this.con.setDoInput(true);
	      this.con.setDoOutput(true);
	      this.con.setUseCaches(false);
	      this.con.setAllowUserInteraction(false);
	      this.con.setRequestProperty("Content-Type", "text/xml");
	      // Sending back the cookie kept from an earlier reply carries the session across calls.
	      if (this.cookie != null) this.con.setRequestProperty("Cookie", this.cookie);
	      if (this.auth != null) this.con.setRequestProperty("Authorization", "Basic " + this.auth);
	      if (this.rc4Key != null) {
	         // A new cipher per request restarts the keystream from the key, and the request array
	         // is overwritten with the ciphertext.
	         Rc4Cipher cipher = new Rc4Cipher();
	         cipher.setKey(this.rc4Key); // Encrypted with rc4Key
	         cipher.process(request, 0, request, 0, request.length); // Process encryption
	         
	         try { 
	            // Wrap the encrypted request in a <doc> XML document.
	        	 DocumentXml xmlDoc = new DocumentXml("<doc/>");
	        	 // The ciphertext is Base64-encoded and placed as text in a <doc> document, whose
	        	 // serialized bytes become the body.
	        	 String encodeContent = new String(Base64.encodeBase64(request));
	             xmlDoc.setContent(encodeContent);
	        	 request = xmlDoc.toXmlString().getBytes();
	         } catch (Exception e) {
	            throw new IOException(e.getMessage()); 
	         }
	         
	         this.con.setRequestProperty("Encrypt-Type", "RC4"); // Set connection header name Encrypt-Type, value is RC4 (the cypther)
	      }
	      // Content-Length is set after wrapping, so it matches the bytes actually written.
	      this.con.setRequestProperty("Content-Length", Integer.toString(request.length));
	      OutputStream cos = this.con.getOutputStream(); // Send the request
	      cos.write(request); // Write out the request -- byte[] request
	      cos.flush();
	      cos.close();
	      String cookie = this.con.getHeaderField("Set-Cookie");
	      if (cookie != null) {
	         // Only the part before '; Path=/' is kept, so 'id=42; Path=/' is stored as 'id=42';
	         // without that text the whole header is kept.
	         this.cookie = cookie.split("; Path=/")[0];
	      }
	      return this.con.getInputStream(); // Return the input stream from the server end.
	   }
   
   
}
