package com.raldenor.client.xml;

import com.raldenor.client.RpcException;
import com.raldenor.client.rpc.RpcTransport;

import java.util.List;
import java.util.Map;

/**
 * A token as das.queryTokenInfo tells of it (serial, status, method, description).
 */
public final class Token {

	private final Map info;

	/**
	 * Queries the server once. The info map is the first item after the status.
	 */
	public Token(RpcTransport transport, String tokenID) throws RpcException {
		List list = transport.call("das.queryTokenInfo", tokenID);
		this.info = (Map) list.get(0);
	}

	/**
	 * Values are cast to String, so a non-string value throws ClassCastException.
	 */
	public final String getKey(String name) {
		return (String) this.info.get(name);
	}
}
