/*
 * Creating a Token queries the server about the given token ID through das.queryTokenInfo and
 * expects a map as the reply's first value; transport failures surface as ClientException.
 */
package com.raldenor.client.xml;

import com.raldenor.client.ClientException;
import com.raldenor.client.Transport;

import java.util.List;
import java.util.Map;

public final class Token {
    private Transport transport;

    
    public Token(Transport transport, String tokenID) throws ClientException {
    	String method = "das.queryTokenInfo";
    	this.transport = transport;
    	Object[]	params = new Object[1];
    	params[0] = tokenID;
        List list = this.transport.invoke(method, params);
        Map map = (Map)list.get(0);
    }
    
    
}
