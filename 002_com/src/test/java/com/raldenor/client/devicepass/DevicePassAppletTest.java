/*
 * Drives the applet under the default DAS policy, where a registered token must be activated with
 * a code before logon. The tests cover start-up handling of the cached native library and the
 * logon view's walk through the REGISTER, ACTIVATE, UPDATE and LOGIN modes. They also cover the
 * silent page API, which returns values and error codes instead of switching views, where messages
 * come from, and a DAS that cannot be reached. Setup steps often use host.call rather than the UI
 * to reach the state under test. LIBRARY and TRUSTED persist on disk between tests, so tests that
 * depend on them set them first.
 */
package com.raldenor.client.devicepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldenor.client.ClientUtils;
import com.raldenor.client.ui.ActionButton;
import com.raldenor.client.ui.MessagePane;
import das.DasServer;

import java.awt.Color;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** What DevicePass does under the default policy: tokens are activated with a code. */
public class DevicePassAppletTest extends AppletHarness {

    /**
     * Hex MD5 of the data, compared with the text of the packaged .md5 resource.
     */
    static String md5(byte[] data) throws Exception {
        return ClientUtils.toHex(MessageDigest.getInstance("MD5").digest(data));
    }

    /**
     * Reads from the test classpath root; for a missing resource getResourceAsStream returns null
     * and the read throws.
     */
    static byte[] resource(String name) throws Exception {
        return AppletHarness.class.getResourceAsStream("/" + name).readAllBytes();
    }

    @Test
    public void startUpKeepsTheCachedLibraryLoadsItAndKeysTheSession() throws Exception {
        Files.write(LIBRARY.toPath(), resource("libdevicepass_native_linux64.so"));
        // A fixed modification time lets the later check prove that the applet kept this file
        // rather than writing it again.
        LIBRARY.setLastModified(1000000000L);
        open(DasServer.defaults(), "Silent=true");
        await("onGetDevicePassMsg(MSG-INIT-START)");
        await("onGetDevicePassMsg(MSG-INIT-END)");
        assertEquals(1000000000L, LIBRARY.lastModified());
        assertTrue(credential(null).contains("<deviceId>test-device</deviceId>"));
        // the session key comes from a 2048-bit exchange
        assertTrue(applet.getTransport().rc4Key.length > 250);
        // The default policy does not auto-activate.
        assertEquals(false, host.call("isAutoActive"));
    }

    @Test
    public void startUpWritesAgainACachedLibraryThatDiffers() throws Exception {
        // These contents differ from the packaged library, so the applet has to replace them.
        Files.write(LIBRARY.toPath(), "stale".getBytes());
        open(DasServer.defaults(), "Silent=true");
        assertEquals(new String(resource("libdevicepass_native_linux64.so.md5")), md5(Files.readAllBytes(LIBRARY.toPath())));
    }

    @Test
    public void startUpOnAnUnsupportedOsSaysSo() throws Exception {
        // Measures a label while os.name still holds the real value, so font setup is not done
        // under the changed name.
        new JLabel("fonts set up").getPreferredSize();
        // Deleted first, so the check below shows that the applet wrote nothing on an unsupported
        // OS.
        LIBRARY.delete();
        String os = System.getProperty("os.name");
        System.setProperty("os.name", "Plan 9");
        try {
            open(DasServer.defaults(), "Silent=true");
        } finally {
            // Restored even when open throws, so later tests see the real OS name.
            System.setProperty("os.name", os);
        }
        assertShown(0, "Unsupported operating system");
        assertFalse(LIBRARY.exists());
        // The applet's window is disposed here and host is cleared, so close() after the test
        // skips the host.
        SwingUtilities.getWindowAncestor(applet).dispose();
        host = null;
    }

    @Test
    public void logonViewLogsOnWithTheServersTicket() throws Exception {
        open(DasServer.defaults());
        String credential = credential(null);
        // Registers, sends the code and activates through the page API, using the code the DAS
        // recorded, to reach a ready token.
        host.call("register " + credential);
        host.call("sendActivationCode SMS");
        host.call("activate " + das.lastActivationCode() + " " + credential);
        await("onGetDevicePassMsg(MSG-DP-CREATE)");
        assertShown(1, "DevicePass is ready");
        click(find(ActionButton.class, "Logon"));
        // The logon ticket is 32 lowercase hex characters.
        assertTrue(await("onDevicePassLoggedOn(").matches("onDevicePassLoggedOn\\([0-9a-f]{32}\\)"));
    }

    @Test
    public void logonStopsWhenThePageRefusesTheSubmit() throws Exception {
        // The page answers false to onDevicePassSubmit.
        open(DasServer.defaults(), "page.onDevicePassSubmit=false");
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassSubmit()");
        // Gives the applet half a second to go on, had it ignored the refusal, before checking
        // that no REGISTER mode appeared.
        Thread.sleep(500);
        assertFalse(host.getCalls().toString().contains("REGISTER"));
    }

    @Test
    public void unknownComputerRegistersThenAsksTheActivationCode() throws Exception {
        open(DasServer.defaults());
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassModeChanged(REGISTER)");
        assertShown(0, "This computer is not registered.");
        // The empty text matches the first showing text field.
        find(JTextField.class, "").setText("office");
        click(find(ActionButton.class, "Register"));
        await("onDevicePassRegistered()");
        await("onDevicePassModeChanged(ACTIVATE)");
        assertShown(1, "This computer is successfully registered.");
    }

