package com.raldenor.client;

import com.raldenor.client.crypto.DHKeyGenerator;
import com.raldenor.client.ui.MessagePane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * This class provide methods to access PassThingsD service methods from
 * an applet.
 *
 * <h4>applet parameters</h4>
 * <ul>
 * <li>AppID</li>
 * <li>LoginName</li>
 * <li>UserID</li>
 * <li>AutoInit</li>
 * <li>KeyLength</li>
 * <li>ConnectionServer</li>
 * </ul>
 */
public class AppletClient extends JApplet  {
	private static final long serialVersionUID = -312322793002895835L;
	
	/**
	 * key length need generate in sever side.
	 */
	private final static int KeyLength = 2048;
	
	/**
	 * Sequrity transportor.
	 */
	private Transport _transport;
	
	/**
	 * created applet.
	 */
	protected static AppletClient _applet;
	
	/**
	 * message pane.
	 */
	private static MessagePane _messagePane = null;
	
	/**
	 * error pane.
	 */
	private static MessagePane _errorPane = null;
	
	/**
	 * mode selection pane.
	 */
	protected static Box _modeBox = null;
	
	/**
	 * cache
	 */
	public static final Map<String, Object> Cache = new HashMap<String, Object>();
	
	/**
	 * return current created applet.
	 */
	public static AppletClient getAppletClient() {
		return _applet;
	}
	
	/**
	 * add specified component.
	 */
	public void addComponent(Component comp) {
		_applet.getContentPane().add(comp);
	}
	
	/**
	 * return transport created for the session.
	 */
	public Transport getTransport() {
		return _transport;
	}
	
	/**
	 * change LAF to system look and feel.
	 */
	private void setLAF() {
        String laf = UIManager.getSystemLookAndFeelClassName();
		try {
		    UIManager.setLookAndFeel(laf);
		    SwingUtilities.updateComponentTreeUI(this);
        }catch (Exception exc) { 
            System.err.println("Error loading " + laf + ": " + exc); 
        }
	}
	
	
	private void changeBackground(Container c) { 
		String s = getStringParameter("BackgroundColor");
		if (s == null) return;
		// Accepts "#RRGGBB" or "RRGGBB"; any other length is ignored without logging. For example,
		// "#1A2B3C" gives red 26, green 43, blue 60.
		if ((s.length() == 7 && s.charAt(0) == '#') || s.length() == 6) {
			// skip the leading '#' when present
			int start = s.length() == 7 ? 1 : 0;
			try {
				int r = Integer.parseInt(s.substring(start, start + 2), 16);
			    int g = Integer.parseInt(s.substring(start + 2, start + 4), 16);
			    int b = Integer.parseInt(s.substring(start + 4, start + 6), 16);
			    c.setBackground(new Color(r, g, b));
			}catch(Exception ex) {
				Logger.info(String.format("'%s' is not a valid color value, should be in '#RRBBGG' format.", s));
			}
		}
	}
	
	/**
	 * change font of components.
	 */
	private void changeFont(Container c) {
		Font font = c.getFont();
		// The container's current font supplies the defaults, so a single parameter can be
		// overridden alone. A size of 0 leaves the fonts unchanged.
		String fname = getStringParameter("FontFamily", font != null ? font.getName() : null);
		int fsize = getIntegerParameter("FontSize", font != null ? font.getSize() : 0);
		if (fname != null && fsize > 0) {
			font = new Font(fname, Font.PLAIN, fsize);
			UIDefaults ui = UIManager.getDefaults();
			Enumeration<Object> keys = ui.keys();
			while(keys.hasMoreElements()) {
				String key = keys.nextElement().toString();
				// Every default whose key contains ".font" after its first character gets the new
				// font. Components created afterwards, such as the panes in init, pick it up.
				if (key.indexOf(".font") > 0)
					UIManager.put(key, font);
			}
		}
		
	}
	
	
	/**
	 * initialize applet.
	 */
	public void init() {
		// The look and feel must be set before the panes are created so they use it.
		setLAF();
		grantAccess();
		// Set before any component is built because the static helpers and Util.callJS read this
		// instance.
		_applet = this;
		Container c = this.getContentPane();
		c.setLayout(new BoxLayout(c, BoxLayout.PAGE_AXIS));
		changeBackground(c);
		changeFont(c);
		
		_errorPane = new MessagePane();
		_errorPane.setForeground(Color.RED);
		_errorPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		_messagePane = new MessagePane();
		_messagePane.setForeground(new Color(0, 204, 0));
		_messagePane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		c.add(_errorPane);
		c.add(_messagePane);
		c.add(Box.createRigidArea(new Dimension(0, 10)));
		_modeBox = Box.createVerticalBox();
		_modeBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		c.add(_modeBox);
	}

