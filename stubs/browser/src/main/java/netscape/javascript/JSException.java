/*
 * Stand-in for the browser Java Plug-in's netscape.javascript.JSException.
 */
package netscape.javascript;

/**
 * Unlike the plug-in's class, this one has no constructor without a message.
 */
public class JSException extends RuntimeException {

    public JSException(String message) {
        super(message);
    }
}
