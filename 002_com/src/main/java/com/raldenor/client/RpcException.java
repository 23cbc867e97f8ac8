/*
 * Checked exception for RPC failures, with a lookup that asks the server to turn an error code
 * into text.
 */
package com.raldenor.client;

import com.raldenor.client.rpc.RpcTransport;

import java.util.List;

public class RpcException extends Exception {

	public RpcException(Throwable exception) {
		super(exception);
	}
	
	public RpcException(Object message) {
		// String.valueOf turns a null message into 'null'.
		super(String.valueOf(message));
	}
	
	public static String getErrorMessage(final RpcTransport transport, final String errorCode) {
		// Returns the first reply item, an empty string for an empty reply, or the failure's own
		// message if the call throws.
		String result = "";
		try {
			List list = transport.call("das.getErrorMessage", errorCode);
			if ( list.size() > 0 ) {
				result = (String)list.get(0);
			}
		} catch (RpcException e) {
			result = e.getMessage();
		}
		return result;
	}
}
