/*
 * Base vertical box for client screens, plus static helpers that call remote "das." methods
 * through the AppletClient transport. appId and userId are read once, when the class loads, from
 * the AppletClient instance. They become empty strings if no instance exists, and the helpers pass
 * them along with each call. Policy lookups call das.getPolicy and read the "settings" or
 * "options" entry of the first returned element. isAutoActive caches the auto-activate flag per
 * method name.
 */
package com.raldenor.client.ui;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientException;
import com.raldenor.client.Logger;
import com.raldenor.client.Util;
import com.raldenor.client.objects.Options;
import com.raldenor.client.objects.Settings;
import com.raldenor.client.objects.Token;

import java.util.Hashtable;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

public abstract class Component extends Box{
  private static final long serialVersionUID = 8805764465632639610L;
  protected static String appId = getAppID();
  protected static String userId = getUserID();
  /**
   * Cache of auto-activate flags keyed by method name, shared by all instances.
   */
  private static final Hashtable<String, Boolean> _isAutoActive = new Hashtable<String, Boolean>();
  
  public Component(){
    super(BoxLayout.PAGE_AXIS);
    super.setAlignmentX(LEFT_ALIGNMENT);
  }
  
  protected void drawMessages(String ...messages) {
    super.add(new MessagePane(messages));
  }
  
  private static String getAppID() {
    String id = "";
    AppletClient applet = AppletClient.getAppletClient();
    if (applet != null) {
      id = applet.getAppID();
    }
    return id;
  }

  private static String getUserID() {
    String id = "";
    AppletClient applet = AppletClient.getAppletClient();
    if (applet != null) {
      id = applet.getUserID();
    }
    return id;
  }
  
  /**
   * Any failure, from the remote call through parsing, is logged and yields null.
   */
  private static Settings getPolicySettings(String methodName) {
    Settings settings = null;
    try {
      @SuppressWarnings("unchecked")
      Hashtable<String, String> policy = (Hashtable<String, String>)getMethodPolicy(methodName).get(0);
      settings = new Settings(policy.get("settings"));
    } catch (Exception ex) {
      Logger.info(ex);
    }
    return settings;
  }
  
  private static Options getPolicyOptions(String methodName) {
    Options options = null;
    try {
      @SuppressWarnings("unchecked")
      Hashtable<String, String> policy = (Hashtable<String, String>)getMethodPolicy(methodName).get(0);
      options = new Options(policy.get("options"));
    } catch (Exception ex) {
      Logger.info(ex);
    }
    return options;
  }
  
  protected static boolean isAutoActive(String methodName) {
    // A result is cached only when settings were read, so a failed lookup is retried on the next
    // call.
    if (!_isAutoActive.containsKey(methodName)) {
      Settings settings = getPolicySettings(methodName);
      if (settings != null) {
        _isAutoActive.put(methodName, settings.getAutoActivate());
      }
    }
    // no policy could be read: treat as not auto-activated
    return _isAutoActive.containsKey(methodName) && _isAutoActive.get(methodName);
  }

  protected static boolean includeDeviceInfo(String methodName) {
    boolean include = false;
    // Not cached: each call makes a new policy request.
    Options options = getPolicyOptions(methodName);
    if (options != null) {
      include = options.includeDeviceInfo();
    }
    return include;
  }
  
  @SuppressWarnings("unchecked")
  public static List<Object> verifyCredential2(String sessionId, String credential) throws ClientException {
    // Arguments are the session, app id, user id and credential, then two empty strings and true.
    return send("das.verifyCredential2", sessionId, appId, userId, credential, "", "", true);
  }
  
  @SuppressWarnings("unchecked")
  public static Token createToken(Hashtable<String, Object> dict) throws ClientException {
    // The first returned element is turned into a string and used as the id of the new Token.
    String tokenId = String.valueOf(send("das.createToken", appId, userId, dict,false).get(0));
    return new Token(AppletClient.getAppletClient().getTransport(), tokenId);
  }
  
  @SuppressWarnings("unchecked")
  public static List<Object> activateToken(String tokenID, String code, String credential) throws ClientException {
    // The code is hashed with Util.sha before it is sent.
    return send("das.activateToken", tokenID, Util.sha(code), credential);
  }

  public static List<Object> verifyActivationCode(String tokenId, String code) throws ClientException {
    return send("das.verifyActivateCode", tokenId, code);
  }
  
  public static List<Object> updateToken(String tokenId, Hashtable dict) throws ClientException {
    return send("das.updateToken", tokenId, dict);
  }

  @SuppressWarnings("unchecked")
  public static List<Object> sendActivationCode(String tokenId, String channel) throws ClientException {
    Hashtable<String,Object> dict = new Hashtable<String,Object>();
    dict.put("channel", channel);
    // The channel travels inside a table under the "channel" key.
    return send("das.sendActivateCode", tokenId, dict);
  }
  
  @SuppressWarnings("unchecked")
  public static List<Object> getMethodPolicy(String method) throws ClientException{
    Hashtable<String,Object> dict = new Hashtable<String,Object>(); 
    dict.put("appID", appId);
    dict.put("userID", userId);
    dict.put("method", method);
    // Sends one table holding the app id, user id and method name.
    return send("das.getPolicy", dict);
  }
  
  private static List<Object> send(String method, Object ...params)
      throws ClientException {
    // Every helper goes through this method, so each call uses whatever transport the AppletClient
    // instance holds at call time.
    AppletClient applet = AppletClient.getAppletClient();
   return applet.getTransport().send(method, params);
  }
}
