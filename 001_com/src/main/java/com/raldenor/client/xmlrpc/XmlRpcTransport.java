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

import org.apache.xmlrpc.f;
import org.apache.xmlrpc.h;
import org.apache.xmlrpc.l;
import org.apache.xmlrpc.m;

public final class XmlRpcTransport extends m implements Transport {

   private final f rpcClient;
   private String          cookie;
   private byte[]          rc4Key;
   
   /**
    * Create XML-RPC transport layer object for the server URL.
    * @throws MalformedURLException
    */
   public XmlRpcTransport(String server) throws MalformedURLException {
      super(new URL(server));
      this.rpcClient = new f(server);
   }

   public final void sendKey(byte[] key) {
      this.rc4Key = key;
   }

   public final List invoke(String method, Object... args) throws ClientException {
	   Vector result = null;
	   try {
		   Vector v = new Vector(Arrays.asList(args));
		   // Call Method
		   h xmlRpcCall = new h(method, v);
		   Object response = this.rpcClient.a(xmlRpcCall, this);
		   if (response instanceof l) {
			   l fault = (l) response;
			   throw fault;
		   }
		   if (!(response instanceof Vector)) throw new XmlRpcResponseException();
		   result = (Vector) response;
		   if (result.size() == 0) throw new XmlRpcResponseException();
		   Object v0 = result.get(0);
		   if (("OK".equals(v0)) || ("TRUE".equals(v0))) return result.subList(1, result.size());
		   throw new ClientException(result.get(0));
	   } catch (l xmlRpcFault) {
		   throw new ClientException(xmlRpcFault);
	   } catch (IOException e1) {
		   throw new ClientException(e1);
	   }
   }
   
   
   @Override
   public final InputStream b(byte[] request) throws IOException {
	      this.c = this.a.openConnection(); // Open a connection to the server URL
	      this.c.setDoInput(true);
	      this.c.setDoOutput(true);
	      this.c.setUseCaches(false);
	      this.c.setAllowUserInteraction(false);
	      this.c.setRequestProperty("Content-Length", Integer.toString(request.length));
	      this.c.setRequestProperty("Content-Type", "text/xml");
	      if (this.cookie != null) this.c.setRequestProperty("Cookie", this.cookie);
	      if (this.b != null) this.c.setRequestProperty("Authorization", "Basic " + this.b);
	      if (this.rc4Key != null) {
	         Rc4Cipher end = new Rc4Cipher();
	         end.setKey(this.rc4Key); // Encrypted with rc4Key
	         end.process(request, 0, request, 0, request.length); // Process encryption
	         
	         try { 
	            // Wrap the encrypted request in a <doc> XML document.
	        	 DocumentXml xmlDoc = new DocumentXml("<doc/>");
	        	 String encodeContent = new String(org.apache.a.a.a.a.a(request));
	             xmlDoc.setContent(encodeContent);
	        	 request = xmlDoc.toXmlString().getBytes();
	         } catch (Exception e) {
	            throw new IOException(e.getMessage()); 
	         }
	         
	         this.c.setRequestProperty("Encrypt-Type", "RC4"); // Set connection header name Encrypt-Type, value is RC4 (the cypther)
	      }
	      OutputStream cos = this.c.getOutputStream(); // Send the request
	      cos.write(request); // Write out the request -- byte[] request
	      cos.flush();
	      cos.close();
	      String cookie = this.c.getHeaderField("Set-Cookie");
	      if (cookie != null) {
	         this.cookie = cookie.split("; Path=/")[0];
	      }
	      return this.c.getInputStream(); // Return the input stream from the server end.
	   }
   
   
}
