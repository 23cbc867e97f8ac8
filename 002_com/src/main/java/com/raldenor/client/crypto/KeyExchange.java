/*
 * Performs the client side of a Diffie-Hellman exchange. exchangeKey reads the prime, generator
 * and server public value from params as unsigned big-endian bytes. It picks a random 256-bit
 * exponent, keeps the agreed value in sharedSecret, and returns the client's public value for the
 * peer. Any failure, such as a short vector or a wrong element type, is rethrown as RpcException.
 */
package com.raldenor.client.crypto;

import com.raldenor.client.RpcException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Vector;

public final class KeyExchange {
    public byte[] sharedSecret;

    public final byte[] exchangeKey(Vector params) throws RpcException {
        try {
            byte[] primeBytes = (byte[]) params.get(0);
            byte[] generatorBytes = (byte[]) params.get(1);
            byte[] publicValueBytes = (byte[]) params.get(2);

            BigInteger prime = new BigInteger(1, primeBytes);
            BigInteger generator = new BigInteger(1, generatorBytes);
            BigInteger publicValue = new BigInteger(1, publicValueBytes);

            BigInteger premaster = new BigInteger(256, new SecureRandom());
            BigInteger clientPublicValue = generator.modPow(premaster, prime);

            BigInteger clientPreMaster = publicValue.modPow(premaster, prime);
            sharedSecret = clientPreMaster.toByteArray();

            // toByteArray adds a zero sign byte when the top bit is set. For example, a 128-byte
            // value with its high bit set comes back as 129 bytes, and 129 % 8 is 1, so the copy
            // below drops the first byte to give 128.
            if ((sharedSecret[0] == 0) &&
                    (sharedSecret.length % 8 != 0)) {
                byte[] res = new byte[sharedSecret.length - 1];
                for (int i = 0; i < sharedSecret.length - 1; i++) {
                    res[i] = sharedSecret[i + 1];
                }
                sharedSecret = res;
            }

            return clientPublicValue.toByteArray();
        } catch (Exception e) {
            throw new RpcException(e);
        }
    }
}
