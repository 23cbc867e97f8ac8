/*
 * Wraps one URLConnection to send optional byte chunks as a request body and read the reply,
 * carrying a cookie between calls. sendRequest writes the body and then stores the Set-Cookie
 * value in _cookie, which the next sendRequest on the same object sends back. talk builds on
 * sendRequest and drains the whole reply into a byte array.
 */
package com.raldenor.client.transports;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpClient {
  /**
   * Cookie value from the last response, without its "; Path=/" suffix; it stays null until a
   * response sets one.
   */
  String _cookie;

  private URLConnection _connection;

  public HttpClient(String url) throws IOException {
    this._connection = new URL(url).openConnection();
  }

  public HttpClient(URL url) throws IOException {
    this._connection = url.openConnection();
  }

  public URLConnection getURLConnection() {
    return this._connection;
  }

  public InputStream sendRequest(byte[]... data) throws IOException {
    this._connection.setDoInput(true);

    if (_cookie != null){
      _connection.setRequestProperty("Cookie",_cookie);
    }

    // With no chunks nothing is written, so the connection keeps its default request method.
    if (data.length > 0) {
      this._connection.setDoOutput(true);
      PrintStream out = new PrintStream(this._connection.getOutputStream());
      for (byte[] line : data) {
        out.write(line);
      }
      out.flush();
      out.close();
    }

    InputStream in = this._connection.getInputStream();

    // if there is cookie
    String cookie = this._connection.getHeaderField("Set-Cookie");
    if (null != cookie) {
      // Keeps the text before the first "; Path=/", so "SID=a1; Path=/" becomes "SID=a1"; a header
      // without that text is kept whole.
      this._cookie = cookie.split("; Path=/")[0];
    }
    return in;
  }

  public byte[] talk(byte[]... data) throws IOException {
    InputStream in = this.sendRequest(data);
    byte[] bytes = new byte[1024];
    ByteArrayOutputStream result = new ByteArrayOutputStream();

    int len = -1;
    // Reads at most 1024 bytes per call until read returns -1, so a 2500-byte body could arrive as
    // 1024, 1024 and 452 bytes.
    while ((len = in.read(bytes)) > -1) {
      result.write(bytes, 0, len);
    }
    in.close();
    result.close();
    return result.toByteArray();
  }

}
