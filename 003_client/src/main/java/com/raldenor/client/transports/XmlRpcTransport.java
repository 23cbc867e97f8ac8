/*
 * Sends XML-RPC calls through the Apache XmlRpcClient, with this object as the transport that
 * opens each HTTP connection. send builds the request from a method name and arguments, then
 * unwraps a reply vector whose first element is a status. The client calls back into sendXmlRpc,
 * which adds the stored cookie and basic auth. When a key is set, it also RC4-encrypts the body
 * and wraps it. Any new cookie in the response is saved for the next call.
 */
package com.raldenor.client.transports;

import com.raldenor.client.ClientException;
import com.raldenor.client.InvalidXmlRpcResponseException;
import com.raldenor.client.Transport;
import com.raldenor.client.crypto.rc4;
import com.raldenor.client.objects.RC4Data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.xmlrpc.DefaultXmlRpcTransport;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;

public class XmlRpcTransport extends DefaultXmlRpcTransport implements
    Transport {

  private final XmlRpcClient _client;
  String _cookie;
  /**
   * RC4 key set by setKey; while it is null, request bodies go out as plain XML.
   */
  byte[] _key;

  public XmlRpcTransport(String url) throws IOException {
    super(new URL(url));
    this._client = new XmlRpcClient(url);
  }

  public void setKey(byte[] key) {
    this._key = key;
  }

  @Override
  public List<Object> send(String method, Object... params) throws ClientException {
    try {
      Vector<Object> arguments = new Vector<Object>(Arrays.asList(params));
      Object ret = this._client.execute(new XmlRpcRequest(method, arguments),
          this);

      // A returned fault object is rethrown so the catch below turns it into a ClientException.
      if (ret instanceof XmlRpcException) {
        throw (XmlRpcException) ret;
      }

      if (!(ret instanceof Vector)) {
        throw new InvalidXmlRpcResponseException();
      }

      Vector<Object> response = (Vector<Object>) ret;

      if (response.size() == 0) {
        throw new InvalidXmlRpcResponseException();
      }

      Object code = response.get(0);

      // The first element is the status; on "OK" or "TRUE" the rest is returned as a sublist view,
      // so ["OK", "t1"] gives ["t1"]. Any other status value is passed into the ClientException.
      if ("OK".equals(code) || "TRUE".equals(code)) {
        return response.subList(1, response.size());
      }

      throw new ClientException(response.get(0));

    } catch (XmlRpcException ex) {
      throw new ClientException(ex);
    } catch (IOException ex) {
      throw new ClientException(ex);
    }
  }

  @Override
  public InputStream sendXmlRpc(byte[] request) throws IOException {
    // con, url and auth are fields inherited from DefaultXmlRpcTransport; a new connection is
    // opened for every call.
    con = url.openConnection();
    con.setDoInput(true);
    con.setDoOutput(true);
    con.setUseCaches(false);
    con.setAllowUserInteraction(false);
    con.setRequestProperty("Content-Type", "text/xml");

    if (this._cookie != null) {
      con.setRequestProperty("Cookie", this._cookie);
    }

    if (auth != null) {
      con.setRequestProperty("Authorization", "Basic " + auth);
    }

    if (this._key != null) {
      rc4 cipher = new rc4();
      cipher.setKey(this._key);
      // The array is Base64-encoded after doCipher has been applied to it. The encoded text is
      // placed inside an RC4Data document, and that document's text becomes the new body.
      cipher.doCipher(request);

      try {
        RC4Data rc4Data = new RC4Data("<doc/>");
        rc4Data.setEncryptedData(new String(Base64.encodeBase64(request)));
        request = rc4Data.getDoc().getBytes();
      } catch (Exception ex) {
        throw new IOException(ex.getMessage());
      }
      con.setRequestProperty("Encrypt-Type", "RC4");
    }

    // Content-Length is computed after the optional wrapping, so it matches the bytes actually
    // written.
    con.setRequestProperty("Content-Length", Integer.toString(request.length));
    OutputStream out = con.getOutputStream();
    out.write(request);
    out.flush();
    out.close();

    // if there is cookie
    String cookie = con.getHeaderField("Set-Cookie");
    // The part of the Set-Cookie header before "; Path=/" is kept and sent on the next request.
    if (null != cookie) {
      this._cookie = cookie.split("; Path=/")[0];
    }

    return con.getInputStream();
  }

}
