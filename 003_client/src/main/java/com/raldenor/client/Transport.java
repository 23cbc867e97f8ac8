package com.raldenor.client;

import java.util.List;

/**
 * This interface is used to deliver commands to pass things d service.
 */
public interface Transport {
	/**
	 * send method with parameters, return result if success, throw exception is any error.
	 */
	List<Object> send(String method, Object... paramters)
			throws ClientException;
	
	/**
	 * AppletClient sets this to the DH shared secret after the key exchange.
	 */
	void setKey(byte[] key);
}
