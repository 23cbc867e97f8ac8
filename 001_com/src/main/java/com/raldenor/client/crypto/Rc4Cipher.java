/*
 * Implements the RC4 stream cipher. setKey permutes the 256-entry state from the key. process then
 * XORs each byte with the next keystream byte, and keeps i and j between calls so that successive
 * calls continue one stream.
 */
package com.raldenor.client.crypto;

public final class Rc4Cipher {
   private byte[] sbox = new byte[256];
   private int    indexI;
   private int    indexJ;

   public final synchronized void process(byte[] in, int offset1, byte[] out, int offset2, int count) {
      byte t1;
      byte t2;
      int  tmp;
      for (int i = 0, outOffset = offset2; i < count; i++, outOffset++) {
         byte value = in[offset1 + i];
         indexI = (indexI + 1) & 0xFF;
         t1 = sbox[indexI];
         // Masking with 0xFF makes the signed byte act as 0..255: with indexJ 3 and t1 -2 (0xFE),
         // both 3 - 2 and 3 + 254 give 1 after the mask.
         indexJ = (indexJ + t1) & 0xFF;
         t2 = sbox[indexJ];
         sbox[indexJ] = t1;
         sbox[indexI] = t2;
         tmp = (t1 + t2) & 0xFF;
         out[outOffset] = (byte) (value ^ sbox[tmp]);
      }
   }
   
   public final void setKey(byte[] key) {
      byte         t1 = 0;
      byte         t2 = 0;
      int          mIndexK;
      int          mIndexJ;
      int          mIndexI;
      int          len;

      len = key.length;
      mIndexK = 0;

      // initialize substitution vector //
      for (mIndexJ = 0; mIndexJ < 256; mIndexJ++) {
         sbox[mIndexJ] = (byte) mIndexJ;
      }
      mIndexJ = 0;
      for (mIndexI = 0; mIndexI < 256; mIndexI++) {
         // An empty key throws ArrayIndexOutOfBoundsException here.
         mIndexJ = (mIndexJ + key[mIndexK] + sbox[mIndexI]) & 0xFF;
         t1 = sbox[mIndexI];
         t2 = sbox[mIndexJ];
         sbox[mIndexJ] = t1;
         sbox[mIndexI] = t2;
         mIndexK++;
         if (mIndexK >= len) {
            mIndexK = 0;
         }
      }
   }
}
