/*
 * Stand-in for the browser with its Java Plug-in: puts an applet in a frame, gives it an
 * AppletStub whose parameters come from a properties file, calls init() then start(), and plays
 * the page around it. The page's window answers location.hostname from the file's
 * "location.hostname"; every other member is a page function: each call prints
 * "page: name(arg, ...)" and returns the file's "page.<name>" value, else null (undefined).
 * Lines on stdin call the applet's public methods as the page's script would:
 * "login <credential>" prints "=> result" (or the exception); "\n" in a line is a line break.
 *
 *   java -cp ... browser.AppletHost <applet class> <params file>
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class AppletHost implements AppletStub {

    private final Applet applet;
    private final Properties params;
    private final URL codeBase;
    private final List<String> calls = new ArrayList<String>();
    private JFrame frame;

    public AppletHost(Applet applet, Properties params, URL codeBase) {
        this.applet = applet;
        this.params = params;
        this.codeBase = codeBase;
        applet.setStub(this);
        JSObject.setWindow(applet, new PageWindow());
    }

    /** Shows the applet in a frame, then calls init() and start() as the plug-in does. */
    public void open() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new JFrame(applet.getClass().getSimpleName());
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.getContentPane().add(applet, BorderLayout.CENTER);
                frame.setSize(Integer.parseInt(params.getProperty("width", "480")),
                        Integer.parseInt(params.getProperty("height", "320")));
                frame.setVisible(true);
            }
        });
        applet.init();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.validate(); // lays out what init() added, as the plug-in does
            }
        });
        applet.start();
    }

    /** Closes the page: stop(), destroy() and the frame. */
    public void close() {
        applet.stop();
        applet.destroy();
        if (frame != null) {
            frame.dispose();
        }
    }

    /** Sets the answer of a page function, as a page script would define it. */
    public void setAnswer(String function, String answer) {
        params.setProperty("page." + function, answer);
    }

    /** The page-function calls made so far, as "name(arg, ...)". */
    public List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    /** Waits up to millis for a page call that starts with prefix; null if none came. */
    public String awaitCall(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (calls) {
            while (true) {
                for (String call : calls) {
                    if (call.startsWith(prefix)) {
                        return call;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                calls.wait(left);
            }
        }
    }

    /**
     * Calls a public method of the applet from a page line: the method name, then its
     * arguments separated by blanks (the last one takes the rest of the line).
     */
    public Object call(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        for (Method method : applet.getClass().getMethods()) {
            int count = method.getParameterTypes().length;
            String[] args = count == 0 ? new String[0] : rest.split("\\s+", count);
            if (!method.getName().equals(words[0]) || !Modifier.isPublic(method.getModifiers())
                    || (count == 0 ? !rest.isEmpty() : args.length != count)) {
                continue;
            }
            Object[] values = new Object[count];
            for (int i = 0; i < count; i++) {
                values[i] = convert(args[i], method.getParameterTypes()[i]);
            }
            try {
                return method.invoke(applet, values);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }
        throw new NoSuchMethodException(line);
    }

    private static Object convert(String value, Class<?> type) {
        if (type == int.class) {
            return Integer.valueOf(value);
        } else if (type == boolean.class) {
            return Boolean.valueOf(value);
        }
        return value.replace("\\n", "\n");
    }

    // AppletStub

    public boolean isActive() {
        // Always true here, whereas in the plug-in an applet is active only between start() and
        // stop().
        return true;
    }

    /**
     * In a browser this is the page's URL; here it is the same directory URL as the code base.
     */
    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    /**
     * The lookup here is case-sensitive, whereas Applet.getParameter treats names as
     * case-insensitive.
     */
    public String getParameter(String name) {
        return params.getProperty(name);
    }

    /**
     * Null here, so showDocument, getApplet and the like are unavailable; the plug-in gives a
     * working context.
     */
    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }

    /** The page's window: location.hostname, and every other member a page function. */
    final class PageWindow extends JSObject {

        public Object getMember(String name) throws JSException {
            if ("location".equals(name)) {
                return new Location();
            }
            return "function " + name;
        }

        public Object call(String name, Object[] args) throws JSException {
            String call = name + "(" + join(args) + ")";
            System.out.println("page: " + call);
            synchronized (calls) {
                calls.add(call);
                calls.notifyAll();
            }
            return params.getProperty("page." + name);
        }
    }

    final class Location extends JSObject {

        public Object getMember(String name) throws JSException {
            return params.getProperty("location." + name);
        }

        public Object call(String name, Object[] args) throws JSException {
            throw new JSException("location." + name + " is not a function");
        }
    }

    private static String join(Object[] args) {
        String text = args == null ? "" : Arrays.deepToString(args);
        return args == null ? text : text.substring(1, text.length() - 1);
    }

    public static Properties load(File file) throws IOException {
        Properties params = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            params.load(in);
        } finally {
            in.close();
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: AppletHost <applet class> <params file>");
            System.exit(2);
        }
        File file = new File(args[1]).getAbsoluteFile();
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        AppletHost host = new AppletHost(applet, load(file), codeBase(file));
        host.open();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                System.out.println("=> " + host.call(line));
            } catch (Exception e) {
                System.out.println("=> " + e);
            }
        }
    }

    private static URL codeBase(File file) throws MalformedURLException {
        return file.getParentFile().toURI().toURL();
    }
}
