package app.animation;

import java.util.Map;

import q7.b_2;

public final class LandmarkIndexMap {
    /**
     * Keys 1 to 15 map to 0 to 14, each one less.
     */
    public static final Map<Integer, Integer> pointIndexMap = r7.q.q(
            new b_2(1, 0),
            new b_2(2, 1),
            new b_2(3, 2),
            new b_2(4, 3),
            new b_2(5, 4),
            new b_2(6, 5),
            new b_2(7, 6),
            new b_2(8, 7),
            new b_2(9, 8),
            new b_2(10, 9),
            new b_2(11, 10),
            new b_2(12, 11),
            new b_2(13, 12),
            new b_2(14, 13),
            new b_2(15, 14)
    );
    /**
     * Must equal the number of entries in pointIndexMap.
     */
    public static final int pointCount = 15;
}
