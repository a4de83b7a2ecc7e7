/*
 * Tests the morph of two imported faces and the triangulation from MorphLib behind it. The first
 * test renders frames at 0, 0.5 and 1, and uses the static TriangulationCache to see that the
 * middle frame triangulated the faces' points. The second test checks triangulatePoints on small
 * point sets through the triangles helper, which makes the result independent of triangle and
 * vertex order.
 */
package com.calroren.facemorphing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.PointF;

import app.animation.MorphDocument;
import app.animation.SessionHolder;
import app.animation.VideoPrefs;
import app.common.TriangulationCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The morph between two faces and the native triangulation under it. */
@RunWith(RobolectricTestRunner.class)
public class MorphTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void midpointFrameDiffersFromBothFaces() throws Exception {
        SessionHolder.currentSession = new MorphDocument();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImportTest.pickTwoFaces(activity, tmp.getRoot());
        MorphDocument doc = SessionHolder.currentSession;
        float aspect = VideoPrefs.getAspect(activity);
        // The copies keep the end frames' pixels apart from whatever bitmap later calls return.
        Bitmap first = doc.getMorphedBitmap(0f, 320, false, false, aspect).copy(Bitmap.Config.ARGB_8888, false);
        Bitmap last = doc.getMorphedBitmap(1f, 320, false, false, aspect).copy(Bitmap.Config.ARGB_8888, false);
        // Clearing the cache first means a non-null value afterwards can only come from the 0.5
        // frame.
        TriangulationCache.cachedTriangles = null;
        Bitmap middle = doc.getMorphedBitmap(0.5f, 320, false, false, aspect);
        // the faces' points were triangulated, so the frame is a warp, not a plain cross-fade
        assertNotNull(TriangulationCache.cachedTriangles);
        assertFalse(TriangulationCache.cachedTriangles.length == 0);
        assertEquals(first.getWidth(), middle.getWidth());
        assertFalse(middle.sameAs(first));
        assertFalse(middle.sameAs(last));
    }

    @Test
    public void triangulationIsDelaunay() {
        // a square around its centre: four triangles meeting in the centre
        assertEquals(Arrays.asList("0 1 4", "0 3 4", "1 2 4", "2 3 4"),
                triangles(0, 0, 10, 0, 10, 10, 0, 10, 5, 5));
        // a flat kite: the short diagonal (2-3) is the Delaunay one
        assertEquals(Arrays.asList("0 2 3", "1 2 3"), triangles(0, 0, 10, 0, 5, 2, 5, -2));
        assertEquals(Arrays.asList("0 1 2"), triangles(0, 0, 10, 0, 0, 10));
        // Two points make no triangle, so the index array is empty.
        assertArrayEquals(new int[0], MorphLib.triangulatePoints(new PointF[]{new PointF(0, 0), new PointF(1, 1)}));
    }

    /** The triangles of the points, each as its sorted indices, in sorted order. */
    private static List<String> triangles(float... xy) {
        // The values are read as x,y pairs; an odd last value would be dropped by the integer
        // division.
        PointF[] points = new PointF[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        }
        int[] indices = MorphLib.triangulatePoints(points);
        List<String> result = new ArrayList<>();
        // Each three indices form a triangle. Sorting within each triangle and then across
        // triangles makes the list comparable whatever order the native code returns.
        for (int t = 0; t < indices.length; t += 3) {
            int[] triangle = Arrays.copyOfRange(indices, t, t + 3);
            Arrays.sort(triangle);
            result.add(triangle[0] + " " + triangle[1] + " " + triangle[2]);
        }
        result.sort(null);
        return result;
    }
}
