/*
 * Prepares one SoftHSM2 token for the whole class, with carol's RSA key and self-signed
 * certificate generated on it by keytool through SunPKCS11. It then checks the applet with that
 * card: adding it by library path and PIN, listing and signing with it beside the local store, and
 * generating a key and request on it. It also covers a wrong PIN followed by closing the PIN
 * dialog, and a card configured in advance under .Raldenor/smartcards. Each test still makes alice
 * in its own local store.
 */
package com.raldenor.client.certauth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.security.pkcs10.PKCS10;

/** The smart card: a SoftHSM2 token (SOFTHSM2_CONF, set by the pom) holding carol's key. */
public class SmartCardTest extends CertAuthHarness {

    /**
     * The PKCS#11 library path, typed into the applet and written into the provider configs.
     */
    static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
    /**
     * The user PIN set on the token at init; the SO PIN is used only there.
     */
    static final String PIN = "1234";
    /**
     * Shared by all tests and set once in prepareCard.
     */
    static X509Certificate carol;
    static File cardConfig;

    @BeforeClass
    public static void prepareCard() throws Exception {
        // SOFTHSM2_CONF must be set; its file is rewritten below to point at a token folder beside
        // it.
        File conf = new File(System.getenv("SOFTHSM2_CONF"));
        File tokens = new File(conf.getParentFile(), "softhsm-tokens");
        // Removing the old token folder leaves exactly one token after init, with no keys from
        // earlier runs.
        Process rm = new ProcessBuilder("rm", "-rf", tokens.getPath()).start();
        assertEquals(0, rm.waitFor());
        tokens.mkdirs();
        Files.write(conf.toPath(), ("directories.tokendir = " + tokens + "\nobjectstore.backend = file\n").getBytes());
        // --free takes the first free slot; the label and PINs must match the values used by
        // card() and the tests.
        Process init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "card", "--pin", PIN, "--so-pin", "5678")
                .inheritIO().start();
        assertEquals(0, init.waitFor());
        cardConfig = new File(conf.getParentFile(), "card.cfg");
        // The SunPKCS11 configuration names the same library.
        Files.write(cardConfig.toPath(), ("name = card\nlibrary = " + LIBRARY + "\n").getBytes());
        // Store NONE with storetype PKCS11 puts the key pair and certificate on the token, logging
        // in with the PIN given as storepass.
        keytool("-genkeypair", "-alias", "carol", "-dname", "CN=carol,O=Example", "-keyalg", "RSA", "-keysize", "1024",
                "-storetype", "PKCS11", "-keystore", "NONE", "-addprovider", "SunPKCS11", "-providerArg", cardConfig.getPath(), "-storepass", PIN);
        carol = (X509Certificate) card().getCertificate("carol");
    }

    static KeyStore card() throws Exception {
        // configure returns a provider for that config, and load with a null stream logs into the
        // token with the PIN.
        Provider p = Security.getProvider("SunPKCS11").configure(cardConfig.getPath());
        KeyStore ks = KeyStore.getInstance("PKCS11", p);
        ks.load(null, PIN.toCharArray());
        return ks;
    }

    @Test
    public void manageSetsTheLibraryThenTheCardListsSignsAndEnrols() throws Exception {
        X509Certificate alice = makeKey("alice");
        open("Fingerprints=" + thumbprint(alice) + "," + thumbprint(carol), "ChallengeCodes=a,c", "Alias=carol");
        // Before the card is added only alice lists, and hasSmartCard is false.
        list(1);
        assertEquals(false, host.call("hasSmartCard"));
        click(JButton.class, "Manage Smart Card");
        // Manage Smart Card asks first for the library path, then for the PIN.
        enter(JTextField.class, LIBRARY);
        enter(JPasswordField.class, PIN);
        list(2);
        assertEquals(true, host.call("hasSmartCard"));
        // With carol, a card certificate, selected through Alias, Delete stays disabled.
        assertFalse(find(JButton.class, "Delete Certificate").isEnabled());
        assertEquals(thumbprint(carol), host.call("getFingerprint"));
        assertSigned(carol, "hello", host.call("sign hello"));

        // The line splits at its first blank into the subject and 1024, so the subject must
        // contain no blanks; it runs in the background because it asks for the PIN in a modal
        // dialog.
        FutureTask<Object> enrol = background("p11GenerateCSR CN=Dave,O=Example 1024", host);
        enter(JPasswordField.class, PIN);
        // get() blocks until the call ends; the answer has the same {'alias':'Base64'} shape as
        // local enrolment.
        Matcher csr = Pattern.compile("\\{'(.*)':'(.*)'\\}").matcher((String) enrol.get());
        assertTrue(csr.matches());
        // Here group 2 decodes to PEM text rather than DER.
        String pem = new String(Base64.getDecoder().decode(csr.group(2)), "US-ASCII");
        // Stripping the BEGIN and END lines leaves the Base64 body, which the MIME decoder reads
        // across line breaks.
        PKCS10 request = new PKCS10(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]*-----", "")));
        assertEquals("CN=Dave, O=Example", request.getSubjectName().toString());
        KeyStore card = card();
        // The new key is on the token under the returned alias, with a certificate carrying the
        // request's public key.
        assertTrue(card.isKeyEntry(csr.group(1)));
        assertArrayEquals(request.getSubjectPublicKeyInfo().getEncoded(), card.getCertificate(csr.group(1)).getPublicKey().getEncoded());
    }

    @Test
    public void closingThePinDialogAfterAWrongPinStillListsTheLocalStore() throws Exception {
        ((AuthProvider) Security.getProvider("SunPKCS11").configure(cardConfig.getPath())).logout(); // as a new card
        X509Certificate alice = makeKey("alice");
        open("Fingerprints=" + thumbprint(alice) + "," + thumbprint(carol));
        click(JButton.class, "Manage Smart Card");
        enter(JTextField.class, LIBRARY);
        // A wrong PIN makes the applet show an error in a JOptionPane, whose OK is then found
        // inside that pane.
        enter(JPasswordField.class, "0000");
        final AbstractButton ok = lookup(find(JOptionPane.class, ""), AbstractButton.class, "OK");
        SwingUtilities.invokeAndWait(() -> ok.doClick()); // the wrong PIN's error, read
        // The PIN dialog is shown again and is closed through a WINDOW_CLOSING event, as the
        // window's close box does, instead of entering a PIN.
        final Window pin = SwingUtilities.getWindowAncestor(find(JPasswordField.class, ""));
        SwingUtilities.invokeAndWait(() -> pin.dispatchEvent(new WindowEvent(pin, WindowEvent.WINDOW_CLOSING)));
        // An empty task waits until the event thread has handled everything queued before it,
        // including the close.
        SwingUtilities.invokeAndWait(() -> { });
        assertNull(lookup(JOptionPane.class, "")); // no error: the card is left out, the local store lists
        list(1);
    }

    @Test
    public void firefoxWhereNssCannotOpenStillListsTheCardAndTheLocalStore() throws Exception {
        X509Certificate alice = makeKey("alice");
        // A card config placed in .Raldenor/smartcards before open, so no Manage step is needed.
        new File(home.getRoot(), ".Raldenor/smartcards").mkdirs();
        Files.write(new File(home.getRoot(), ".Raldenor/smartcards/sc.conf").toPath(), ("name = sc\nlibrary = " + LIBRARY + "\n").getBytes());
        // open() runs on its own thread so this thread stays free to enter the PIN the applet asks
        // for while starting.
        new Thread(() -> {
            try {
                open("Fingerprints=" + thumbprint(alice) + "," + thumbprint(carol),
                        "BrowserUserAgent=Mozilla/5.0 (X11; Linux aarch64; rv:120.0) Gecko/20100101 Firefox/120.0");
            } catch (Exception e) {
                // Wrapped because the lambda cannot throw a checked exception.
                throw new RuntimeException(e);
            }
        }).start();
        enter(JPasswordField.class, PIN);
        // With this user agent the applet writes an NSS config under .Raldenor/nss, even though
        // NSS does not open here.
        assertTrue(new File(home.getRoot(), ".Raldenor/nss/FireFox-NSS.conf").isFile());
        // Both alice and carol list.
        list(2);
    }
}
