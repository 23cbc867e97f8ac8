/*
 * Drives the applet against a local pkcs12 store built with keytool in the temporary home. It
 * checks, through the Swing window and the page calls, which certificates with a key it lists and
 * how the Alias, ChallengeCodes and button-label parameters shape what it shows. It also checks
 * viewing, deleting, signing and enrolment. Each test makes its keys before open(), since the
 * applet reads the store when it starts, and later checks reload the store file through store() to
 * see what the applet wrote.
 */
package com.raldenor.client.certauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** What CertAuth does with the local default store. */
public class CertAuthAppletTest extends CertAuthHarness {

    /**
     * Runs on the event thread and waits for it, so the selection is in place on return; every
     * entry containing text is selected in turn, so the last match wins.
     */
    static void select(final JList<String> list, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (list.getModel().getElementAt(i).contains(text)) {
                        list.setSelectedIndex(i);
                    }
                }
            }
        });
    }

    @Test
    public void listsTheNamedCertificatesWithAKeyAndTheirCodes() throws Exception {
        X509Certificate alice = makeKey("alice");
        X509Certificate bob = makeKey("bob");
        // carl has a key but no listed fingerprint, so it must stay out of the list.
        makeKey("carl");
        File exported = home.newFile("alice.cer");
        // Exporting alice and importing it as alice-copy adds a certificate entry without a key,
        // which the list must also leave out, so only alice and bob count.
        keytool("-exportcert", "-alias", "alice", "-keystore", storeFile().getPath(), "-storepass", STOREPASS, "-file", exported.getPath());
        keytool("-importcert", "-noprompt", "-alias", "alice-copy", "-file", exported.getPath(), "-keystore", storeFile().getPath(), "-storepass", STOREPASS);
        // The password file under .Raldenor exists before open and is expected to be gone
        // afterwards.
        File password = new File(home.getRoot(), ".Raldenor/password");
        password.createNewFile();
        // Bob's fingerprint is given in upper case, so matching must ignore case; Alias=bob
        // selects bob, the second challenge code pairs with the second fingerprint, as the
        // assertion on code-b shows, and this BrowserUserAgent replaces the harness default.
        open("Fingerprints=" + thumbprint(alice) + "," + thumbprint(bob).toUpperCase(), "ChallengeCodes=code-a,code-b",
                "Alias=bob", "Initial=true", "ViewButtonLabel=Show", "BrowserUserAgent=Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)");
        assertTrue(list(2).getSelectedValue().startsWith("CN=bob,O=Example"));
        assertEquals("code-b", host.call("getChallengeCode"));
        assertFalse(password.exists());
        // ViewButtonLabel renames the View button; with this user agent no Manage Smart Card
        // button appears.
        assertNotNull(find(JButton.class, "Show"));
        assertNull(lookup(JButton.class, "Manage Smart Card"));
    }

    @Test
    public void viewShowsTheCertificateByButtonOrDoubleClickUntilClosed() throws Exception {
        X509Certificate alice = makeKey("alice");
        open("Fingerprints=" + thumbprint(alice), "Alias=alice");
        // click returns at once, so find waits for the viewer's text area to show.
        click(JButton.class, "View");
        assertNotNull(find(JTextArea.class, "Subject: CN=alice, O=Example"));
        click(JButton.class, "Close");
        // lookup does not wait, so the pause lets the closed viewer leave the screen before
        // checking that it is gone.
        Thread.sleep(500);
        assertNull(lookup(JTextArea.class, "Subject"));
        final JList<String> list = list(1);
        // A MOUSE_CLICKED event with a click count of 2 at (5, 5), posted on the event thread,
        // must open the same viewer as the button.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            }
        });
        assertNotNull(find(JTextArea.class, "Subject: CN=alice, O=Example"));
        click(JButton.class, "Close");
    }

    @Test
    public void deleteRemovesTheCertificateFromTheStoreFileAndTheList() throws Exception {
        X509Certificate alice = makeKey("alice");
        X509Certificate bob = makeKey("bob");
        open("Fingerprints=" + thumbprint(alice) + "," + thumbprint(bob));
        JList<String> list = list(2);
        // With no Alias parameter nothing is selected, so Delete starts disabled.
        JButton delete = find(JButton.class, "Delete Certificate");
        assertFalse(delete.isEnabled());
        select(list, "CN=alice");
        assertTrue(delete.isEnabled());
        click(JButton.class, "Delete Certificate");
        // Yes answers the confirmation dialog that Delete opens; list(1) then waits until the list
        // has shrunk to one entry.
        click(JButton.class, "Yes");
        list(1);
        // store() reloads the file, so these checks see what the applet wrote to disk.
        assertFalse(store().containsAlias("alice"));
        assertTrue(store().containsAlias("bob"));
        select(list, "CN=bob");
        assertEquals(thumbprint(bob), host.call("getFingerprint"));
    }

    @Test
    public void pageCallsGiveTheSelectedCertificateAndSignWithItsKey() throws Exception {
        X509Certificate alice = makeKey("alice");
        open("Fingerprints=" + thumbprint(alice), "ChallengeCodes=nonce-1", "Alias=alice");
        // getSelectedCertificate returns the Base64 of the certificate's DER encoding.
        assertEquals(Base64.getEncoder().encodeToString(alice.getEncoded()), host.call("getSelectedCertificate"));
        assertEquals(thumbprint(alice), host.call("getFingerprint"));
        assertEquals("nonce-1", host.call("getChallengeCode"));
        assertSigned(alice, "hello", host.call("sign hello"));
        // getCredential returns one JSON object in this field order, and its signature covers the
        // challenge code rather than fixed text.
        Matcher m = Pattern.compile("\\{\"signature\":\"(.*)\",\"certificate\":\"(.*)\",\"fingerprint\":\"(.*)\",\"challengeCode\":\"(.*)\",\"alias\":\"(.*)\"\\}")
                .matcher((String) host.call("getCredential"));
        assertTrue(m.matches());
        assertSigned(alice, "nonce-1", m.group(1));
        // Joining expected and captured fields with | compares all four in one assertion.
        assertEquals(host.call("getSelectedCertificate") + "|" + thumbprint(alice) + "|nonce-1|alice", m.group(2) + "|" + m.group(3) + "|" + m.group(4) + "|" + m.group(5));
    }

    @Test
    public void enrolmentKeepsTheIssuedCertificateWhichListsAndSignsAfterARestart() throws Exception {
        open("Enroll=true");
        // The text "" matches any list, so null means no list shows in enrolment mode.
        assertNull(lookup(JList.class, ""));
        // localGenerateCSR answers {'alias':'Base64'}: group 1 is the new key's alias and group 2
        // the encoded request.
        Matcher csr = Pattern.compile("\\{'(.*)':'(.*)'\\}").matcher(applet.localGenerateCSR("CN=Bob, O=Example", 1024));
        assertTrue(csr.matches());
        assertTrue(store().isKeyEntry(csr.group(1))); // the request's key is kept in the store file
        File request = home.newFile("bob.csr");
        // The decoded request goes to a file for keytool to sign.
        Files.write(request.toPath(), Base64.getDecoder().decode(csr.group(2)));
        String ca = new File(home.getRoot(), "ca.p12").getPath();
        File issued = new File(home.getRoot(), "bob.pem");
        // A separate pkcs12 CA store with its own password issues the certificate, in PEM form
        // because of -rfc.
        keytool("-genkeypair", "-alias", "ca", "-dname", "CN=Example CA", "-keyalg", "RSA", "-keysize", "1024", "-storetype", "pkcs12", "-keystore", ca, "-storepass", "changeit");
        keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", ca, "-storepass", "changeit", "-infile", request.getPath(), "-outfile", issued.getPath());
        applet.installCertificate(csr.group(1), new String(Files.readAllBytes(issued.toPath()), "US-ASCII"));
        // Closing and reopening restarts the applet, so the certificate must come back from the
        // store file.
        close();

        X509Certificate bob = (X509Certificate) store().getCertificate(csr.group(1));
        assertEquals("CN=Example CA", bob.getIssuerX500Principal().getName());
        // The issued certificate's fingerprint and alias make it the selected entry in the new
        // list.
        open("Fingerprints=" + thumbprint(bob), "Alias=" + csr.group(1));
        assertTrue(list(1).getSelectedValue().startsWith("CN=Bob,O=Example"));
        assertSigned(bob, "hello", host.call("sign hello"));
    }
}
