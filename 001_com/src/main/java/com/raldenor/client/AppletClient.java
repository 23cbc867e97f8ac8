/*
 * A Swing applet that configures itself from page parameters and connects to a server. init()
 * applies the system look and feel, colours and fonts, then stacks an error pane, a message pane,
 * a spacer and a mode box. initClient() builds the transport and, if Secure, runs a key exchange
 * over it. writeCacheFile() copies a jar resource to a disk cache, skipping the copy when the
 * cached file's MD5 matches. init() must run first, because it sets the static _applet and panes
 * that most other methods use.
 */
package com.raldenor.client;

import com.raldenor.client.ui.MultiLineLabel;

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

public class AppletClient extends JApplet {

    private static final long serialVersionUID = -312322793002895835L;

    /**
     * Set in init(); until then getAppletClient() returns null and the ID getters return "".
     */
    protected static AppletClient _applet;

    public static AppletClient getAppletClient() {
        return _applet;
    }

    /**
     * Default used when the KeyLength parameter is absent.
     */
    private static final int KeyLength = 2048;

    private Transport _transport;

    private static MultiLineLabel _messagePane = null;
    private static MultiLineLabel _errorPane = null;

    public static final Map Cache = new HashMap();

    /**
     * Created in init() and added last, below the panes and the spacer; it is null until then.
     */
    protected static Box _modeBox = null;

    /**
     * Add an AWT component to the applet's content pane.
     *
     * @param awtComponent
     */
    public void addComponent(Component awtComponent) {
        // Goes through the static _applet rather than this, so init() must already have run.
        _applet.getContentPane().add(awtComponent);
    }

    public Transport getTransport() {
        return _transport;
    }

    private void setLAF() {
        // If this look and feel can't be installed, the error is only printed and the applet keeps
        // its current look.
        String lafName = UIManager.getSystemLookAndFeelClassName();

        try {
            UIManager.setLookAndFeel(lafName);
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception e) {
            System.err.println("Error loading " + lafName + ": " + e);
        }
    }

    private void changeBackground(Container container) {
        // No default is passed, so a missing parameter gives null and nothing changes.
        String color = getStringParameter("BackgroundColor");

        /**
         * Skip if no background info found
         */
        if (color == null) { return; }

        /**
         * Accept 7 and 6 characters:
         *      #RRBBGG
         *      RRBBGG
         */
        if ( ( color.length() == 7 && color.charAt(0) == '#') || color.length() == 6 ) {
            try {
                // Channels are read in red, green, blue order, skipping an optional leading '#';
                // for example "#00CC88" gives offset 1 and r=0, g=204, b=136. A non-hex digit
                // throws NumberFormatException, which is caught and logged.
                int offset = color.length() == 7 ? 1 : 0;
                int r = Integer.parseInt(color.substring(offset, offset + 2), 16);
                int g = Integer.parseInt(color.substring(offset + 2, offset + 4), 16);
                int b = Integer.parseInt(color.substring(offset + 4, offset + 6), 16);

                container.setBackground(new Color(r, g, b));
            } catch (Exception e) {
                Log.logInfo(String.format("'%s' is not a valid color value, should be in '#RRBBGG' format.", new Object[]{color}));
            }
        }
    }

    private void changeFont(Container container) {
        Font oldFont = container.getFont();

        // Each parameter falls back to the container's current font, so setting only FontSize
        // keeps the old family. With no font and no FontSize, the size is 0 and nothing changes.
        String fontFamily = getStringParameter("FontFamily", oldFont != null ? oldFont.getName() : null);
        int fontSize      = getIntegerParameter("FontSize", oldFont != null ? oldFont.getSize() : 0);

        if (fontFamily != null && fontSize > 0) {
            Font newFont = new Font(fontFamily, Font.PLAIN, fontSize);

            Object key;
            UIDefaults defaults = UIManager.getDefaults();

            for (Enumeration e = defaults.keys(); e.hasMoreElements();) {
                key = e.nextElement();

                // indexOf > 0 matches keys such as "Label.font", where ".font" comes after a
                // prefix. Every matching UIManager default gets the same plain font.
                if (key.toString().indexOf(".font") > 0) {
                    UIManager.put(key.toString(), newFont);
                }
            }
        }
    }

