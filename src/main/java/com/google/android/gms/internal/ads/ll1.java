/*
 * Exception that carries an int code h together with either a message or a cause.
 */
package com.google.android.gms.internal.ads;

public final class ll1 extends Exception {
    public final int h;

    public ll1(int code, String message) {
        super(message);
        this.h = code;
    }

    public ll1(int code, Exception cause) {
        super(cause);
        this.h = code;
    }
}
