/*
 * Builds an RpcTransport for a URL string and rewraps any IOException from its constructor as an
 * RpcException.
 */
package com.raldenor.client;

import com.raldenor.client.rpc.RpcTransport;

import java.io.IOException;

public final class TransportFactory {

	public static RpcTransport createTransport(final String urlName) throws RpcException {
		try {
			return new RpcTransport(urlName);
		} catch (IOException exception) {
			throw new RpcException(exception);
		}
	}
}
