/*
 * Fixed lookup from each FaceRegion to the landmark numbers that form it, e.g. LIP to 8 through 11
 * and OVAL to 1 alone. The numbers run from 1 to 15 and each is used once, the same set as the
 * keys of LandmarkIndexMap.pointIndexMap.
 */
package app.animation;

import java.util.Map;

import kotlin.Pair;

public final class FaceRegionIndices {

    /**
     * Kotlin's mapOf yields a read-only map that keeps this insertion order.
     */
    public static final Map<FaceRegion, Integer[]> regionIndices=kotlin.collections.MapsKt.mapOf(
            new Pair<FaceRegion, Integer[]>(FaceRegion.OVAL, new Integer[]{1}),
            new Pair(FaceRegion.LEFT_EYEBROW, new Integer[]{2, 3}),
            new Pair(FaceRegion.RIGHT_EYEBROW, new Integer[]{4, 5}),
            new Pair(FaceRegion.LEFT_EYE, new Integer[]{6}),
            new Pair(FaceRegion.RIGHT_EYE, new Integer[]{7}),
            new Pair(FaceRegion.LIP, new Integer[]{8, 9, 10, 11}),
            new Pair(FaceRegion.NOSE, new Integer[]{12, 13}),
            new Pair(FaceRegion.LEFT_CHEEK, new Integer[]{14}),
            new Pair(FaceRegion.RIGHT_CHEEK, new Integer[]{15})
    );
    /** Map FaceRegion enum to landmark indices */
}
