/*
 * Static logging helpers: exceptions print their stack trace to standard output, while text goes
 * to a named java.util.logging logger at info level.
 */
package com.raldenor.client;

public class Logger {
    private final static java.util.logging.Logger _logger = getLogger();

    public static void info(Exception ex) {
        ex.printStackTrace(System.out);
    }

    public static void info(String msg) {
        _logger.info(msg);
    }

    public static java.util.logging.Logger getLogger() {
        return java.util.logging.Logger.getLogger("devicepass.client");
    }
}
