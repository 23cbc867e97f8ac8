/*
 * Static helpers for building the transport, calling page JavaScript, hashing, hex encoding and
 * swapping panels. An instance holds the shared key from keyExchange(), which getKey() returns
 * only after that call.
 */
package com.raldenor.client;

import com.raldenor.client.flashpass.ui.ActivatePanel;
import com.raldenor.client.flashpass.ui.BasePanel;
import com.raldenor.client.flashpass.ui.LoginPanel;
import com.raldenor.client.xmlrpc.XmlRpcTransport;

import java.awt.Container;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class ClientUtils {

    public byte[] key;

    public static Transport createTransport(String connectionServer) throws ClientException {
        try {
            return new XmlRpcTransport(connectionServer);
        } catch (IOException e) {
            throw new ClientException(e);
        }
    }

    public static Object callJavaScript(String methodName, Object[] params) {
        // Returns null when the name is null, the member is missing or the string "undefined", or
        // any exception occurs, which is logged.
        Object result = null;
        try {
            if (methodName != null) {
                JSObject jsWindow = JSObject.getWindow(AppletClient.getAppletClient());
                Object jsMethod = null;
                try {
                    jsMethod = jsWindow.getMember(methodName);
                } catch (JSException e) {
                    Log.logInfo(String.format("javascript method '%s' not found.", new Object[]{methodName}));
                }

                if (jsMethod != null && !"undefined".equals(jsMethod)) {
                    result = jsWindow.call(methodName, params);
                }
            }
        } catch (Exception e) {
            Log.logException(e);
        }
        
        return result;
    }

    public static byte[] sha1(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            // getBytes() uses the platform default charset, so the digest depends on it for
            // non-ASCII input.
            return md.digest(data.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static boolean isNotEmpty(String str) {
        if (str == null || "".equals(str)) return false;
        return true;
    }

    public static String toHex(byte[] buf) {
        StringBuffer hexString = new StringBuffer(64);
        int i;

        for (i = 0; i < buf.length; i++)
        {
            // Each byte gives two lowercase hex digits, high nibble first; the do-while runs twice
            // per byte. For example, 0x3A gives "3a".
            int halfbyte = ((buf[i] >>> 4) & 0x0F);
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    hexString.append((char)('0' + halfbyte));
                else
                    hexString.append((char)('a' + (halfbyte - 10)));
                halfbyte = buf[i] & 0x0F;
                } while(two_halfs++ < 1);
        }

        return hexString.toString();
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] keyExchange(Vector keyA) throws ClientException {
        try {
            byte[] primeBytes = (byte[]) keyA.get(0);
            byte[] generatorBytes = (byte[]) keyA.get(1);
            byte[] publicValueBytes = (byte[]) keyA.get(2);


            // Signum 1 reads each array as an unsigned big-endian number.
            BigInteger prime = new BigInteger(1, primeBytes);
            BigInteger generator = new BigInteger(1, generatorBytes);
            BigInteger publicValue = new BigInteger(1, publicValueBytes);

            // Private exponent sized to the prime
            BigInteger privateValue = new BigInteger(prime.bitLength() - 1, new SecureRandom());

            BigInteger clientPublicValue = generator.modPow(privateValue, prime);

            // The shared secret is serverPublic^private mod prime; the client sends
            // generator^private mod prime back.
            key = publicValue.modPow(privateValue, prime).toByteArray();
            // toByteArray() may add a 0 sign byte. It is dropped only when the length isn't a
            // multiple of 8, so 257 bytes become 256 while 264 stay as they are.
            if ((key[0] == 0) && (key.length % 8 != 0)) { // Chop leading zeros
                byte[] choppedKey = new byte[key.length - 1];
                for (int i = 0; i < key.length - 1; i++) {
                    choppedKey[i] = key[i + 1];
                }
                key = choppedKey;
            }

            // Signed big-endian form, which may carry a leading 0 byte.
            return clientPublicValue.toByteArray();
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    public static void showMessages(Container parent, String... messages) {
        setView(parent, new LoginPanel(messages));
    }

    public static void showActivate(Container parent) {
        setView(parent, new ActivatePanel());
    }

    public static void setView(Container parent, BasePanel panel) {
        // Replaces every child with the panel, lays out the parent and the applet, then repaints;
        // the applet must already be initialised.
        parent.removeAll();
        parent.add(panel);
        parent.validate();
        AppletClient.getAppletClient().validate();
        parent.repaint();
    }
}
