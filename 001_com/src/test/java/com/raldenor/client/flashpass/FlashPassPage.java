/*
 * Opens FlashPassApplet in an AppletHost whose page properties point it at a started DasServer,
 * then plays the user by finding showing Swing components and sending them mouse and key events.
 * Device and trusted-domain state live in files named by environment variables and shared by all
 * tests. Since click and type only queue events, callers follow them with await or find, which
 * poll until the page call or component appears.
 */
package com.raldenor.client.flashpass;

import browser.AppletHost;
import das.DasServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** FlashPassApplet on a page of the browser stand-in, talking to the DAS stand-in; plays the user. */
final class FlashPassPage {

    /**
     * new File(null) throws NullPointerException, so loading this class fails unless both
     * environment variables are set.
     */
    static final File DEVICES = new File(System.getenv("FLASHPASS_DEVICES"));
    static final File TRUSTED = new File(System.getenv("FLASHPASS_TRUSTED"));

    final DasServer das;
    final AppletHost host;
    final FlashPassApplet applet = new FlashPassApplet();

    FlashPassPage(DasServer das, String... params) throws Exception {
        this.das = das;
        Properties page = new Properties();
        // The port das.start(0) returns goes into the ConnectionServer URL, so the server is
        // running before the applet starts.
        page.setProperty("ConnectionServer", "http://127.0.0.1:" + das.start(0) + "/das");
        page.setProperty("AppID", "portal");
        page.setProperty("UserID", "alice");
        page.setProperty("LoginName", "alice");
        page.setProperty("sessionID", "S-1001");
        page.setProperty("location.hostname", "portal.example.test");
        for (String param : params) {
            // Each extra param splits on '=' and overrides any default of the same name; for
            // "a=b=c" the value is just "b", and a param with no '=' throws
            // ArrayIndexOutOfBoundsException.
            page.setProperty(param.split("=")[0], param.split("=")[1]);
        }
        host = new AppletHost(applet, page, new File("target").toURI().toURL());
        host.open();
    }

    static void devices(String... lines) throws Exception {
        // Each argument becomes one line of the device file, replacing its contents; no arguments
        // leave it empty.
        Files.write(DEVICES.toPath(), Arrays.asList(lines));
    }

    void close() {
        host.close();
        das.stop();
    }

    String await(String call) throws InterruptedException {
        // Waits up to ten seconds and returns the recorded call that matched; the error lists the
        // calls made so far.
        String made = host.awaitCall(call, 10000);
        if (made == null) {
            throw new AssertionError("the page was not called: " + call + " in " + host.getCalls());
        }
        return made;
    }

    /** Waits for a showing component of the type whose text holds text, in any window. */
    <T extends Component> T find(Class<T> type, String text) throws InterruptedException {
        // Retries 200 times at 50 ms, about ten seconds, scanning windows from the end of the
        // array and skipping hidden ones.
        for (int i = 0; i < 200; i++) {
            Window[] windows = Window.getWindows();
            for (int w = windows.length - 1; w >= 0; w--) {
                Window window = windows[w];
                T found = window.isShowing() ? search(window, type, text) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " with " + text);
    }

    private static <T extends Component> T search(Component c, Class<T> type, String text) {
        // Only buttons and labels have text; other components match only when text is null, and a
        // null label text reads as "null".
        String shown = c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText() : "";
        // The search is depth-first and returns the first showing match in child order.
        if (type.isInstance(c) && c.isShowing() && (text == null || String.valueOf(shown).contains(text))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = search(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A mouse click on the button with that text, as a user makes it. */
    void click(String text) throws InterruptedException {
        click(find(AbstractButton.class, text));
    }

    /** A mouse click on the link (a label's box) with that text. */
    void clickLink(String text) throws InterruptedException {
        click(find(JLabel.class, text).getParent());
    }

    private static void click(final Component target) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Pressed, released and clicked go in that order at point (2, 2) with button 1,
                // only the press carrying the button-down modifier; invokeLater means click
                // returns before they are handled.
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(),
                            id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 2, 2, 1, false,
                            MouseEvent.BUTTON1));
                }
            }
        });
    }

    /** Types text into the showing text field (the password field of a dialog first) and presses Enter. */
    void type(final String text) throws InterruptedException {
        // The field is found on the calling thread; setting the text and the Enter key events are
        // then queued on the event thread.
        final JTextField field = find(JTextField.class, null);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                field.setText(text);
                for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
                    field.dispatchEvent(new KeyEvent(field, id, System.currentTimeMillis(), 0,
                            KeyEvent.VK_ENTER, '\n'));
                }
            }
        });
    }
}
