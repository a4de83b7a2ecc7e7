package app.animation;

import java.util.Map;

import q7.b_2;

public final class FaceRegionIndices {

    /**
     * Keys 1 to 15 appear exactly once across all regions. Map them through
     * LandmarkIndexMap.pointIndexMap to get 0-based positions.
     */
    public static final Map<FaceRegion, Integer[]> regionIndices=r7.q.q(
            new b_2<FaceRegion, Integer[]>(FaceRegion.OVAL, new Integer[]{1}),
            new b_2(FaceRegion.LEFT_EYEBROW, new Integer[]{2, 3}),
            new b_2(FaceRegion.RIGHT_EYEBROW, new Integer[]{4, 5}),
            new b_2(FaceRegion.LEFT_EYE, new Integer[]{6}),
            new b_2(FaceRegion.RIGHT_EYE, new Integer[]{7}),
            new b_2(FaceRegion.LIP, new Integer[]{8, 9, 10, 11}),
            new b_2(FaceRegion.NOSE, new Integer[]{12, 13}),
            new b_2(FaceRegion.LEFT_CHEEK, new Integer[]{14}),
            new b_2(FaceRegion.RIGHT_CHEEK, new Integer[]{15})
    );
    /** Map FaceRegion enum to landmark indices */
}
