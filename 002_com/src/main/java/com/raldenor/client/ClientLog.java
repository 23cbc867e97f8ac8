/*
 * Static logging helpers: info goes to a java.util.logging logger, while errors print stack traces
 * to standard output.
 */
package com.raldenor.client;

import java.util.logging.Logger;

public final class ClientLog {
	
	private final static Logger log = Logger.getLogger("devicepass.client");
	
	public static void logError(Exception exception) {
		exception.printStackTrace(System.out);
	}
	
	public static void logInfo(String message) {
		log.info(message);
	}
}
