/*
 * Checked RpcException with a fixed message about a malformed XML-RPC reply.
 */
package com.raldenor.client;

@SuppressWarnings("serial")
public final class InvalidResponseException extends RpcException {
	public InvalidResponseException() {
		super("Invalid XmlRpc response.");
	}
}
