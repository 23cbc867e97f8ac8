/*
 * A checked exception that wraps a cause or a message, plus a helper that asks the server for the
 * text of an error code.
 */
package com.raldenor.client;

import java.util.List;

public class ClientException extends Exception {

    public ClientException(Throwable cause) {
        super(cause);
    }

    public ClientException(Object message) {
        // String.valueOf turns a null message into "null".
        super(String.valueOf(message));
    }

    public static String fetchErrorMessage(Transport transport, String code) {
        // Gives "" for an empty reply, and the failure's own message if the remote call fails.
        String message = "";

        try {
            List errorMessage = transport.invoke("das.getErrorMessage", code);
            if (errorMessage.size() > 0) {
                message = (String)errorMessage.get(0);
            }
        } catch (ClientException e) {
            message = e.getMessage();
        }

        return message;
    }

}