	/**
	 * Initialize the client and transport, exchange keys.
	 * @param url connection server.
	 * @throws ClientException
	 */
	public void initClient(String url) throws ClientException {
		// With no parameters, the connection is secure and requests a 2048-bit key.
		this.initClient(
			url, 
			getBooleanParameter(ParametersName.Secure, true),
			getIntegerParameter(ParametersName.KeyLength, KeyLength)
		);
	}
	
	/**
	 * Initialize the client and transport, exchange keys.
	 * @param url connection server.
	 * @param secure is secure sequr or not.
	 * @param keyLength key length requested from the server.
	 * @throws ClientException
	 */
	public void initClient(String url, boolean secure, int keyLength) throws ClientException {
		String protocol = this.getParameter(ParametersName.Protocol);
		// A missing Protocol parameter or "xmlrpc" in any case selects XML-RPC. Any other value
		// selects SOAP.
		this._transport = (protocol == null || ("xmlrpc".equals(protocol.toLowerCase())))
			? TransportFactory.createXmlRpcTransport(url)
			: TransportFactory.createSoapTransport();
		
		// Without Secure, no key exchange takes place and the transport never receives a key.
		if (secure) exchangeKey(keyLength);	
	}
	
	/**
	 * return applet parameter as boolean value.
	 */
	public boolean getBooleanParameter(String name, boolean... defaultValue) {
		// Only the first default is used. With no default a missing parameter is false, and any
		// value other than "true" in any case is false.
		String value = super.getParameter(name);
		boolean ret = value == null ? 
			(defaultValue.length > 0 ? defaultValue[0] : false)
			: Boolean.parseBoolean(value);
		return ret;
	}
	
	/**
	 * return applet parameter as integer value.
	 */
	public int getIntegerParameter(String name, int... defaultValue) {
		// A non-numeric value throws NumberFormatException rather than falling back to the
		// default.
		String value = super.getParameter(name);
		return value == null ? 
			(defaultValue.length > 0 ? defaultValue[0] : 0) 
			: Integer.parseInt(value);
	}
	
	/**
	 * return applet parameter as string value.
	 */
	public String getStringParameter(String name, String... defaultValue) {
		String value = super.getParameter(name);
		return value == null ? 
			(defaultValue.length > 0 ? defaultValue[0] : null) 
			: value;
	}
	
	/**
	 * show message in message area.
	 */
	public void showMessage(String... msg) {
		_messagePane.writeLines(msg);
		// Re-lays out the applet so the pane can grow to fit the new lines.
		_applet.validate();
	}
	
	/**
	 * show error in error area.
	 */
	public void showError(String... msg) {
		_errorPane.writeLines(msg);
		_applet.validate();
	}
	
	/**
	 * write error message to text area.
	 */
	public void showError(Exception ex) {
		// With no message, this shows the class name of the cause, or of the exception itself.
		String msg = ex.getMessage();
		if (msg == null) {
			Throwable t = ex.getCause();
			if (t == null) t = ex;
			msg = t.getClass().getName();
		}
		showError(msg);
	}
	
