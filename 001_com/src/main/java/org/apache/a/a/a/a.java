package org.apache.a.a.a;

import org.apache.a.a.a_2;
import org.apache.a.a.b;

/**
 * <p>
 * Base64 conversion class
 * </p>
 * 
 */
public class a {

    /**
     * CRLF line separator.
     */
    private static byte[] a = new byte[] { '\r', '\n' };

    private static byte[] b = new byte[255];

    private static byte[] c = new byte[64];

    static {

        // set the array to show invalid characters.

        for (int i = 0; i < 255; i++)
            b[i] = (byte) -1;

        // Set the valid characters

        for (int i = (byte) 'Z'; i >= (byte) 'A'; i--)
            b[i] = (byte) (i - (byte) 'A');

        for (int i = (byte) 'z'; i >= (byte) 'a'; i--)
            b[i] = (byte) (i - (byte) 'a' + 26);

        for (int i = (byte) '9'; i >= (byte) '0'; i--)
            b[i] = (byte) (i - (byte) '0' + 52);

        b[(byte) '+'] = 62;
        b[(byte) '/'] = 63;

        // generate the encode table

        for (int i = 0; i <= 25; i++)
            c[i] = (byte) ((byte) 'A' + i);

        for (int i = 26, j = 0; i <= 51; i++, j++)
            c[i] = (byte) ((byte) 'a' + j);

        for (int i = 52, j = 0; i <= 61; i++, j++)
            c[i] = (byte) ((byte) '0' + j);

        c[62] = (byte) '+';
        c[63] = (byte) '/';

    }

    /**
     * <p>
     * Encodes a byte array to Base64 without line breaks.
     * </p>
     * 
     * @param binaryData
     *        binary data to encode
     * @return Base64-encoded data.
     */
    public static byte[] a(byte[] binaryData) {
        return a(binaryData, false);
    }

    /**
     * <p>
     * Decode data from BASE64 representation.
     * </p>
     * 
     * @param o
     *        byte array containing Base64 data
     * @return Array containing decoded data.
     */
    public final Object a(Object o) throws a_2 {

        if (!(o instanceof byte[]))
            throw new a_2("Parameter supplied to Base64 decode is not a byte[]");
        byte[] base64Data = (byte[]) o;

        byte[] barray = new byte[base64Data.length];
        int j = 0;

        // Drop every character that is neither '=' nor part of the Base64 alphabet.

        for (int i = 0; i < barray.length; i++)
            if (base64Data[i] == '=' || (base64Data[i] >= 0 && b[base64Data[i]] != ((byte) -1)))
                barray[j++] = base64Data[i];

        // Copy the found Base64 data into the new array

        byte[] rarray = new byte[j];
        System.arraycopy(barray, 0, rarray, 0, j);
        byte[] data = rarray;

        if (data.length == 0)
            return new byte[0];

        byte by1 = 0, by2 = 0, by3 = 0, by4 = 0, la = 0, lb = 0, lc = 0;

        int numberQuadruple = (data.length / 4);

        // Skip the '=' characters at the end; nothing but padding gives no data
        int i = data.length;
        while (data[i - 1] == (byte) '=') {
            if (--i == 0)
                return new byte[0];
        }

        // Calculate the size of the resulting array
        byte[] result = new byte[i - numberQuadruple];
        int resultIndex = 0;

        // Set up some constants

        final byte BASE_FOUR = (byte) '=';

        // Begin decoding

        for (int quadruple = 0; quadruple < numberQuadruple; quadruple++) {

            by1 = 0;
            by2 = 0;
            by3 = 0;
            by4 = 0;

            int pos = quadruple * 4;

            // An equals as the 3rd character leaves 1 byte of data in this
            // quadruple, an equals as the 4th character leaves 2 bytes.

            by3 = data[pos + 2];
            by4 = data[pos + 3];

            // c = a <<2 | b >>4

            by1 = b[data[pos]];
            by2 = b[data[pos + 1]];

            if (by3 == BASE_FOUR || by4 == BASE_FOUR) {// Padding: produce 1 or
                // 2 bytes of output

                if (by3 == BASE_FOUR) {// Output 1 byte

                    la = (byte) (by1 << 2 | (by2 >> 4));

                    result[resultIndex] = la;

                } else if (by4 == BASE_FOUR) {// Output 2 byte

                    lb = b[by3];

                    la = (byte) (by1 << 2 | (by2 >> 4));
                    lb = (byte) (((by2 & 0xf) << 4) | (lb >> 2 & 0xf));

                    result[resultIndex] = la;
                    result[resultIndex + 1] = lb;
                }

            } else {

                // Now we have all 4 byte of input so we should
                // be able to produce 3 bytes of output

                // c = a <<2 | b >>4
                // d = (b&15)<<4 | c>>2
                // e = (c&3) <<6 | d

                lc = b[by3];
                byte ld = b[by4];

                la = (byte) (by1 << 2 | (by2 >> 4));
                lb = (byte) (((by2 & 0xf) << 4) | (lc >> 2 & 0xf));
                lc = (byte) (lc << 6 | ld);

                result[resultIndex] = la;
                result[resultIndex + 1] = lb;
                result[resultIndex + 2] = lc;
            }

            resultIndex += 3;
        }

        return result;

    }

