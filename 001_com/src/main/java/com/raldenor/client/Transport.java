package com.raldenor.client;

import java.util.List;

/**
 * Sends named remote commands with arguments and accepts a shared key.
 */
public interface Transport {

    public List invoke(String cmd, Object... params) throws ClientException;

    void sendKey(byte[] keyBytes);

}
