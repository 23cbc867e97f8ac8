/*
 * Drives the applet's logon view against the test DasServer: a submit hook that vetoes the logon,
 * a server lost during registration, registration of an unknown device, and activation by SMS code
 * followed by logon. Each test opens a page with deviceListOnly=false and waits for LOGIN mode.
 */
package com.raldenor.client.flashpass;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldenor.client.flashpass.ui.ActivatePanel;
import com.raldenor.client.ui.DasService;
import das.DasServer;

import java.awt.Color;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The logon view: logon, registration and activation against the DAS stand-in. */
public class FlashPassLogonTest {

    private FlashPassPage page;

    @Before
    public void open() throws Exception {
        FlashPassPage.devices("USB-0001=Kingston DataTraveler", "USB-0002=SanDisk Cruzer");
        page = new FlashPassPage(new DasServer(DasServer.defaults()), "deviceListOnly=false");
        page.await("onFlashPassModeChanged(LOGIN)");
    }

    @After
    public void close() {
        page.close();
    }

    /**
     * Logon on a device the server does not know asks whether to register it; Yes switches to
     * REGISTER mode and the typed name submits the registration.
     */
    private void register() throws Exception {
        page.click("Logon");
        page.find(JLabel.class, "not regisgtered");
        page.click("Yes");
        page.await("onFlashPassModeChanged(REGISTER)");
        page.type("my stick");
        page.await("onFlashPassRegistered()");
    }

    @Test
    public void theSubmitHookAnsweringFalseStopsTheLogon() throws Exception {
        page.host.setAnswer("onFlashPassSubmit", "false");
        page.click("Logon");
        // null means the registration prompt was not requested within 1.5 seconds, so the logon
        // went no further.
        assertNull(page.host.awaitCall("onGetFlashPassMsg(MSG-CONFIRM-REGISTER)", 1500));
    }

    @Test
    public void aServerOutOfReachAtRegistrationIsShownAsAnError() throws Exception {
        page.click("Logon");
        page.click("Yes");
        page.await("onFlashPassModeChanged(REGISTER)");
        // The server is stopped only after REGISTER mode shows, so the failure comes from the
        // registration request itself.
        page.das.stop();
        DasService.autoActivate = null; // the policy is asked again, and can't be read
        page.type("my stick");
        assertTrue(page.await("onFlashPassError(").contains("ConnectException"));
    }

    @Test
    public void registersAnUnknownDeviceThenAsksForActivation() throws Exception {
        register();
        page.await("onFlashPassModeChanged(ACTIVATE)");
        page.find(JLabel.class, "successfully registered");
    }

    @Test
    public void activatesAnInactiveDeviceAndLogsOnWithATicket() throws Exception {
        register();
        // Only the page host closes; the same DasServer, which now holds the registered device,
        // backs the new page.
        page.host.close();
        page = new FlashPassPage(page.das, "deviceListOnly=false");
        page.click("Logon");
        page.await("onFlashPassModeChanged(ACTIVATE)");
        // the token id that the activation view and its links send names the page's domain
        assertTrue(page.find(ActivatePanel.class, null).getTokenId().contains(",TCLS=portal.example.test,"));

        page.clickLink("by SMS");
        page.find(JLabel.class, "Activation code has been sent successfully");
        page.click("OK");
        // A wrong code is answered with the error key and red text, and the view stays open for
        // another try.
        page.type("000000");
        page.await("onFlashPassError(E-ACTIVATE-CODE-INCORRECT)");
        assertTrue(page.find(JLabel.class, "The activation code is incorrect.").getForeground().equals(Color.RED));

        page.type(page.das.lastActivationCode());
        page.await("onFlashPassActivated()");
        page.find(JLabel.class, "successfully activated");
        page.click("Logon");
        // The logon callback must carry a single argument made only of word characters.
        assertTrue(page.await("onFlashPassLoggedOn(").matches("onFlashPassLoggedOn\\(\\w+\\)"));
    }
}
