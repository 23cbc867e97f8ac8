/*
 * Drives the applet under a DAS policy that auto-activates and includes device information, with a
 * page that requires the static password. Registration then ends in LOGIN with no ACTIVATE step,
 * and a changed fingerprint opens AUTOACTIVATE_UPDATE. Each of these steps needs "secret", the
 * password these tests have accepted.
 */
package com.raldenor.client.devicepass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldenor.client.ui.ActionButton;
import com.raldenor.client.ui.AuthPolicy;
import das.DasServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPasswordField;

import org.junit.Test;

/** DevicePass under a policy that auto-activates and includes device information, with static passwords. */
public class DevicePassAutoActivateTest extends AppletHarness {

    void openAutoActivating() throws Exception {
        Properties data = DasServer.defaults();
        // Policy keys that the DasServer reads from its data.
        data.setProperty("policy.DevicePass.autoActivate", "true");
        data.setProperty("policy.DevicePass.includeDeviceInfo", "true");
        open(data, "RequireStaticPass=true");
    }

    void staticPassword(String password) throws Exception {
        // Fills the first showing password field and confirms the dialog.
        find(JPasswordField.class, "").setText(password);
        click(find(JButton.class, "OK"));
    }

    @Test
    public void registrationAsksToTrustTheDomainAndTheStaticPassword() throws Exception {
        // Deleting the trusted file makes the applet ask whether to trust the domain.
        TRUSTED.delete();
        openAutoActivating();
        click(find(ActionButton.class, "Logon"));
        click(find(JButton.class, "Yes"));
        await("onDevicePassModeChanged(REGISTER)");
        ActionButton register = find(ActionButton.class, "Register");
        // Answering Yes wrote the page's location.hostname into the trusted file.
        assertTrue(Files.readString(TRUSTED.toPath()).contains("portal.example.test"));
        click(register);
        staticPassword("wrong");
        await("onGetDevicePassMsg(E-STATICPASS-INCORRECT)");
        // OK closes the E-STATICPASS-INCORRECT message, and Register must then be clicked again.
        click(find(JButton.class, "OK"));
        click(find(ActionButton.class, "Register"));
        staticPassword("secret");
        await("onDevicePassRegistered()");
        await("onDevicePassModeChanged(LOGIN)");
        assertShown(1, "This computer is successfully registered.");
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassLoggedOn(");
        // No ACTIVATE mode appeared, since the policy activates the token on registration.
        assertFalse(host.getCalls().toString().contains("ACTIVATE)"));
    }

    @Test
    public void changedFingerprintIsUpdatedWithTheUpdateButton() throws Exception {
        openAutoActivating();
        // The domain is trusted up front, so no trust dialog appears.
        host.call("addTrustedDomain");
        host.call("register " + credential("fingerprint-before"));
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassModeChanged(AUTOACTIVATE_UPDATE)");
        assertShown(0, "The fingerprint of this computer has changed.");
        click(find(ActionButton.class, "Update"));
        staticPassword("secret");
        await("onDevicePassUpdated()");
        await("onDevicePassModeChanged(LOGIN)");
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassLoggedOn(");
    }

    @Test
    public void updateFailingOnAServerOutOfReachCanBeTriedAgain() throws Exception {
        Properties data = DasServer.defaults();
        data.setProperty("policy.DevicePass.autoActivate", "true");
        // Only autoActivate is set, and the page does not require the static password.
        open(data);
        host.call("addTrustedDomain");
        host.call("register " + credential("fingerprint-before"));
        click(find(ActionButton.class, "Logon"));
        await("onDevicePassModeChanged(AUTOACTIVATE_UPDATE)");
        ActionButton update = find(ActionButton.class, "Update");
        das.stop();
        das = null;
        // The static autoActivate field is private, so reflection is used to clear it.
        Field policy = AuthPolicy.class.getDeclaredField("autoActivate");
        policy.setAccessible(true);
        policy.set(null, null); // the policy is asked again, and can't be read
        click(update);
        assertTrue(await("onGetDevicePassError(").contains("ConnectException"));
        // The failed update leaves the button enabled for another try.
        assertTrue(update.isEnabled());
    }
}
