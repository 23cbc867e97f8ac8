/*
 * Stand-in for the browser Java Plug-in's netscape.javascript.JSObject (LiveConnect), with the
 * members the applets call. The applet host (browser.AppletHost) gives each applet its page window.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class JSObject {

    private static final Map<Applet, JSObject> windows = new WeakHashMap<Applet, JSObject>();

    public abstract Object getMember(String name) throws JSException;

    public abstract Object call(String methodName, Object[] args) throws JSException;

    /** The window of the page that holds the applet; a page without scripting throws. */
    public static JSObject getWindow(Applet applet) throws JSException {
        synchronized (windows) {
            JSObject window = windows.get(applet);
            if (window == null) {
                throw new JSException("No JavaScript window for this applet");
            }
            return window;
        }
    }

    /** Called by the applet host when it puts an applet on a page. */
    public static void setWindow(Applet applet, JSObject window) {
        synchronized (windows) {
            windows.put(applet, window);
        }
    }
}
