package com.calroren.facemorphing;

import android.graphics.Bitmap;

/**
 * Singleton class provides the functionality of creating animated gif
 */

public final class GifAnimator {


    static {
        // The native library shared with MorphLib loads when this class is first initialized. If
        // the library is missing, loading throws UnsatisfiedLinkError.
        System.loadLibrary("stmorphlib3");
    }

    /**
     * Starts animated gif creation.
     */

    public final native int start(int width, int height, String path, int fps,
                            int dither);

    /**
     * Calculates the palette for the animated gif from the given bitmap.
     */

    public final native int calcPalette(Bitmap argbData);

    /**
     * Method creates and adds new frame of animated gif image given by its bitmap data.
     */

    public final native int addFrame(Bitmap argbData);

    /**
     * Method finishes gif creation.
     */

    public final native int end();

    /**
     * Code outside this package can only use the shared instance.
     */
    GifAnimator() {
    }

    //Singleton instance
    public static final GifAnimator instance = new GifAnimator();
}
