/*
 * Names of the applet parameters read through AppletClient's typed getters; each constant's value
 * equals its own name, so it must match the parameter name given to the applet.
 */
package com.raldenor.client;

public interface ParametersName {
	String AppID = "AppID";
	
	String UserID = "UserID";
	
	String LoginName = "LoginName";
	
	String AutoInit = "AutoInit";
	
	String KeyLength = "KeyLength";
	
	String Secure = "Secure";

	String Protocol = "Protocol";
	
	String ConnectionServer = "ConnectionServer";
	
	String BackgroundColor = "BackgroundColor";
	
	String FontFamily = "FontFamily";
	
	String FontSize = "FontSize";
	
	String Silent = "Silent";
	
	String RequireStaticPass = "RequireStaticPass";
}
