/*
 * Checked exception for client failures, built either from a cause or from any object's string
 * form.
 */
package com.raldenor.client;

import java.util.List;

/**
 * Client exception.
 */
public class ClientException extends Exception {
	private static final long serialVersionUID = 1451247996659913097L;

	public ClientException(Throwable t) {
		super(t);
	}
	
	public ClientException(Object obj) {
		super(String.valueOf(obj));
	}
	
	/**
	 * return message from server by code.
	 */
	public static String getMessageFromServer(Transport transport, String code) {
		String message = "";
		try {
			// An empty result keeps the empty string, and a failed call returns that failure's
			// message instead, so this helper never throws.
			List<Object> result = transport.send("das.getErrorMessage", code);
			if (result.size() > 0) {
				message = (String)result.get(0);
			}
		} catch (ClientException ex) {
			message = ex.getMessage();
		}
		return message;
	}
}
