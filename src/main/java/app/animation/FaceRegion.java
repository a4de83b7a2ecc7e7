/*
 * Named face areas that serve as keys into FaceRegionIndices, from the outline through brows,
 * eyes, lips and nose to the cheeks.
 */
package app.animation;

public enum FaceRegion {
        OVAL(),
        LEFT_EYEBROW(),
        RIGHT_EYEBROW(),
        LEFT_EYE(),
        RIGHT_EYE (),
        LIP(),
        NOSE(),
        LEFT_CHEEK(),
        RIGHT_CHEEK()
    }
