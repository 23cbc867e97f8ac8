package com.raldenor.client;

import java.util.logging.Logger;

/**
 * Stack traces go to standard output, while info messages go to a java.util.logging logger.
 */
public final class Log
{
    private static final Logger logger = Logger.getLogger("devicepass.client");

    public static void logException(Exception e) {
        e.printStackTrace(System.out);
    }

    public static void logInfo(String message) {
        logger.info(message);
    }
}
