package com.raldenor.client;

import com.raldenor.client.transports.XmlRpcTransport;

import java.io.IOException;

public class TransportFactory {
	/**
	 * create xml rpc transport.
	 * @param serverUrl server url.
	 * @return transport.
	 * @throws ClientException
	 */
	public static Transport createXmlRpcTransport(String serverUrl)
			throws ClientException {
		try {
			// The IOException is wrapped so callers deal with ClientException only.
			return new XmlRpcTransport(serverUrl);
		} catch (IOException ex) {
			 throw new ClientException(ex);
		}
	}
	
	/**
	 * create soap transport.
	 * @return transport.
	 * @throws ClientException
	 */
	public static Transport createSoapTransport()
			throws ClientException {
		throw new ClientException("Transport not implemented.");
	}
}
