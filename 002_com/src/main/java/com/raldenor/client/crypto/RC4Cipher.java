package com.raldenor.client.crypto;

/**
 * RC4 keystream state. The same crypt call both encrypts and decrypts. setKey must run before
 * crypt.
 */
public final class RC4Cipher {

	// S-box buffer for encryption and decryption
    private byte[] sbox;
    
    // Internal accumulative data
    private int sum;					
    private int index;					

    //************************************************************************
    //Constructor

    public RC4Cipher() {
    	sbox = new byte[256];
    }

    //************************************************************************
    //Public method of Cipher

    public synchronized final void crypt(byte[] in, int inOff, byte[] out, int outOff, int len) {
        int indexEnd = len, i = 0;
        
        // Reads in before writing out, so in and out may be the same buffer at the same offset.
        for (int w = outOff; i < indexEnd; i++) {
    		// Acquire raw data before it's modified by s-box action
    		int rawData = in[inOff + i];
    		
    		// S-Box action
            index = (index+1)&255;
            // sbox bytes are signed, but &255 still gives the right index. For example -1 adds 255
            // mod 256.
            sum = (sum + sbox[index])&255;
            byte temp = sbox[index];
            sbox[index] = sbox[sum];
            sbox[sum] = temp;
            
            // Encrypt/Decrypt
            out[w] = (byte) (rawData ^ sbox[(sbox[index]+sbox[sum])&255]);
            
            w++;
        }
    }

    /**
     * Resets the state from key, which must be non-empty. Shorter keys repeat cyclically over the
     * 256 rounds.
     */
    public final void setKey(byte[] key) {
    	// s-box creation
    	for (int i = 0; i < 256; i++) {
    		// Prepare s-box with pre-defined sequence
    		sbox[i] = (byte)i;
    	}

    	int indexKey = 0;
    	int swapIndex = 0;
    	for (int i = 0; i < 256; i++) {
    		byte temp = sbox[i];
    		swapIndex = (swapIndex + key[indexKey] + temp)&255;
    		sbox[i] = sbox[swapIndex];
    		sbox[swapIndex] = temp;
    				
    		indexKey++;
    		if (indexKey >= key.length)
    			indexKey = 0;
    	}
    }
}