    @Test
    public void inactiveComputerIsActivatedWithTheCodeSentBySms() throws Exception {
        open(DasServer.defaults());
        host.call("register " + credential(null));
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassModeChanged(ACTIVATE)");
        // Clicks the "by SMS" choice and then OK; the code typed next is the one the DAS sent
        // last.
        click(find(MessagePane.class, "by SMS"));
        click(find(JButton.class, "OK"));
        find(JTextField.class, "").setText(das.lastActivationCode());
        click(find(ActionButton.class, "Activate"));
        await("onDevicePassActivated()");
        await("onDevicePassModeChanged(LOGIN)");
        assertShown(1, "This computer is successfully activated.");
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassLoggedOn(");
    }

    @Test
    public void changedFingerprintIsUpdatedWithTheCodeSentByEmail() throws Exception {
        open(DasServer.defaults());
        // Registered and activated with a fingerprint other than the one the applet reads, so
        // logon finds it changed and opens UPDATE.
        String before = credential("fingerprint-before");
        host.call("register " + before);
        host.call("sendActivationCode SMS");
        host.call("activate " + das.lastActivationCode() + " " + before);
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassModeChanged(UPDATE)");
        assertShown(0, "The fingerprint of this computer has changed.");
        click(find(MessagePane.class, "by Email"));
        click(find(JButton.class, "OK"));
        find(JTextField.class, "").setText(das.lastActivationCode());
        click(find(ActionButton.class, "Activate"));
        await("onDevicePassUpdated()");
        await("onDevicePassModeChanged(LOGIN)");
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassLoggedOn(");
    }

    @Test
    public void silentPageRegistersActivatesLogsOnAndUpdates() throws Exception {
        // Without the trusted file, the domain starts out untrusted.
        TRUSTED.delete();
        open(DasServer.defaults(), "Silent=true");
        assertEquals(false, host.call("isTrustedDomain"));
        host.call("addTrustedDomain");
        assertEquals(true, host.call("isTrustedDomain"));
        String credential = credential(null);
        // In silent mode a failure returns null and leaves its code and message for
        // getLastErrorCode and getLastErrorMessage.
        assertNull(host.call("login " + credential));
        assertEquals("E-TOKEN-NOT-FOUND", host.call("getLastErrorCode"));
        assertEquals("This device is not registered.", host.call("getLastErrorMessage"));
        assertEquals("00000001", host.call("register " + credential));
        assertEquals(false, host.call("isAutoActive"));
        assertEquals(true, host.call("sendActivationCode SMS"));
        assertEquals(true, host.call("activate " + das.lastActivationCode() + " " + credential));
        assertNotNull(host.call("login " + credential));
        // A credential whose fingerprint no longer matches the registered one; it is refused with
        // E-CREDENTIAL-INCORRECT until update succeeds.
        String changed = credential("fingerprint-after");
        assertNull(host.call("login " + changed));
        assertEquals("E-CREDENTIAL-INCORRECT", host.call("getLastErrorCode"));
        assertEquals(true, host.call("sendActivationCode SMTP"));
        assertEquals(true, host.call("update " + das.lastActivationCode() + " " + changed));
        assertNotNull(host.call("login " + changed));
        // A successful call clears the last error code.
        assertNull(host.call("getLastErrorCode"));
        // No view mode change reaches the page in silent mode.
        assertFalse(host.getCalls().toString().contains("onDevicePassModeChanged"));
    }

    @Test
    public void destroyRemovesTheCachedLibrary() throws Exception {
        open(DasServer.defaults(), "Silent=true");
        assertTrue(LIBRARY.exists());
        // Closing the host destroys the applet, which deletes the library; host is cleared so
        // close() does not close it twice.
        host.close();
        host = null;
        assertFalse(LIBRARY.exists());
    }

    @Test
    public void messagesComeFromThePageThenTheCatalogThenTheServer() throws Exception {
        open(DasServer.defaults());
        host.call("register " + credential(null));
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassModeChanged(ACTIVATE)");
        assertShown(1, "This computer is successfully registered.");
        // A wrong code, so the DAS refuses the activation.
        find(JTextField.class, "").setText("000000");
        click(find(ActionButton.class, "Activate"));
        await("onGetDevicePassError(E-ACTIVATE-CODE-INCORRECT)");
        // Without a page answer the message comes from the catalog and is shown in the red error
        // pane.
        assertEquals("The activation code is incorrect.", errors());
        assertEquals(Color.RED, applet.getContentPane().getComponent(0).getForeground());
        // Once the page answers onGetDevicePassMsg, its text replaces the catalog's.
        host.setAnswer("onGetDevicePassMsg", "Said by the page");
        click(find(ActionButton.class, "Activate"));
        await("onGetDevicePassError(E-ACTIVATE-CODE-INCORRECT)");
        assertEquals("Said by the page", errors());
    }

    @Test
    public void serverOutOfReachIsShownAndTheViewStays() throws Exception {
        open(DasServer.defaults());
        // The button is found while the DAS still runs; das is cleared so close() does not stop it
        // twice.
        ActionButton logon = find(ActionButton.class, "Logon");
        das.stop();
        das = null;
        click(logon);
        assertTrue(await("onGetDevicePassError(").contains("ConnectException"));
        assertShown(0, "ConnectException");
        // The error leaves the logon view in place.
        assertTrue(logon.isShowing());
    }
}
