/*
 * Registers a device when the page sets RequireStaticPass and the server policy has autoActivate
 * on: a wrong static password shows an error, a retry through Register with the right one
 * succeeds, and logon follows with no activation step.
 */
package com.raldenor.client.flashpass;

import das.DasServer;

import java.util.Properties;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Registration where the page requires the static password and the policy auto-activates. */
public class FlashPassStaticPassTest {

    private FlashPassPage page;

    @Before
    public void open() throws Exception {
        FlashPassPage.devices("USB-0001=Kingston DataTraveler");
        Properties data = DasServer.defaults();
        // With autoActivate true the registered device needs no activation, so Logon right after
        // registration reaches onFlashPassLoggedOn.
        data.setProperty("policy.FlashPass.autoActivate", "true");
        page = new FlashPassPage(new DasServer(data), "deviceListOnly=false", "RequireStaticPass=true");
        page.await("onFlashPassModeChanged(LOGIN)");
    }

    @After
    public void close() {
        page.close();
    }

    @Test
    public void registersBehindTheStaticPasswordAndLogsOnAtOnce() throws Exception {
        page.click("Logon");
        page.click("Yes");
        page.await("onFlashPassModeChanged(REGISTER)");
        page.type("my stick");
        page.find(JLabel.class, "static password");
        page.type("wrong");
        page.find(JLabel.class, "The login name or password is incorrect.");
        page.click("OK");

        // After the error is dismissed, Register asks for the static password again.
        page.click("Register");
        page.find(JLabel.class, "static password");
        page.type("secret");
        page.await("onFlashPassRegistered()");
        page.find(JLabel.class, "successfully registered");
        page.click("Logon");
        page.await("onFlashPassLoggedOn(");
    }
}
