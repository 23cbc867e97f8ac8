/*
 * Hosts the applet on an AppletHost page against an in-process DasServer, so subclasses can drive
 * it both as the user and as the page. open() starts the DAS, points ConnectionServer at the port
 * it reports and opens the page, and close() stops both after each test. find and click work on
 * Swing windows, await reads the host's recorded page calls in order through the seen index, and
 * assertShown polls the applet's two panes. Each wait polls every 50 ms for up to 10 seconds.
 */
package com.raldenor.client.devicepass;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import browser.AppletHost;
import das.DasServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;

/** The applet on a page of the browser stand-in, against an in-process DAS stand-in. */
abstract class AppletHarness {

    /**
     * Path in the deployment.user.cachedir folder where tests plant the native library and check
     * for it.
     */
    static final File LIBRARY = new File(System.getProperty("deployment.user.cachedir"), "libdevicepass_native_linux64.so");
    /**
     * The trusted-domain file named by the DEVICEPASS_TRUSTED environment variable; when the
     * variable is unset, new File(null) throws and the class fails to initialise.
     */
    static final File TRUSTED = new File(System.getenv("DEVICEPASS_TRUSTED"));

    DasServer das;
    DevicePassApplet applet;
    AppletHost host;
    /**
     * Index in host.getCalls() just past the last call await matched, so no call is matched twice.
     */
    private int seen;

    @BeforeClass
    public static void cacheFolder() {
        LIBRARY.getParentFile().mkdirs();
    }

    /** Starts the DAS with data, then the applet with the page's parameters ("name=value"). */
    void open(Properties data, String... params) throws Exception {
        das = new DasServer(data);
        Properties page = new Properties();
        page.setProperty("ConnectionServer", "http://127.0.0.1:" + das.start(0) + "/das");
        page.setProperty("AppID", "portal");
        page.setProperty("UserID", "alice");
        page.setProperty("LoginName", "alice");
        page.setProperty("sessionID", "S-1");
        page.setProperty("location.hostname", "portal.example.test");
        // Each param splits at its first '=', so "a=b=c" sets a to "b=c". A param without '='
        // throws, and a name given again overrides the defaults above.
        for (String param : params) {
            page.setProperty(param.split("=")[0], param.split("=", 2)[1]);
        }
        applet = new DevicePassApplet();
        host = new AppletHost(applet, page, new File("target").toURI().toURL());
        host.open();
    }

    @After
    public void close() {
        // Tests that closed or disposed the applet themselves set host or das to null, so they are
        // not closed a second time here.
        if (host != null) {
            host.close();
        }
        if (das != null) {
            das.stop();
        }
    }

    /** The next page call, after those awaited so far, that starts with prefix. */
    String await(String prefix) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<String> calls = host.getCalls();
            // Non-matching calls before the match are skipped as well, so await("B") after
            // await("A") fails when B was called before A.
            for (int i = seen; i < calls.size(); i++) {
                if (calls.get(i).startsWith(prefix)) {
                    seen = i + 1;
                    return calls.get(i);
                }
            }
        }
        fail("no page call " + prefix + " in " + host.getCalls());
        return null;
    }

    /** A showing component of that type whose text holds text. */
    <T extends Component> T find(Class<T> type, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Window window : Window.getWindows()) {
                T found = window.isShowing() ? find(window, type, text) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        fail("no " + type.getSimpleName() + " " + text);
        return null;
    }

    private static <T extends Component> T find(Component c, Class<T> type, String text) {
        // With text "" any showing component of the type matches, since contains("") is true, so
        // find(JTextField.class, "") takes the first one in depth-first order.
        if (type.isInstance(c) && c.isShowing() && text(c).contains(text)) {
            return type.cast(c);
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = find(child, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Gives the text of a button or label, or else the concatenation of its descendants' texts in
     * child order. A panel holding label "A" and button "B" gives "AB"; a text field with no
     * children gives "".
     */
    static String text(Component c) {
        if (c instanceof AbstractButton || c instanceof JLabel) {
            return c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText();
        }
        StringBuilder text = new StringBuilder();
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            text.append(text(child));
        }
        return text.toString();
    }

    /** Clicks as the user does, later on the event thread (a modal dialog may open). */
    static void click(final Component c) {
        // invokeLater returns at once, so a modal dialog opened by the click blocks the event
        // thread but not the test, which can then find the dialog's buttons.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Components with no action listener get a MOUSE_CLICKED at (1, 1) with click
                // count 1 instead.
                if (c instanceof AbstractButton && ((AbstractButton) c).getActionListeners().length > 0) {
                    ((AbstractButton) c).doClick();
                } else {
                    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
                }
            }
        });
    }

    String errors() {
        return text(applet.getContentPane().getComponent(0));
    }

    /** Waits until the red error pane (0) or the green message pane (1) holds text. */
    void assertShown(int pane, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (text(applet.getContentPane().getComponent(pane)).contains(text)) {
                return;
            }
        }
        // Always fails, with the pane's current text as the message.
        assertTrue(text(applet.getContentPane().getComponent(pane)), false);
    }

    /** This computer's credential as the page acquires it, with fingerprint when not null. */
    String credential(String fingerprint) throws Exception {
        String credential = (String) host.call("acquireCredential 0 false true");
        // Replaces the fingerprint element's content, so <fingerprint>x</fingerprint> becomes
        // <fingerprint>fingerprint-before</fingerprint>. The result is a credential that differs
        // from the one the applet acquires.
        return fingerprint == null ? credential
                : credential.replaceAll("<fingerprint>.*</fingerprint>", "<fingerprint>" + fingerprint + "</fingerprint>");
    }
}
