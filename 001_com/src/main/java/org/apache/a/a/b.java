package org.apache.a.a;

/**
 * Thrown when an Encoder has encountered a problem encoding data.
 */
public final class b extends Exception {

    public b(String s) {
        super(s);
    }
}