    @Override
    public void init() {
        // The look and feel is set before any child is added, and the static _applet is set before
        // the panes that showMessage and showError depend on.
        setLAF();

        grantAccess();

        // Get a reference to the applet object.
        _applet = this;

        // Get content pane for the applet.
        Container content = getContentPane();
        // PAGE_AXIS stacks the children top to bottom in the order they are added below.
        content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));

        // Change background based on applet params
        changeBackground(content);

        // Change font based on applet params
        changeFont(content);

        // Create error and message panes
        _errorPane = new MultiLineLabel();
        _errorPane.setForeground(Color.RED);
        // All children use LEFT_ALIGNMENT, so BoxLayout lines them up on one edge.
        _errorPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        _messagePane = new MultiLineLabel();
        _messagePane.setForeground(new Color(0,204,0));
        _messagePane.setAlignmentX(Component.LEFT_ALIGNMENT);

        content.add(_errorPane);
        content.add(_messagePane);

        // A fixed 10-pixel vertical gap between the panes and the mode box.
        content.add(Box.createRigidArea(new Dimension(0, 10)));

        // Create mode box
        _modeBox = Box.createVerticalBox();
        _modeBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        content.add(_modeBox);
    }

    public void initClient(String connectionServer) throws ClientException {
        // Defaults are Secure=true and KeyLength=2048 when those parameters are absent.
        initClient(connectionServer,
            getBooleanParameter("Secure", true),
            getIntegerParameter("KeyLength", KeyLength)
        );
    }

    public void initClient(String connectionServer, boolean secure, int keyLength) throws ClientException {
        String protocol = getParameter("Protocol");
        // An absent Protocol, or "xmlrpc" in any case, selects XML-RPC. Any other value throws
        // before a transport or key is set up.
        if (protocol == null || "xmlrpc".equals(protocol.toLowerCase())) {
            _transport = ClientUtils.createTransport(connectionServer);
        } else {
            throw new ClientException("Transport not implemented.");
        }

        // The key exchange runs over the _transport assigned just above, so it must come after it.
        if (secure) {
            exchangeKey(keyLength);
        }
    }

    /**
     * The first extra argument is the default, and false if none is given. Boolean.parseBoolean is
     * true only for "true", ignoring case.
     */
    public boolean getBooleanParameter(String paramName, boolean... defaultVal) {
        String paramValue = super.getParameter(paramName);

        return paramValue == null ?
            (defaultVal.length > 0 ? defaultVal[0] : false) : Boolean.parseBoolean(paramValue);
    }

    public int getIntegerParameter(String paramName, int... defaultVal) {
        String paramValue = super.getParameter(paramName);

        // A non-numeric value throws NumberFormatException, which is not caught here.
        return paramValue == null ?
            (defaultVal.length > 0 ? defaultVal[0] : 0) : Integer.parseInt(paramValue);
    }

    public String getStringParameter(String paramName, String... defaultVal) {
        String paramValue = super.getParameter(paramName);

        return paramValue == null ?
            (defaultVal.length > 0 ? defaultVal[0] : null) : paramValue;
    }

    /**
     * Uses the panes created in init(). validate() lays the content out again for the new text.
     */
    public void showMessage(String... messages) {
        _messagePane.setLines(messages);
        _applet.validate();
    }

    public void showError(String... errors) {
        _errorPane.setLines(errors);
        _applet.validate();
    }
    
    /**
     * With no message, the class name of the cause is shown, or of e itself. For example, a bare
     * NullPointerException shows "java.lang.NullPointerException".
     */
    public void showError(Exception e) {
        String message = e.getMessage();

        if (message == null) {
            Throwable cause = e.getCause();
            if (cause == null) { cause = e; }

            message = cause.getClass().getName();
        }

        showError(message);
    }

    public String getAppID() {
        // "" only before init(); after it, a missing parameter gives null.
        if (_applet != null) {
            return _applet.getStringParameter("AppID");
        }

        return "";
    }

    public String getUserID() {
        if (_applet != null) {
            return _applet.getStringParameter("UserID");
        }

        return "";
    }

    public String getLoginName() {
        if (_applet != null) {
            return _applet.getStringParameter("LoginName");
        }

        return "";
    }

    public boolean isRequireStaticPass() {
        // Defaults to false when the parameter is absent.
        return _applet.getBooleanParameter("RequireStaticPass");
    }

    public String getTokenID(String... params) {
        String aid = getAppID();
        String uid = getUserID();

        // Example: AppID "A1", UserID "U2" and params "x","y" give "AID=A1,UID=U2,x,y". A missing
        // ID appears as "null", since %s formats null that way.
        String randKey = String.format("AID=%s,UID=%s", new Object[]{aid, uid});

        StringBuilder builder = new StringBuilder(randKey);

        for (String param : params) {
            builder.append(",");
            builder.append(param);
        }

        return builder.toString();
    }

    public String getOsName() {
        String osName = "unknown";
        String os = System.getProperty("os.name");
        if (os != null) {
            String arch = System.getProperty("os.arch");

            // Matching is case-insensitive by substring. "64" is added when os.arch contains it,
            // so Linux on "amd64" gives "linux64". Mac gets no suffix and anything else stays
            // "unknown".
            if (os.toLowerCase().indexOf("windows") >=0) {
                osName = "windows" + (arch.contains("64")?"64":"");
            } else if (os.toLowerCase().indexOf("linux") >=0) {
                osName = "linux" + (arch.contains("64")?"64":"");
            } else if (os.toLowerCase().indexOf("mac") >=0) {
                osName = "mac";
            }
        }

        return osName;
    }

    public void initApplet() {
        try {
            // AutoInit defaults to true. A ClientException is only logged, which may leave
            // _transport unset, or set with no key sent.
            if (getBooleanParameter("AutoInit", true)) {
                initClient(getParameter("ConnectionServer"));
            }
        } catch (ClientException e) {
            Log.logException(e);
        }
    }

    protected void loadLibrary(String libFile) {
        // Expects an absolute path, such as the one returned by writeCacheFile().
        System.load(libFile);
    }

    /**
     * Copy a resource from the jar archive into the cache directory,
     * unless a copy with a matching MD5 is already there.
     *
     * @param libFileName resource name
     * @return cached file path
     */
    public String writeCacheFile(String libFileName) throws IOException, NoSuchAlgorithmException {
        String libFile = buildCacheFilePath(libFileName);
        InputStream libInputStream = getLibraryFileInputStream(libFileName);
        File libOutputFile = new File(libFile);

        // An existing copy is reused only when its MD5 equals the bundled .md5 resource. Otherwise
        // it is deleted and written again.
        if (libOutputFile.exists()) {
            if(checkMd5(libOutputFile, libFileName)) {
                libInputStream.close();
                return libFile;
            } else {
                libOutputFile.delete();
            }
        }

        libOutputFile.createNewFile();

        FileOutputStream libOutputStream = new FileOutputStream(libOutputFile);

        byte[] buffer = new byte[1024];
        int read;
        // read() returns -1 at end of stream, so the loop copies until then.
        while ( (read = libInputStream.read(buffer)) >= 0) {
            libOutputStream.write(buffer, 0, read);
        }

        libOutputStream.close();
        libInputStream.close();

        return libFile;
    }

    public Frame findTopFrame() {
        Container parent = this;
        // Walks up the parent chain to the first Frame and returns null if none encloses the
        // applet.
        while (parent != null) {
            if (parent instanceof Frame) {
                return (Frame)parent;
            }

            parent = parent.getParent();
        }

        return null;
    }

    private InputStream getLibraryFileInputStream(String libFileName) {
        // The leading "/" makes the name absolute from the classpath root.
        return getClass().getResourceAsStream( "/" + libFileName );
    }

    private String readMd5File(String libFile) throws IOException {
        InputStream md5InputStream = getClass().getResourceAsStream(libFile);

        byte[] buffer = new byte[512];

        // A single read of at most 512 bytes; setLength then trims the 512-character string to the
        // bytes actually read.
        int read = md5InputStream.read(buffer);
        md5InputStream.close();
        StringBuilder md5Builder = new StringBuilder();

        md5Builder.append(new String(buffer));
        md5Builder.setLength(read);

        return md5Builder.toString();
    }

    private String computeCachedMd5(File libCacheFile) throws IOException, NoSuchAlgorithmException {
        RandomAccessFile raf = new RandomAccessFile(libCacheFile, "r");
        byte[] buffer = new byte[0];
        if (raf.length() <= Integer.MAX_VALUE) {
            buffer = new byte[(int)raf.length()];
            raf.readFully(buffer);
        }

        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(buffer);

        buffer = md.digest();

        raf.close();

        // Lowercase hex from ClientUtils.toHex, 32 characters for MD5. checkMd5 compares it
        // exactly with the resource text.
        return ClientUtils.toHex(buffer);
    }

    private boolean checkMd5(File libCacheFile, String libFileName) throws IOException, NoSuchAlgorithmException {
        // For example, "lib.so" is checked against the resource "/lib.so.md5".
        String md5File = String.format("/%s.md5", new Object[]{libFileName});
        String md5Calculated;
        String md5Orig;

        md5Orig = readMd5File(md5File);
        md5Calculated = computeCachedMd5(libCacheFile);

        return md5Calculated.equals(md5Orig);
    }

    private String buildCacheFilePath(String fileName) {
        // location of user cache directory
        String cacheDir = System.getProperty("deployment.user.cachedir");
        if (cacheDir == null) {
            // Fallback to user directory
            cacheDir = String.format("%s", new Object[]{System.getProperty("user.home")});
        }

        URL base = this.getCodeBase();
        String filePath;

        // For a file: code base the cached file sits directly in the cache directory, with no
        // prefix.
        if ("file".equals(base.getProtocol())) {
            filePath = String.format("%s%s%s", new Object[]{cacheDir, File.separator, fileName});
            return filePath;
        }

        String host = base.getHost();
        String dir = base.getPath();
        int port = base.getPort();

        String subDir;
        if (dir.length() > 1) {
            // The first and last characters of the path are dropped, then both kinds of slash
            // become "_". For example, "/apps/client/" becomes "apps_client".
            subDir = dir.substring(1, dir.length()-1).replaceAll("/", "_").replaceAll("\\\\", "_");
        } else {
            subDir = "";
        }
        // Example: host "host", port 8080, path "/apps/client/" and "lib.so" give
        // "<cacheDir>/host_8080_apps_client_lib.so". Port -1 (none in the URL) is written as 80.
        filePath = String.format("%s%s%s_%d_%s_%s", new Object[]{cacheDir, File.separator, host, port==-1?80:port, subDir, fileName});

        return filePath;
    }

    protected void grantAccess() {
        EmptyPrivilegedAction prevAction = new EmptyPrivilegedAction( this );
        // Runs the action, which returns null, inside AccessController.doPrivileged.
        AccessController.doPrivileged( prevAction );
    }

    public static void main(String[] args) {
    }

    private void exchangeKey(int keyLength) throws ClientException {
        // dcs.kxa returns a list whose first element is a Vector of prime, generator and server
        // public value. The client's public value goes back via dcs.kxb, and sendKey runs only
        // after both calls succeed.
        List result = _transport.invoke("dcs.kxa", new Object[] {keyLength});
        ClientUtils helper = new ClientUtils();
        byte[] keyB = helper.keyExchange((Vector)result.get(0));
        _transport.invoke("dcs.kxb", new Object[] {keyB});
        _transport.sendKey(helper.getKey());
    }

}
