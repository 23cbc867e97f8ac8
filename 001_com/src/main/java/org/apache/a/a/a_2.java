package org.apache.a.a;

/**
 * Thrown when a Decoder has encountered a problem decoding data.
 */
public final class a_2 extends Exception {

    public a_2(String s) {
        super(s);
    }
}
