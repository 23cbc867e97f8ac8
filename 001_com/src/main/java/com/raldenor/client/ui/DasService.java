/*
 * Vertical, left-aligned Box base for panels, with static calls to das.* server methods through
 * the applet client's transport. The application and user IDs are read once when the class loads
 * and are sent by getPolicy, verifyCredential and createToken. getPolicy wraps the reply in
 * SettingsXml, createToken turns it into a Token, and verifyCredential returns it as is.
 */
package com.raldenor.client.ui;

import com.raldenor.client.AppletClient;
import com.raldenor.client.ClientException;
import com.raldenor.client.Log;
import com.raldenor.client.xml.SettingsXml;
import com.raldenor.client.xml.Token;

import java.util.Hashtable;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

public abstract class DasService extends Box {
	private static String appID;
   private static String userID;
   public static Boolean autoActivate;
	
   static {
      // When no applet client exists at class load, both IDs stay empty strings for the life of
      // the class.
      AppletClient client = AppletClient.getAppletClient();
      appID = (client != null) ? client.getAppID() : "";
      userID = (client != null) ? client.getUserID() : "";
      autoActivate = null;
   }
   
   
    
    public DasService() {
        super(BoxLayout.PAGE_AXIS);
        super.setAlignmentX(Box.LEFT_ALIGNMENT);
    }
    
    
    // Fetches the policy settings for this application, user and method
    // through the das.getPolicy service; null when the call fails.
    public static SettingsXml getPolicy(String method) {
       SettingsXml dasSettings = null;
       try {
          Hashtable itemList = new Hashtable();
          itemList.put("appID", appID);
          itemList.put("userID", userID);
          itemList.put("method", method);
          List returnObj = invoke("das.getPolicy", itemList);
          
          // The first reply element must be a Hashtable holding a settings string; any failure,
          // such as a cast error, is logged and yields null.
          Hashtable result = (Hashtable) returnObj.get(0);
         dasSettings = new SettingsXml((String)result.get("settings"));
       } catch (Exception e) {
          Log.logException(e);
       } 
       return dasSettings;
    }

    public static List verifyCredential(String sessionId, String credential) throws ClientException {
	           return invoke("das.verifyCredential2", new Object[] { sessionId, appID, userID, credential, "", "", true });
    }
    

    public static Token createToken(Hashtable itemList) throws ClientException {
    	Object[] params = new Object[4];
    	params[0] = appID;
    	params[1] = userID;
    	params[2] = itemList;
    	params[3] = false;
    	List response = invoke("das.createToken", params);
    	// The reply's first element is the new token ID; String.valueOf also accepts an ID that is
    	// not a string.
    	String tokenID = String.valueOf(response.get(0));
    	return new Token(AppletClient.getAppletClient().getTransport(), tokenID);
    }
    
    
    
    public static List invoke(String method, Object... args) throws ClientException {
       return AppletClient.getAppletClient().getTransport().invoke(method, args);
    }
    
}
