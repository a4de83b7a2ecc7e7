/*
 * Single-method contract; with every frame, CameraSource passes its own graphicOverlay as overlay.
 */
package com.calroren.facecamera;

/**
 * Receives the camera's preview frames (NV21 bytes of the preview size) from CameraSource.
 * rotation is the clockwise turn in degrees that makes the frame upright.
 */
public interface FrameProcessor {
    void process(byte[] data, int width, int height, int rotation, GraphicOverlay overlay);
}
