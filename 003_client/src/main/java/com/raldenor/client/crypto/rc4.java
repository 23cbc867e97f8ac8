/*
 * setKey resets the permutation and both indices, and each doCipher call then continues the same
 * keystream. Both ends must therefore cipher the same bytes in the same order after the same key.
 */
package com.raldenor.client.crypto;

/**
 * RC4 stream cipher: a fresh state per key, data ciphered in place.
 */
public class rc4 {
	private final byte[] _sbox = new byte[256];
	private int _i;
	private int _j;

	public void setKey(byte[] key) {
		for (int i = 0; i < 256; i++) {
			_sbox[i] = (byte) i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			// The key must be non-empty, since i % key.length divides by zero otherwise. Masking
			// with 0xFF turns signed byte sums into indices 0..255: -1 + 3 gives 2, the same as
			// 255 + 3 mod 256.
			j = (j + key[i % key.length] + _sbox[i]) & 0xFF;
			swap(i, j);
		}
		_i = 0;
		_j = 0;
	}

	public void doCipher(byte[] data) {
		for (int n = 0; n < data.length; n++) {
			_i = (_i + 1) & 0xFF;
			_j = (_j + _sbox[_i]) & 0xFF;
			swap(_i, _j);
			data[n] ^= _sbox[(_sbox[_i] + _sbox[_j]) & 0xFF];
		}
	}

	private void swap(int a, int b) {
		byte t = _sbox[a];
		_sbox[a] = _sbox[b];
		_sbox[b] = t;
	}
}
