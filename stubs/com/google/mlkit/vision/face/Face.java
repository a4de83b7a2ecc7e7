// Stand-in for ML Kit's Face (com.google.mlkit:face-detection), not the real library.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.List;

/**
 * Keeps only the bounding box and contours, unlike ML Kit's Face, which also offers landmarks and
 * head angles.
 */
public class Face {
    private final Rect boundingBox;
    private final List<FaceContour> contours;

    Face(Rect boundingBox, List<FaceContour> contours) {
        this.boundingBox = boundingBox;
        this.contours = contours;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<FaceContour> getAllContours() {
        return contours;
    }
}
