/*
 * Maps each one-based landmark number to its zero-based position, e.g. 8 to 7, for the 15 points
 * used in FaceRegionIndices. pointCount equals the number of entries.
 */
package app.animation;

import java.util.Map;

import kotlin.Pair;

public final class LandmarkIndexMap {
    public static final Map<Integer, Integer> pointIndexMap = kotlin.collections.MapsKt.mapOf(
            new Pair(1, 0),
            new Pair(2, 1),
            new Pair(3, 2),
            new Pair(4, 3),
            new Pair(5, 4),
            new Pair(6, 5),
            new Pair(7, 6),
            new Pair(8, 7),
            new Pair(9, 8),
            new Pair(10, 9),
            new Pair(11, 10),
            new Pair(12, 11),
            new Pair(13, 12),
            new Pair(14, 13),
            new Pair(15, 14)
    );
    /**
     * Must stay equal to the size of pointIndexMap when points are added or removed.
     */
    public static final int pointCount = 15;
}
