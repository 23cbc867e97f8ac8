/*
 * The example of the client classes: an applet built on AppletClient, as an applet of this family
 * would be. init() opens the secure DAS session (key exchange, then RC4 requests); the page calls
 * one public method per step and gets its result: policy, checkCredential, login (the static
 * password dialog, wrapped by AopContainer so that the page's beforeLogin and afterLogin run
 * around it), trustedDomain and httpClient.
 */
package com.raldenor.client.example;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientException;
import com.raldenor.client.ParametersName;
import com.raldenor.client.Util;
import com.raldenor.client.aop.AopContainer;
import com.raldenor.client.aop.JSInterceptor;
import com.raldenor.client.objects.Credential;
import com.raldenor.client.objects.Options;
import com.raldenor.client.objects.Settings;
import com.raldenor.client.transports.HttpClient;
import com.raldenor.client.ui.ClientDialog;
import com.raldenor.client.ui.Component;
import com.raldenor.client.ui.StaticPassDialog;
import com.raldenor.client.ui.TrustedDomainDialog;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import netscape.javascript.JSObject;

import org.apache.xmlrpc.XmlRpcClientRequestProcessor;
import org.apache.xmlrpc.XmlRpcClientResponseProcessor;
import org.apache.xmlrpc.XmlRpcRequest;

public class ClientExampleApplet extends AppletClient {
  private static final long serialVersionUID = 1L;
  /**
   * The one method name used for the policy, the credential and the token.
   */
  private static final String METHOD = "FlashPass";

  public void init() {
    super.init();
    String server = getParameter(ParametersName.ConnectionServer);
    try {
      // A failed session set-up is shown, not thrown, so the applet still loads.
      initClient(server);
      System.out.println(show("secure session: "
          + (getBooleanParameter(ParametersName.Secure, true) ? "keys exchanged with " : "plain with ") + server));
    } catch (ClientException ex) {
      System.out.println(show("secure session: " + ex.getMessage()));
    }
  }

  /** The method's policy on the server. */
  public String policy() throws Exception {
    // Only the first entry of the policy list is read.
    Hashtable<?, ?> policy = (Hashtable<?, ?>) Component.getMethodPolicy(METHOD).get(0);
    return show(METHOD + " policy: autoActivate=" + new Settings((String) policy.get("settings")).getAutoActivate()
        + ", includeDeviceInfo=" + new Options((String) policy.get("options")).includeDeviceInfo());
  }

  /** Registers the example device (once), then has the server check its credential. */
  public String checkCredential() throws Exception {
    Credential cred = new Credential();
    cred.setMethod(METHOD);
    cred.AddCredentialData("deviceId", "example-device");
    cred.AddCredentialData("domain", hostName());
    cred.AddCredentialData("fingerprint", "example-fingerprint");
    Hashtable<String, Object> token = new Hashtable<String, Object>();
    token.put("method", METHOD);
    token.put("credential", cred.getDoc());
    token.put("description", "example device");
    String result = "token registered";
    try {
      Component.createToken(token);
    } catch (ClientException ex) {
      // A failed registration, for instance on a second call, still goes on to verification.
      result = ex.getMessage();
    }
    try {
      // Verified against the page's sessionID parameter.
      return show(result + "; credential verified: " + Component.verifyCredential2(getParameter("sessionID"), cred.getDoc()));
    } catch (ClientException ex) {
      return show(result + "; credential refused: " + ex.getMessage() + " ("
          + ClientException.getMessageFromServer(getTransport(), ex.getMessage()) + ")");
    }
  }

  /** The static password dialog (das.login), with the page's beforeLogin and afterLogin around it. */
  public String login() {
    // Only an explicit false from the page declines; any other answer goes on.
    if (Boolean.FALSE.equals(Util.callBooleanJS("confirmLogin", getLoginName()))) return show("login declined by the page");
    JSInterceptor hooks = new JSInterceptor();
    hooks.setArgs(getLoginName());
    // The wrapper runs the page's beforeLogin and afterLogin around the dialog.
    Callable<?> login = new AopContainer().getBean(Callable.class, new Callable<Integer>() {
      public Integer call() throws Exception {
        return StaticPassDialog.doDialog("Static password of " + getLoginName() + ":", "Login");
      }
    }, hooks);
    try {
      // Anything other than ID_OK counts as cancelled.
      return show(ClientDialog.ID_OK == (Integer) login.call() ? "password accepted" : "login cancelled");
    } catch (Exception ex) {
      // The page hears of the error as well as the user.
      Util.callJSOnError("onLoginError", ex);
      return show("password refused: " + ex.getMessage());
    }
  }

  /** Asks the user whether the page's domain is trusted with this computer's details. */
  public String trustedDomain() {
    String domain = hostName();
    return show(domain + (TrustedDomainDialog.doDialog("Trusted domain", domain) == ClientDialog.ID_OK ? " trusted" : " not trusted"));
  }

  /** A plain XML-RPC call sent by HttpClient; the server's decoded reply. */
  public String httpClient() throws Exception {
    Vector<Object> args = new Vector<Object>();
    args.add("E-STATICPASS-INCORRECT");
    byte[] request = new XmlRpcClientRequestProcessor().encodeRequestBytes(new XmlRpcRequest("das.getErrorMessage", args), "UTF-8");
    // Sent in plain XML-RPC to the connection server, outside the RC4 session.
    byte[] reply = new HttpClient(getParameter(ParametersName.ConnectionServer)).talk(request);
    return show("das.getErrorMessage by HttpClient: " + new XmlRpcClientResponseProcessor().decodeResponse(new ByteArrayInputStream(reply)));
  }

  private String hostName() {
    // Read from the page's window through JavaScript, so the page must allow the applet to script
    // it.
    return (String) ((JSObject) JSObject.getWindow(this).getMember("location")).getMember("hostname");
  }

  /**
   * Shows the text and returns it unchanged, so the page sees what the user sees.
   */
  private String show(String result) {
    showMessage(result);
    return result;
  }
}
