package com.raldenor.client.objects;

import com.raldenor.client.ClientException;
import com.raldenor.client.Transport;

/**
 * A token on the server, looked up by its id.
 */
public class Token {

	/**
	 * The reply is discarded; building the object is the lookup itself.
	 */
	public Token(Transport transport, String tokenId) throws ClientException {
		// fails when the server has no such token
		transport.send("das.queryTokenInfo", tokenId);
	}
}