    private static byte[] a(byte[] binaryData, boolean useChunking) {

        int sizeInBits = binaryData.length << 3;
        int irest = sizeInBits % 24;
        int ipart = sizeInBits / 24;
        byte[] bytes = null;
        if (irest != 0)
            bytes = new byte[(ipart + 1) << 2];
        else
            bytes = new byte[ipart << 2];

        int outByteIndex = 0;
        int binaryIndex = 0;

        byte b1 = 0, b2 = 0, b3 = 0;

        byte byte1 = 0, byte2 = 0, byte3 = 0, byte4 = 0;

        int i;

        // The binary input data is 24 bits at a time.
        // This is then divided into 4 lots of 6 bits

        for (i = 0; i < ipart; i++) {

            binaryIndex = i * 3;

            // Java bytes are signed, so for negative bytes the sign-extended
            // high bits are cleared with an XOR after each right shift.

            b1 = binaryData[binaryIndex];
            b2 = binaryData[binaryIndex + 1];
            b3 = binaryData[binaryIndex + 2];

            // The first value is the top 6 bits of b1.

            if ((b1 & ~0x7f) == 0)
                byte1 = (byte) (b1 >> 2);
            else
                byte1 = (byte) ((b1 >> 2) ^ 0xc0);

            if ((b2 & ~0x7f) == 0)
                byte2 = (byte) (((b1 & 0x03) << 4) | (b2 >> 4));
            else
                byte2 = (byte) (((b1 & 0x03) << 4) | ((b2 >> 4) ^ 0xf0));

            if ((b3 & ~0x7f) == 0)
                byte3 = (byte) (((b2 & 0x0f) << 2) | (b3 >> 6));
            else
                byte3 = (byte) (((b2 & 0x0f) << 2) | ((b3 >> 6) ^ 0xfc));

            byte4 = (byte) (b3 & 0x3f);

            // Now we map the values to the correct bytes
            bytes[outByteIndex] = c[byte1];
            bytes[outByteIndex + 1] = c[byte2];
            bytes[outByteIndex + 2] = c[byte3];
            bytes[outByteIndex + 3] = c[byte4];

            outByteIndex += 4;
        }

        binaryIndex = i * 3;

        if (irest == 8) {

            b1 = binaryData[binaryIndex];

            if ((b1 & ~0x7f) == 0)
                byte1 = (byte) (b1 >> 2);
            else
                byte1 = (byte) ((b1 >> 2) ^ 0xc0);
            byte2 = (byte) ((b1 & 0x03) << 4);

            bytes[outByteIndex] = c[byte1];
            bytes[outByteIndex + 1] = c[byte2];
            bytes[outByteIndex + 2] = (byte) '=';
            bytes[outByteIndex + 3] = (byte) '=';

        } else if (irest == 16) {

            b1 = binaryData[binaryIndex];
            b2 = binaryData[binaryIndex + 1];

            if ((b1 & ~0x7f) == 0)
                byte1 = (byte) (b1 >> 2);
            else
                byte1 = (byte) ((b1 >> 2) ^ 0xc0);
            if ((b2 & ~0x7f) == 0)
                byte2 = (byte) (((b1 & 0x03) << 4) | (b2 >> 4));
            else
                byte2 = (byte) (((b1 & 0x03) << 4) | ((b2 >> 4) ^ 0xf0));

            byte3 = (byte) ((b2 & 0x0f) << 2);

            bytes[outByteIndex] = c[byte1];
            bytes[outByteIndex + 1] = c[byte2];
            bytes[outByteIndex + 2] = c[byte3];
            bytes[outByteIndex + 3] = '=';

        }

        return bytes;
    }

    public final Object b(Object o) throws b {

        if (!(o instanceof byte[]))
            throw new b("Parameter supplied to Base64 encode is not a byte[]");
        return a((byte[]) o);
    }

}
