/*
 * Gives each test a temporary home folder, set as user.home, where the default store lives at
 * .Raldenor/certstore.jks, and starts the applet inside an AppletHost with the given page
 * parameters. Tests create keys there with the JDK's keytool before open(). They then drive the
 * Swing window by polling the showing windows for components by type and text, and check
 * signatures with the certificates' public keys. close() runs after every test, and each open()
 * builds a new applet.
 */
package com.raldenor.client.certauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import browser.AppletHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** The applet on a page of the browser stand-in, with its stores in a home folder of its own. */
abstract class CertAuthHarness {

    /** The default store's password, as the README makes it: sha1hex("changeit"). */
    static final String STOREPASS = String.format("%040x", new BigInteger(1, sha1("changeit".getBytes())));

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so stores never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    /**
     * Bounds each test, since some waits, such as a FutureTask's get, have no limit of their own.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    /**
     * Both are set by open() and replaced on each call.
     */
    CertAuthApplet applet;
    AppletHost host;

    @Before
    public void userHome() {
        // Runs before each test, so the applet and storeFile() both resolve .Raldenor under the
        // temporary folder.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    /** Starts the applet with the page's parameters ("name=value"). */
    void open(String... params) throws Exception {
        Properties page = new Properties();
        // This is set first, so a BrowserUserAgent parameter overrides it.
        page.setProperty("BrowserUserAgent", "Mozilla/5.0 (X11; Linux aarch64)");
        for (String param : params) {
            // Each param needs an '='; the key is the text before the first one and the value is
            // everything after it, so "Alias=a=b" gives Alias the value a=b.
            page.setProperty(param.split("=")[0], param.split("=", 2)[1]);
        }
        applet = new CertAuthApplet();
        // The target folder serves as both the codebase and the document base.
        host = new AppletHost(applet, page, new File("target").toURI().toURL());
        host.open();
    }

    @After
    public void close() {
        // host is null when the test never called open().
        if (host != null) {
            host.close();
        }
    }

    static byte[] sha1(byte[] data) {
        try {
            // Checked exceptions are wrapped so that the static STOREPASS initializer can call
            // this.
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String thumbprint(X509Certificate cert) throws Exception {
        // Gives the lower-case SHA-1 of the DER encoding in 40 hex digits; %040x keeps leading
        // zeros, so a digest starting 0x0a gives "0a" rather than "a", and signum 1 stops a high
        // first byte from reading as negative.
        return String.format("%040x", new BigInteger(1, sha1(cert.getEncoded())));
    }

    static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        // Uses the keytool of the running Java installation.
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit fails the test with the full command as the message.
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
    }

    File storeFile() {
        return new File(home.getRoot(), ".Raldenor/certstore.jks");
    }

    /** Makes a key pair and its self-signed certificate in the local default store. */
    X509Certificate makeKey(String alias) throws Exception {
        // The .Raldenor folder is made first so keytool can write the store there.
        storeFile().getParentFile().mkdirs();
        // Key and store share STOREPASS, so store() and the applet can open both with one
        // password.
        keytool("-genkeypair", "-alias", alias, "-dname", "CN=" + alias + ",O=Example", "-keyalg", "RSA", "-keysize", "1024",
                "-storetype", "pkcs12", "-keystore", storeFile().getPath(), "-storepass", STOREPASS, "-keypass", STOREPASS);
        return (X509Certificate) store().getCertificate(alias);
    }

    KeyStore store() throws Exception {
        // Each call loads the file anew, so it reflects whatever the applet last saved.
        KeyStore ks = KeyStore.getInstance("pkcs12");
        FileInputStream in = new FileInputStream(storeFile());
        ks.load(in, STOREPASS.toCharArray());
        in.close();
        return ks;
    }

    static void assertSigned(X509Certificate cert, String data, Object signature) throws Exception {
        // The applet's signatures must verify as SHA1withRSA over the UTF-8 bytes of data.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initVerify(cert.getPublicKey());
        s.update(data.getBytes("UTF-8"));
        // signature is expected to be a Base64 string.
        assertTrue(s.verify(Base64.getDecoder().decode((String) signature)));
    }

    /** A showing component of that type whose text holds text, waiting up to 10 s; null if none. */
    static <T extends Component> T find(Class<T> type, String text) throws Exception {
        // Polls every 50 ms for up to 10 s; the loop's update step is the sleep.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            T found = lookup(type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends Component> T lookup(Class<T> type, String text) {
        for (Window window : Window.getWindows()) {
            // Only showing windows are searched, so disposed dialogs are skipped.
            T found = window.isShowing() ? lookup(window, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends Component> T lookup(Component c, Class<T> type, String text) {
        // Searches depth-first, the component itself before its children; since every string
        // contains "", the text "" matches the first showing component of the type.
        if (type.isInstance(c) && c.isShowing() && text(c).contains(text)) {
            return type.cast(c);
        }
        // Plain components have no children, so an empty array ends the branch.
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = lookup(child, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(Component c) {
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        } else if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        } else if (c instanceof JList) {
            // A list's text is its entry count, so list(2) finds a list showing two entries.
            return String.valueOf(((JList<?>) c).getModel().getSize());
        }
        // Other components have empty text and match only "".
        return "";
    }

    /** Clicks as the user does, later on the event thread (a modal dialog may open). */
    static void click(Class<? extends AbstractButton> type, String text) throws Exception {
        final AbstractButton button = find(type, text);
        assertNotNull(text, button);
        // Posted with invokeLater rather than invokeAndWait, so a modal dialog opened by the click
        // cannot block the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Types value in the showing field of that type, then presses its dialog's OK. */
    static void enter(Class<? extends JTextComponent> type, String value) throws Exception {
        // The text "" matches the first showing field of the type.
        JTextComponent field = find(type, "");
        assertNotNull(type.getSimpleName(), field);
        // The text is set from the test thread before OK is clicked.
        field.setText(value);
        // OK is looked up only in the field's own window, so another dialog's OK is not pressed.
        final AbstractButton ok = lookup(SwingUtilities.getWindowAncestor(field), AbstractButton.class, "OK");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ok.doClick();
            }
        });
    }

    /** The list, once it holds count certificates. */
    @SuppressWarnings("unchecked")
    static JList<String> list(int count) throws Exception {
        // Waits up to 10 s for the count to appear and fails with a message if it never does.
        JList<String> list = find(JList.class, String.valueOf(count));
        assertNotNull("a list of " + count, list);
        return list;
    }

    /** Runs a page call that opens a modal dialog, in the background. */
    static FutureTask<Object> background(final String line, final AppletHost host) {
        // The call runs on a new thread so the test thread can answer the dialog; get() then
        // returns the result or throws the call's exception wrapped in an ExecutionException.
        FutureTask<Object> task = new FutureTask<Object>(() -> host.call(line));
        new Thread(task).start();
        return task;
    }
}
