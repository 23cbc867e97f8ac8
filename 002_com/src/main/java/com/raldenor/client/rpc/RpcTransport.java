/*
 * Sends XML-RPC calls over HTTP and unpacks replies whose first element is a status code. call
 * hands each request to XmlRpcClient with this object as transport, so every request goes through
 * sendXmlRpc, which adds the cookie from an earlier reply and, once rc4Key is set, encrypts the
 * body.
 */
package com.raldenor.client.rpc;

import com.raldenor.client.InvalidResponseException;
import com.raldenor.client.RpcException;
import com.raldenor.client.crypto.RC4Cipher;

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

public final class RpcTransport extends DefaultXmlRpcTransport {

	private final XmlRpcClient client;
	/**
	 * Taken from the last Set-Cookie header and sent with each later request.
	 */
	private String cookie;
	public byte[] rc4Key;

	public RpcTransport(String url) throws IOException {
		super(new URL(url));
		this.client = new XmlRpcClient(url);
	}

	public List call(String method, Object... params) throws RpcException {
		try {
			Object response = this.client.execute(new XmlRpcRequest(method, new Vector(Arrays.asList(params))), this);
			// A returned XmlRpcException is thrown here so the catch below wraps it as an
			// RpcException.
			if (response instanceof XmlRpcException) {
				throw (XmlRpcException) response;
			}
			if (!(response instanceof Vector) || ((Vector) response).size() == 0) {
				throw new InvalidResponseException();
			}
			Vector result = (Vector) response;
			Object code = result.get(0);
			// A reply ["OK", info] yields the list [info]; any other first element becomes the
			// RpcException's code.
			if ("OK".equals(code) || "TRUE".equals(code)) {
				return result.subList(1, result.size());
			}
			throw new RpcException(code);
		} catch (XmlRpcException exception) {
			throw new RpcException(exception);
		} catch (IOException exception) {
			throw new RpcException(exception);
		}
	}

	@Override
	public InputStream sendXmlRpc(byte[] request) throws IOException {
		this.con = this.url.openConnection();
		this.con.setDoInput(true);
		this.con.setDoOutput(true);
		this.con.setUseCaches(false);
		this.con.setAllowUserInteraction(false);
		this.con.setRequestProperty("Content-Type", "text/xml");
		if (this.cookie != null) {
			this.con.setRequestProperty("Cookie", this.cookie);
		}
		if (this.auth != null) {
			this.con.setRequestProperty("Authorization", "Basic " + this.auth);
		}
		if (this.rc4Key != null) {
			// encrypted with the session key, then wrapped in a <doc> document
			RC4Cipher cipher = new RC4Cipher();
			cipher.setKey(this.rc4Key);
			// A new cipher is keyed for each request, so every body is encrypted from the start of
			// the key stream, in place.
			cipher.crypt(request, 0, request, 0, request.length);
			request = ("<doc>" + new String(Base64.encodeBase64(request)) + "</doc>").getBytes();
			this.con.setRequestProperty("Encrypt-Type", "RC4");
		}
		// Set after encryption because Base64 and the wrapper change the body length.
		this.con.setRequestProperty("Content-Length", Integer.toString(request.length));
		OutputStream out = this.con.getOutputStream();
		out.write(request);
		out.flush();
		out.close();
		String cookie = this.con.getHeaderField("Set-Cookie");
		if (cookie != null) {
			// Only the text before "; Path=/" is kept: "id=7; Path=/" becomes "id=7", and a header
			// without that text is kept whole.
			this.cookie = cookie.split("; Path=/")[0];
		}
		return this.con.getInputStream();
	}
}
