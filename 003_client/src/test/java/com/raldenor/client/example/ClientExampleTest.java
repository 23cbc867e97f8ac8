/*
 * Starts one DasServer on a free port and one example applet against it for the whole class,
 * capturing System.out to read the server's call log. It then checks the applet's secure session,
 * policy, credential check, password login, domain dialog, page hooks and HTTP client. A
 * background thread, started just before the call that opens a dialog, answers each dialog the
 * applet shows. Tests share the applet, the session and the page-call record, so
 * pageHooksRunAroundTheWrappedLogin counts only the calls made after it starts.
 */
package com.raldenor.client.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import browser.AppletHost;
import com.raldenor.client.transports.XmlRpcTransport;
import com.raldenor.client.ui.ClientDialog;
import das.DasServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the client classes do, as the example applet joins them, on its page against the DAS stand-in. */
public class ClientExampleTest {

    /**
     * Holds everything printed while the class runs, including the server's call log.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real stdout, restored at the end and used by the answering thread to print errors.
     */
    private static final PrintStream stdout = System.out;
    private static DasServer das;
    private static AppletHost host;
    private static ClientExampleApplet applet;
    /**
     * volatile because these are written by the answering thread and read by the test thread.
     */
    private static volatile String shown;
    private static volatile List<String> callsShown;

    @BeforeClass
    public static void open() throws Exception {
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true)); // the DAS prints each call it runs
        Properties data = DasServer.defaults();
        // Sets the FlashPass policy's autoActivate, which policy() must report as true.
        data.setProperty("policy.FlashPass.autoActivate", "true");
        das = new DasServer(data);
        Properties page = AppletHost.load(new File("example-client.properties"));
        // start(0) binds a free port and returns it, so the page's ConnectionServer points at this
        // server.
        page.setProperty("ConnectionServer", "http://127.0.0.1:" + das.start(0) + "/das");
        applet = new ClientExampleApplet();
        host = new AppletHost(applet, page, new File("target").toURI().toURL());
        host.open();
    }

    @AfterClass
    public static void close() {
        // The applet is closed before its server stops, and stdout is restored last.
        host.close();
        das.stop();
        System.setOut(stdout);
    }

    @Test
    public void secureSessionCarriesPolicyAndCredentialCheck() throws Exception {
        assertEquals("FlashPass policy: autoActivate=true, includeDeviceInfo=false", applet.policy());
        // The credential string must begin with this fixed prefix; what follows ticket= is not
        // checked.
        assertTrue(applet.checkCredential().startsWith("token registered; credential verified: "
                + "[AID=portal,UID=alice,MTD=FlashPass,TCLS=portal.example.test,TDID=example-device, {ticket="));
        String calls = out.toString();
        // The key exchange call runs in plain text, while later calls of the same session are
        // RC4-encrypted.
        assertTrue(calls, calls.contains("dcs.kxb [session 1, plain] -> OK")
                && calls.contains("das.getPolicy [session 1, RC4] -> OK")
                && calls.contains("das.verifyCredential2 [session 1, RC4] -> OK"));
        // the session key comes from a 2048-bit exchange
        Field key = XmlRpcTransport.class.getDeclaredField("_key");
        // Reads the private session key of the applet's transport by reflection.
        key.setAccessible(true);
        // 2048 bits are 256 bytes, so a length above 250 rules out a key from a much shorter
        // exchange.
        assertTrue(((byte[]) key.get(applet.getTransport())).length > 250);
    }

    @Test
    public void staticPasswordIsCheckedByTheServer() throws Exception {
        // answer starts before login so its thread is already waiting when login opens the
        // password dialog.
        answer("secret", "OK");
        assertEquals("password accepted", applet.login());
        answer("wrong", "OK");
        assertEquals("password refused: E-STATICPASS-INCORRECT", applet.login());
        // A timeout of 0 checks once without waiting, so onLoginError must already have been
        // called when login returned.
        assertNotNull(host.awaitCall("onLoginError(E-STATICPASS-INCORRECT)", 0));
    }

    @Test
    public void trustedDomainDialogShowsTheDomainAndGivesTheAnswer() throws Exception {
        // With text null nothing is typed, and shown records what the field held, here the domain.
        answer(null, "Yes");
        assertEquals("portal.example.test trusted", applet.trustedDomain());
        assertEquals("portal.example.test", shown);
    }

    @Test
    public void pageHooksRunAroundTheWrappedLogin() throws Exception {
        // Calls from earlier tests remain in the host, so only those after this index count.
        int before = host.getCalls().size();
        answer("secret", "OK");
        applet.login();
        // callsShown is taken when the dialog shows, so confirmLogin and beforeLogin must come
        // before the dialog, with nothing else between.
        assertEquals(Arrays.asList("confirmLogin(alice)", "beforeLogin(alice)"), callsShown.subList(before, callsShown.size()));
        List<String> calls = host.getCalls();
        // afterLogin must be the last page call, after the dialog closed.
        assertEquals("afterLogin(alice)", calls.get(calls.size() - 1));
    }

    @Test
    public void httpClientTalksToTheServer() throws Exception {
        assertEquals("das.getErrorMessage by HttpClient: [OK, The login name or password is incorrect.]", applet.httpClient());
    }

    /** Answers the next dialog as the user does: types text into its field (else reads it) and clicks a button. */
    private static void answer(String text, String button) {
        // Polls every 50 ms for a showing ClientDialog, answers the first one it finds and ends.
        new Thread(() -> {
            try {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof ClientDialog && w.isShowing()) {
                            callsShown = host.getCalls();
                            // Takes the first text field and the button whose text equals button
                            // exactly.
                            JTextField field = find(w, JTextField.class, null);
                            AbstractButton b = find(w, AbstractButton.class, button);
                            // The field change and the click run on the event thread; it
                            // dispatches a MOUSE_CLICKED event rather than calling doClick.
                            SwingUtilities.invokeAndWait(() -> {
                                if (text != null) field.setText(text);
                                shown = field.getText();
                                b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
                            });
                            return;
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                // System.out is captured, so errors go to the saved stdout.
                e.printStackTrace(stdout);
            }
        }).start();
    }

    private static <T> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            // text is compared through AbstractButton, so a non-null text suits only button types;
            // null matches the first component of the type, searched depth-first.
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return type.cast(k);
            T found = k instanceof Container ? find((Container) k, type, text) : null;
            if (found != null) return found;
        }
        return null;
    }
}
