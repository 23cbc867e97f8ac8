/*
 * ClientException carrying a fixed message for an invalid XML-RPC response.
 */
package com.raldenor.client;

public class InvalidXmlRpcResponseException extends ClientException {

	private static final long serialVersionUID = 7045467473856332858L;

	public InvalidXmlRpcResponseException() {
		super("Invalid XmlRpc response.");
	}
}
