/*
 * Runs a Swing applet that styles its page from applet parameters and shows green status text and
 * red error text in two message panes. It builds an RPC transport, with an optional key exchange.
 * init publishes the instance in a static field, and the static accessors, the show methods and
 * ClientUtils.callJavascript all reach it through that field, so init must run first. getTransport
 * stays null until initClient succeeds. It also copies bundled resources into a per-codebase cache
 * file checked against an MD5 resource, and loads native libraries by absolute path.
 */
package com.raldenor.client;

import com.raldenor.client.crypto.KeyExchange;
import com.raldenor.client.rpc.RpcTransport;
import com.raldenor.client.ui.MessagePane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class AppletClient extends JApplet {

	private static final long serialVersionUID = -312322793002895835L;
	
	/**
	 * Default passed to exchangeKey when the KeyLength applet parameter is absent.
	 */
	private static final int KeyLength = 2048;
	
	private RpcTransport transport;
	
	private static AppletClient _applet;
	
	public static AppletClient getAppletClient() {
		return _applet;
	}
	
	/**
	 * Adds to the applet that init published, which need not be this instance.
	 */
	public void addComponent(final Component component) {
		_applet.getContentPane().add(component);
	}
	
	public RpcTransport getTransport() {
		return this.transport;
	}
	
	/**
	 * If the system look and feel can't be set, the error is only printed and the current one
	 * stays; updateComponentTreeUI restyles components that already exist.
	 */
	private void setLAF() {
		String laf = UIManager.getSystemLookAndFeelClassName();
		try {
            UIManager.setLookAndFeel(laf);
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception e) {
            System.err.println("Error loading "
                + laf + ": " + e);
        }
	}
	
	private void changeBackground(final Container container) {
		String colorStr = getStringParameter("BackgroundColor");
		if ( colorStr == null ) {
			return;
		}
		// Accepts '#RRGGBB' or six bare hex digits, read as red, green, blue pairs, so '#00CC00'
		// gives Color(0, 204, 0). Any other length is ignored silently, and bad hex digits are
		// only logged.
		if ( colorStr.length() == 7 && colorStr.charAt(0) == '#' ||
				colorStr.length() == 6 ) {
			try {
				// skip the leading '#' when present
				int offset = colorStr.length() - 6;
				int red = Integer.parseInt( colorStr.substring(offset,offset+2), 16 );
				int green = Integer.parseInt( colorStr.substring(offset+2,offset+4), 16 );
				int blue = Integer.parseInt( colorStr.substring(offset+4,offset+6), 16 );
				Color color = new Color(red, green, blue);
				container.setBackground(color);
			} catch (Exception e) {
				ClientLog.logInfo( String.format(
						"'%s' is not a valid color value, should be in '#RRBBGG' format.", 
							colorStr) );
			}
		}
	}
	
	private void changeFont(final Container container) {
		Font oldFont = container.getFont();
		// Defaults come from the container's current font, so a missing parameter keeps its family
		// or size. No family, or a size of 0 or less, leaves the UI defaults untouched.
		String fontFamily = getStringParameter("FontFamily", 
				oldFont != null ? oldFont.getName() : null);
		int fontSize = getIntegerParameter("FontSize", 
				oldFont != null ? oldFont.getSize() : 0 );
		if ( fontFamily != null && fontSize > 0 ) {
			Font font = new Font(fontFamily, Font.PLAIN, fontSize);
		    UIDefaults defaults = UIManager.getDefaults();
		    Enumeration enumeration = defaults.keys();
		    while( enumeration.hasMoreElements() ) {
	            Object key   = enumeration.nextElement();
	            String keyword = key.toString();
	            // Matches keys that contain '.font' after their first character, such as
	            // 'Label.font'. Only components whose UI is installed later, such as the panes
	            // built in init, pick up the new font.
	            if ( keyword.indexOf(".font") > 0 ) {
	            	UIManager.put(keyword, font);
	            }
		    }
		}
	}
	
	public static Box _modeBox = null;
	
	/**
	 * Order matters here: _applet is published before any pane exists, and changeFont runs before
	 * the MessagePanes are created so that they get the new font defaults.
	 */
	@Override
	public void init() {
		setLAF();
		
		grantAccess();
		
		_applet = this;
		
		Container container = getContentPane();
		container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));
		
		changeBackground(container);
		
		changeFont(container);
		
		_errorPane = new MessagePane();
		_errorPane.setForeground(Color.RED);
		_errorPane.setAlignmentX(LEFT_ALIGNMENT);
		
		_messagePane = new MessagePane();
		_messagePane.setForeground(new Color(0, 204, 0));
		_messagePane.setAlignmentX(LEFT_ALIGNMENT);
		
		container.add(_errorPane);
		container.add(_messagePane);
		container.add( Box.createRigidArea( new Dimension(0, 10)) );
		
		// Vertical box added last, below the panes and a 10-pixel gap, and reachable statically.
		_modeBox = Box.createVerticalBox();
		_modeBox.setAlignmentX(LEFT_ALIGNMENT);
		container.add(_modeBox);
	}
	
	/**
	 * Reads Secure, defaulting to true, and KeyLength, defaulting to 2048.
	 */
	public void initClient(final String connectionServer) throws RpcException {
		// (secure, keyLength)
		initClient(connectionServer, 
					getBooleanParameter("Secure", true), 
					getIntegerParameter("KeyLength", KeyLength) );
	}
	
	
	public void initClient(final String connectionServer, final boolean secure, final int keyLength) 
			throws RpcException {
		String protocol = null;
		// Only an absent Protocol parameter or 'xmlrpc' in any case is accepted. The transport
		// must exist before exchangeKey, which calls through it.
		if ((protocol = getParameter("Protocol")) != null ) {
			if ( !"xmlrpc".equals(protocol.toLowerCase()) ) {
				throw new RpcException("Transport not implemented.");
			}
		}
		this.transport = TransportFactory.createTransport(connectionServer);
		
		if (secure) {
			exchangeKey(keyLength);
		}
	}
	
	/**
	 * Only the first default is used, and with none a missing parameter means false.
	 * Boolean.parseBoolean turns anything but 'true', in any case, into false.
	 */
	public boolean getBooleanParameter(String key, boolean... defaultValue) {
		String value = super.getParameter(key);
		boolean result = false;
		if ( value == null ) {
			result = defaultValue.length > 0 ? defaultValue[0] : false;
		} else {
			result = Boolean.parseBoolean(value);
		}
		return result;
	}
	
	/**
	 * A missing parameter yields the first default or 0. A value that is present but not numeric
	 * throws NumberFormatException to the caller.
	 */
	public int getIntegerParameter(final String key, int... defaultValue) {
		String value = super.getParameter(key);
		if ( value == null ) 
			return defaultValue.length > 0 ? defaultValue[0] : 0;
		else
			return Integer.parseInt(value);
	}
	
	public String getStringParameter(final String key, String... defaultValue ) {
		String value = super.getParameter(key);
		if ( value == null ) 
			return defaultValue.length > 0 ? defaultValue[0] : null;
		else
			return value;
	}
	
	private static MessagePane _messagePane = null;
	private static MessagePane _errorPane = null;
	
	/**
	 * validate lays the container out again so the pane can resize to its new lines.
	 */
	public void showMessage(String... message) {
		_messagePane.setLines(message);
		_applet.validate();
	}
	
	public void showError(String... message) {
		_errorPane.setLines(message);
		_applet.validate();
	}
	
	/**
	 * With no message, shows the class name of the cause, or of the exception itself when there is
	 * no cause; a bare NullPointerException shows 'java.lang.NullPointerException'.
	 */
	public void showError(Exception exception) {
		String message = exception.getMessage();
		if ( message == null ) {
			Throwable cause = 
					exception.getCause() != null ? exception.getCause() : exception;
			message = cause.getClass().getName();
		}
		showError(message);
	}
	
	/**
	 * These getters return an empty string only before init; after it, a missing parameter gives
	 * null.
	 */
	public String getAppID() {
		return _applet != null ? _applet.getStringParameter("AppID") : "";
	}
	
	public String getUserID() {
		return _applet != null ? _applet.getStringParameter("UserID") : "";
	}
	
	public String getLoginName() {
		return _applet != null ? _applet.getStringParameter("LoginName") : "";
	}

	/**
	 * No default is passed, so a missing RequireStaticPass parameter means false.
	 */
	public boolean isRequireStaticPass() {
		return _applet.getBooleanParameter("RequireStaticPass");
	}
	
	/**
	 * With AppID 'A1', UserID 'U7' and additional data 'X', the result is 'AID=A1,UID=U7,X'; a
	 * null ID appears as 'null'.
	 */
	public String getTokenID(final String... additionalData) {
		String appID = getAppID();
		String userID = getUserID();
		String result = String.format("AID=%s,UID=%s", appID, userID);
		StringBuilder builder = new StringBuilder(result);
		
		for( String s: additionalData ) {
			builder.append(",");
			builder.append(s);
		}
		
		return builder.toString();
	}
	
	public String getOsName() {
		String result = "unknown";
		String os = null;
		if ( (os = System.getProperty("os.name")) != null ) {
			String arch = System.getProperty("os.arch");
			// Windows is tested before Linux and Mac. 'Windows 10' on arch 'amd64' gives
			// 'windows64', and an unmatched OS stays 'unknown'.
			if ( os.toLowerCase().indexOf("windows") > -1 ) {
				result = "windows"+(arch.contains("64") ? "64" : "");
			} else if ( os.toLowerCase().indexOf("linux") > -1 ) {
				result = "linux"+(arch.contains("64") ? "64" : "");
			} else if ( os.toLowerCase().indexOf("mac") > -1 ) {
				result = "mac";
			}
		}
		return result;
	}

	@SuppressWarnings("serial")
	public void initApplet() {
		// AutoInit defaults to true. An RpcException is only logged, so the transport may stay
		// null or lack a key.
		try {
			boolean autoInit = getBooleanParameter("AutoInit", true);
			if ( autoInit ) {
				String connectionServer = getParameter("ConnectionServer");
				initClient(connectionServer);
			}
		} catch (RpcException e) {
			ClientLog.logError(e);
		}
	}
	
	public void loadLibrary(final String fullPath) {
		// System.load needs an absolute file name, such as the one writeCacheFile builds from an
		// absolute cache directory.
		System.load(fullPath);
	}
	
	private InputStream getLibraryFileInputStream(final String fileName) {
		InputStream stream = getClass().getResourceAsStream("/"+fileName);
		return stream;
	}
	
	private String readMd5File(String path) throws IOException {
		// Takes one read of at most 512 bytes and trims the string to the count read.
		InputStream stream = getClass().getResourceAsStream(path);
		byte[] buffer = new byte[512];
		int length = stream.read(buffer);
		stream.close();
		StringBuilder builder = new StringBuilder();
		builder.append( new String(buffer) );
		builder.setLength(length);
		return builder.toString();
	}
	
	private String computeCachedMd5(File file) throws IOException, NoSuchAlgorithmException {
		// Reads the whole file into memory. A file longer than Integer.MAX_VALUE bytes is hashed
		// as empty input.
		RandomAccessFile raf = new RandomAccessFile(file,"r");
		
		byte[] buffer = new byte[0];
		
		if ( raf.length() <= Integer.MAX_VALUE ) {
			buffer = new byte[(int)raf.length()];
			raf.readFully(buffer);
		}
		
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(buffer);
		byte[] md5 = md.digest();
		
		raf.close();
		String md5Hex = ClientUtils.toHex(md5);
		return md5Hex;
	}
	
	public final static Map Cache = new HashMap();
	
	private boolean checkMd5(File file, String fileName) throws IOException, 
								NoSuchAlgorithmException {
		String md5 = null;
		// The comparison is exact, and toHex gives lowercase hex, so the .md5 resource must hold
		// exactly that text.
		String cachedMd5 = readMd5File("/"+fileName+".md5");
		md5 = computeCachedMd5(file);
		return md5.equals(cachedMd5);
	}
	
	private String buildCacheFilePath(final String fileName) {
		String cacheDir = null;
		// Non-file codebases get a name from the host, the port (80 when absent) and the path
		// minus its first and last characters, with slashes turned into underscores. Codebase path
		// '/app/lib/' on host h gives cacheDir/h_80_app_lib_name.
		if ( (cacheDir = System.getProperty("deployment.user.cachedir")) == null ) {
			String user_home = System.getProperty("user.home");
			cacheDir = String.format("%s", user_home);
		}
		URL codeBase = getCodeBase();
		if ( "file".equals( codeBase.getProtocol() ) ) {
			return String.format("%s%s%s", cacheDir, File.separator, fileName);
		}
		
		String path = codeBase.getPath();
		int port = codeBase.getPort();
		String code = path.length() > 1 
				? path.substring(1, path.length()-1).replaceAll("/", "_")
						.replaceAll("\\\\", "_") : "";
		String link = String.format("%s%s%s_%d_%s_%s", 
				cacheDir, File.separator, codeBase.getHost(), 
				(port == -1 ? 80 : port), code, fileName);
		return link;
	}
	
	public String writeCacheFile(final String fileName) 
			throws IOException, NoSuchAlgorithmException {
		String path = buildCacheFilePath(fileName);
		InputStream cachedStream = getLibraryFileInputStream(fileName);
		FileOutputStream fout = null;
		File file = null;
		// Keeps the cached copy only when it exists and its MD5 matches; otherwise the file is
		// recreated from the bundled resource in 1024-byte chunks.
		if ( (file = new File(path)).exists() && checkMd5(file, fileName) ) {
			cachedStream.close();
			return path;
		}
		file.delete();
		file.createNewFile();
		
		fout = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int length = 0;
		while ( (length = cachedStream.read(buffer)) > -1 ) {
			fout.write(buffer, 0, length);
		}
		fout.close();
		cachedStream.close();
		
		return path;
	}
	
	@SuppressWarnings("unchecked")
	private void grantAccess() {
		// Runs GrantAccessAction for this applet inside a privileged block.
		AccessController.doPrivileged(new GrantAccessAction(this));
	}
	
	/**
	 * Negotiates the session key with the server and hands it to the transport.
	 * @param keyLength
	 * @throws RpcException
	 */
	@SuppressWarnings("unchecked")
	private void exchangeKey(int keyLength) throws RpcException {
        KeyExchange keyExchange = new KeyExchange();
        // dcs.kxa must precede dcs.kxb, because the client's public value is computed from the
        // server key, the first item of the reply. The shared secret is then stored in the
        // transport's rc4Key.
        Vector publicKey = (Vector)transport.call("dcs.kxa", keyLength).get(0);
        byte[] clientPublicValue = keyExchange.exchangeKey(publicKey);
        transport.call("dcs.kxb", new Object[]{clientPublicValue});
        transport.rc4Key = keyExchange.sharedSecret;
	}

	public static void main(String[] args) {
	}
	
}