	/**
	 * get app id.
	 */
	public String getAppID() {
		// Returns an empty string before any applet exists, and null when the parameter is absent.
		if (_applet != null)
			return _applet.getStringParameter(ParametersName.AppID);
		return "";
	}
	
	/**
	 * get user id.
	 */
	public String getUserID() {
		if (_applet != null)
			return _applet.getStringParameter(ParametersName.UserID);
		return "";
	}
	
	/**
	 * get login name.
	 */
	public String getLoginName() {
		if (_applet != null)
			return _applet.getStringParameter(ParametersName.LoginName);
		return "";
	}
	
	/**
	 * is static password required or not 
	 * for client need to login.
	 */
	public boolean isRequireStaticPass() {
		// Returns false when the parameter is absent.
		return _applet.getBooleanParameter(ParametersName.RequireStaticPass);
	}
	
	/**
	 * return token id with the specified parts.
	 */
	public String getTokenID(String... params) {
		// Parts are appended as given, with no escaping. For example, AppID "a1", UserID "u2" and
		// part "X=1" give "AID=a1,UID=u2,X=1".
		String appId = getAppID();
		String userId = getUserID();
		String tid = String.format("AID=%s,UID=%s", appId, userId);
		StringBuilder id = new StringBuilder(tid);
		for (String param : params) {
			id.append(",");
			id.append(param);
		}
		return id.toString();
	}
	
	/**
	 * get os name of current client.
	 */
	protected String getOsName() {
		String os = "unknown";
		String property = System.getProperty("os.name");
		if (property != null) {
			String arch = System.getProperty("os.arch");
			// Returns "windows", "windows64", "linux", "linux64", "mac" or "unknown". The "64"
			// suffix is added when os.arch contains "64", as in "amd64".
			if (property.toLowerCase().indexOf("windows") > -1) {
				os = "windows" + (arch.contains("64") ?  "64" : "");
			}
			else if (property.toLowerCase().indexOf("linux") > -1) {
				os = "linux" + (arch.contains("64") ?  "64" : "");
			}
			else if (property.toLowerCase().indexOf("mac") > -1) {
				os = "mac";
			}
		}
		return os;
	}
	
	/**
	 * initialize applet with parameters.
	 */
	protected void initApplet() {
		try {
			// AutoInit defaults to true. A failed connection is logged and not rethrown.
			if (getBooleanParameter(ParametersName.AutoInit, true))
				initClient(getParameter(ParametersName.ConnectionServer));
		} catch (ClientException ex) {
			Logger.info(ex);
		}
	}
	
	/**
	 * load library.
	 */
	protected void loadLibrary(String path) {
		System.load(path);
	}
	
