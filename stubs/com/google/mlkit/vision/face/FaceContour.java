// Stand-in for ML Kit's FaceContour (com.google.mlkit:face-detection), not the real library.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

/**
 * Lacks ML Kit's contour type constants, such as FACE_OVAL.
 */
public class FaceContour {
    private final int faceContourType;
    private final List<PointF> points;

    FaceContour(int faceContourType, List<PointF> points) {
        this.faceContourType = faceContourType;
        this.points = points;
    }

    public int getFaceContourType() {
        return faceContourType;
    }

    public List<PointF> getPoints() {
        return points;
    }
}
