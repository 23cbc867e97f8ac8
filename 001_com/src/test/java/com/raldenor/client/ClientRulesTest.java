/*
 * Checks two client building blocks: the RC4 cipher against a fixed key, plaintext and expected
 * ciphertext, and the XML documents for a static-password credential and the auto-activate policy
 * setting.
 */
package com.raldenor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldenor.client.crypto.Rc4Cipher;
import com.raldenor.client.xml.CredentialXml;
import com.raldenor.client.xml.SettingsXml;

import org.junit.Test;

/** The encodings and documents that every DAS request rests on. */
public class ClientRulesTest {

    @Test
    public void rc4EncryptsAsTheStandardCipher() {
        byte[] data = "Plaintext".getBytes();
        Rc4Cipher cipher = new Rc4Cipher();
        cipher.setKey("Key".getBytes());
        // Input and output are the same array, so the bytes are encrypted in place and data then
        // holds the ciphertext.
        cipher.process(data, 0, data, 0, data.length);
        assertEquals("bbf316e8d940af0ad3", ClientUtils.toHex(data));
    }

    @Test
    public void documentsForLoginAndPolicy() {
        CredentialXml credential = new CredentialXml();
        credential.setMethod("StaticPass");
        credential.setCredentialData("loginName", "alice");
        credential.setCredentialData("password", "secret");
        // endsWith rather than equals lets the check pass whatever precedes the root element; the
        // credentialData children appear in the order they were set.
        assertTrue(credential.toXmlString(), credential.toXmlString().endsWith("<credential><method>StaticPass</method>"
                + "<credentialData><loginName>alice</loginName><password>secret</password></credentialData></credential>"));

        for (String yes : new String[] {"true", "1", "YES"}) {
            assertTrue(new SettingsXml("<settings><autoActivate>" + yes + "</autoActivate></settings>").isAutoActivate());
        }
        assertFalse(new SettingsXml("<settings><autoActivate>false</autoActivate></settings>").isAutoActivate());
        // A settings document with no autoActivate element reads as false.
        assertFalse(new SettingsXml().isAutoActivate());
    }
}