	/**
	 * write library file from resources to cache dir.
	 */
	protected String writeCacheFile(String filename)
			throws IOException, NoSuchAlgorithmException {
		String cachePath = buildCacheFilePath(filename);
		InputStream inputStream = getLibraryFileInputStream(filename);
		FileOutputStream outputStream = null;

		File cacheFile = new File(cachePath);
		// The cached file is reused only when its MD5 matches the bundled ".md5" resource.
		// Otherwise it is rewritten from the resource.
		if (cacheFile.exists() && checkMd5(cacheFile, filename)) {
			//do nothing.
		} else {
			cacheFile.delete();
			cacheFile.createNewFile();
			outputStream = new FileOutputStream(cacheFile);
			byte[] buf = new byte[1024];
			int len = -1;
			// Copies in 1024-byte chunks until read returns -1.
			while ((len = inputStream.read(buf)) > -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
		}
		inputStream.close();
		return cachePath;
	}

	/**
	 * return found framed.
	 */
	public Frame findTopFrame() {
		// Walks up the parent chain to the first Frame. Returns null when the applet has none.
		for (Container c = this; c != null; c = c.getParent()) {
			if (c instanceof Frame) { return (Frame) c; }
		}
		return null;
	}

	/**
	 * return input stream of library file from resources.
	 */
	private InputStream getLibraryFileInputStream(String filename)
	        throws IOException {
		// The leading "/" resolves the name from the classpath root. A missing resource yields
		// null.
		return getClass().getResourceAsStream("/" + filename);
	}

	/**
	 * read md5 file.
	 */
	private String readMd5File(String filename) throws IOException {
		final InputStream inputStream = getClass().getResourceAsStream(filename);
		final byte[] md5 = new byte[512];
		// Reads up to 512 bytes in one call and keeps only the bytes read. Since it is compared
		// with equals against lowercase hex, the file must hold exactly that digest, with no
		// trailing newline.
		int len = inputStream.read(md5);
		inputStream.close();
		StringBuilder sbMd5 = new StringBuilder();
		sbMd5.append(new String(md5));
		sbMd5.setLength(len);
		return sbMd5.toString();
	}
	
	/**
	 * compute cached md5.
	 */
	private String computeCachedMd5(File cached) throws IOException, NoSuchAlgorithmException {
		RandomAccessFile rafile = new RandomAccessFile(cached, "r");
        byte[] rafileBytes = new byte[0];
        if (rafile.length() <= Integer.MAX_VALUE) {
            rafileBytes = new byte[(int) rafile.length()];
            rafile.readFully(rafileBytes);
        }
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(rafileBytes);
        byte[] raw = md.digest();
        rafile.close();
        String hexraw = Util.convertToHex(raw);
        return hexraw;
	}
	
	/**
	 * return if md5 equals.
	 */
	private boolean checkMd5(File cached, String filename)
			throws IOException, NoSuchAlgorithmException {
		String sMd5 = readMd5File("/" + filename + ".md5");
		String cachedMd5 = computeCachedMd5(cached);
		return cachedMd5.equals(sMd5);
	}

	/**
	 * return file path of library in cache dir.
	 */
	private String buildCacheFilePath(String filename) {
		// Uses the deployment cache directory when that property is set, and the user's home
		// otherwise.
		String cacheDir = java.lang.System
		        .getProperty("deployment.user.cachedir");
		if (cacheDir == null) cacheDir = String.format("%s", java.lang.System
		        .getProperty("user.home"));
		// name the file after the code base host, port and path
		URL codeBase = getCodeBase();
		if ("file".equals(codeBase.getProtocol())) { 
			return String.format("%s%s%s", cacheDir, File.separator, filename);
		}
		String codebase_path = codeBase.getPath();
		int codebase_port = codeBase.getPort();
		if (codebase_path.length() > 1) {
			// Drops the first and last characters, expecting the path to start and end with "/".
			// For example, host example.org with no port and path "/app/lib/" gives
			// "example.org_80_app_lib_" followed by the file name.
			codebase_path = codebase_path.substring(1, codebase_path.length() - 1).replaceAll("/", "_").replaceAll("\\\\", "_");
		}
		else
			codebase_path = "";
		return String.format("%s%s%s_%d_%s_%s", cacheDir, File.separator, codeBase
		        .getHost(), codebase_port == -1 ? 80 : codebase_port, codebase_path, filename);
	}
	
	/**
	 * run an empty privileged action.
	 */
	protected void grantAccess() {
	    AccessController.doPrivileged(new PrivilegedAction<Object>() {
		    public Object run() {
		    	return null;
		    }
	    });
	}
	
	/**
	 * main method.
	 */
	public static void main(String[] args) {
		//	do nothing.
	}

	/**
	 * exchange key with sequr server fro secure pocket.
	 */
	private void exchangeKey(int keyLength) 
			throws ClientException {
		// Order matters. The kxa reply's first element is a Vector for the DH generator, and the
		// client key goes back through kxb. The transport gets the secret only after both calls
		// succeed.
		List<Object> keys = _transport.send("dcs.kxa", keyLength);
		DHKeyGenerator dh = new DHKeyGenerator();
        byte[] publicKey = dh.getClientPublicKey((Vector) keys.get(0));
        _transport.send("dcs.kxb", new Object[] {publicKey});
        _transport.setKey(dh.getSecret());
	}
}
