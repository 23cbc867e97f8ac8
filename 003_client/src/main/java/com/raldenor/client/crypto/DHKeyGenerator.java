package com.raldenor.client.crypto;

import com.raldenor.client.ClientException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * Client side of the Diffie-Hellman key exchange with the server.
 */
public class DHKeyGenerator {
	private byte[] _secret;

	/**
	 * Take the server's [p, g, Y] (unsigned big-endian bytes), keep the shared secret
	 * and return the client's public value X = g^x mod p.
	 */
	public byte[] getClientPublicKey(Vector keys) throws ClientException {
		try {
			// Signum 1 reads the bytes as unsigned, whatever the top bit.
			BigInteger p = new BigInteger(1, (byte[]) keys.get(0));
			BigInteger g = new BigInteger(1, (byte[]) keys.get(1));
			BigInteger y = new BigInteger(1, (byte[]) keys.get(2));

			// x has at most bitLength(p) - 1 bits, so x < p; a 2048-bit p gives an x of up to 2047
			// bits.
			BigInteger x = new BigInteger(p.bitLength() - 1, new SecureRandom());
			// toByteArray adds a zero sign byte when the top bit is set: a 2048-bit value comes
			// out as 257 bytes, and the check cuts it to 256.
			byte[] secret = y.modPow(x, p).toByteArray();
			// drop a leading zero byte when the length is not a multiple of 8
			if (secret[0] == 0 && secret.length % 8 != 0) {
				byte[] chopped = new byte[secret.length - 1];
				System.arraycopy(secret, 1, chopped, 0, chopped.length);
				secret = chopped;
			}
			_secret = secret;
			// Two's complement as well, so X may start with a zero sign byte.
			return g.modPow(x, p).toByteArray();
		} catch (Exception ex) {
			throw new ClientException(ex);
		}
	}

	/**
	 * Return the shared secret, the RC4 key of the session.
	 */
	public byte[] getSecret() {
		// Null until getClientPublicKey has run.
		return _secret;
	}
}
