package com.raldenor.client;

/**
 * A ClientException with a fixed message for an invalid XML-RPC response.
 */
public final class XmlRpcResponseException extends ClientException {

    public XmlRpcResponseException() {
        super("Invalid XmlRpc response.");
    }

}
