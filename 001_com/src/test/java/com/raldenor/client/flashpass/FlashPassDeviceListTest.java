/*
 * Drives the applet's default device-list view through FlashPassPage and the test DasServer,
 * checking start-up messages and styling, the list box, credentials, the trusted-domain store and
 * message lookup. Each test starts from open, which writes a two-device file, opens the page with
 * the second device preselected and waits for initialization; close shuts page and server.
 */
package com.raldenor.client.flashpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldenor.client.xmlrpc.XmlRpcTransport;
import das.DasServer;

import java.awt.Color;
import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The default view: the device list box and the page's calls on it. */
public class FlashPassDeviceListTest {

    private FlashPassPage page;

    @Before
    public void open() throws Exception {
        // The device file is written before the page opens so that the applet's first listing
        // holds these two.
        FlashPassPage.devices("USB-0001=Kingston DataTraveler", "USB-0002=SanDisk Cruzer");
        // deviceIndex=1 preselects the second device, USB-0002; the colour and font size are
        // checked in the first test.
        page = new FlashPassPage(new DasServer(DasServer.defaults()),
                "deviceIndex=1", "BackgroundColor=#FFEECC", "FontSize=15");
        page.await("onFlashPassModeChanged(DEVICELIST)");
        // Polls up to 100 times at 50 ms, about five seconds, and goes on even if the applet never
        // reports itself initialized.
        for (int i = 0; i < 100 && !(Boolean) page.host.call("isInitialized"); i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void close() {
        page.close();
    }

    @Test
    public void startsASecureSessionWithThePageStyle() throws Exception {
        // The first two calls the applet makes on the page are the start and end of initialization
        // messages, in that order.
        assertEquals("[onGetFlashPassMsg(MSG-INIT-START), onGetFlashPassMsg(MSG-INIT-END)]",
                page.host.getCalls().subList(0, 2).toString());
        assertEquals("Initializing FlashPass applet, please wait...", Messages.getMessage("MSG-INIT-START"));
        // a key the catalog lacks comes from the server, over the RC4 session the key exchange set up
        assertEquals("The activation code is incorrect.", Messages.getMessage("E-ACTIVATE-CODE-INCORRECT"));
        assertEquals(new Color(0xFF, 0xEE, 0xCC), page.applet.getContentPane().getBackground());
        assertEquals(15, UIManager.getFont("Button.font").getSize());
        // the session key comes from a 2048-bit exchange
        Field key = XmlRpcTransport.class.getDeclaredField("rc4Key");
        key.setAccessible(true);
        assertTrue(((byte[]) key.get(page.applet.getTransport())).length > 250);
    }

    @Test
    public void listsTheDevicesAndTellsThePageOfAChoice() throws Exception {
        assertEquals(2, page.host.call("getDeviceCount"));
        assertEquals(1, page.host.call("getSelectedIndex"));
        // The preselection from deviceIndex does not count as a user choice, so no selection
        // callback has been made yet.
        assertFalse(page.host.getCalls().toString().contains("onFlashPassDeviceSelected"));

        FlashPassPage.devices("USB-0001=Kingston DataTraveler", "USB-0002=SanDisk Cruzer", "USB-0003=Verbatim");
        page.click("Refresh");
        final JComboBox combo = page.find(JComboBox.class, null);
        // The click is only queued on the event thread, so the test waits until the list box shows
        // the third device.
        for (int i = 0; i < 100 && combo.getItemCount() < 3; i++) {
            Thread.sleep(50);
        }
        // invokeAndWait makes the selection on the event dispatch thread and returns only after it
        // is made.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                combo.setSelectedIndex(2);
            }
        });
        // The callback reports three devices, the chosen index 2 and that device's id.
        page.await("onFlashPassDeviceSelected(3, 2, USB-0003)");

        // all devices removed: Refresh empties the list, and there is no credential to give
        FlashPassPage.devices();
        page.click("Refresh");
        for (int i = 0; i < 100 && combo.getItemCount() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, page.host.call("getDeviceCount"));
        assertNull(page.host.call("getCredential 0 false"));
    }

    @Test
    public void givesTheCredentialOfTheSelectedDevice() throws Exception {
        // getCredential 0 gives the selected device's credential with the page's sessionID; with
        // 1, as checked below, the session element is empty.
        String credential = (String) page.host.call("getCredential 0 false");
        assertTrue(credential, credential.contains("<method>FlashPass</method>"));
        assertTrue(credential, credential.contains("<deviceId>USB-0002</deviceId><domain>portal.example.test</domain>"
                + "<session>S-1001</session>"));
        credential = (String) page.host.call("getCredential 1 false");
        assertTrue(credential, credential.contains("<session></session>"));
    }

    @Test
    public void trustsThePageDomainOnRequest() throws Exception {
        // The trusted-domain file is deleted first so a domain trusted in an earlier run does not
        // count.
        Files.deleteIfExists(FlashPassPage.TRUSTED.toPath());
        assertEquals(false, page.host.call("isTrustedDomain"));
        page.host.call("addTrustedDomain");
        assertEquals(true, page.host.call("isTrustedDomain"));
    }

    @Test
    public void theTextOfThePageWinsOverTheCatalog() throws Exception {
        page.host.setAnswer("onGetFlashPassMsg", "Bitte warten");
        assertEquals("Bitte warten", Messages.getMessage("MSG-INIT-END"));
    }
}
