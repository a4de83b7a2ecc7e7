package com.calroren.facemorphing;

import android.graphics.PointF;

/**
 * Class MorphLib provides native triangulation functions for morphing engine
 */

public class MorphLib {
    /*- @param pts - array of points for which triangulation to be calculated
     */
    public static int[] triangulatePoints(PointF[] pts) {
        float[] fpts = new float[pts.length * 2];

        int k = 0;
        for (PointF f : pts) {
            // k is always even, so point i is stored at 2i and 2i + 1.
            fpts[k - (k % 2)] = f.x;
            fpts[k + 1 - (k % 2)] = f.y;
            k += 2;
        }

        // goalNb is the point count, half the array length. For example, 68 points give 136 floats
        // and 68. An empty array passes 0.
        return triangulate(fpts, fpts.length / 2);
    }

    /**
     * Method calculates the triangulation for given set of points, returns set of triangles
     * indices.
     */

    private static native int[] triangulate(float[] pts, int goalNb);

    static {
        System.loadLibrary("stmorphlib3");
    }

}
