/*
 * Reacts to every layout pass of the view it is attached to and ignores the old and new bounds it
 * receives, so even a pass that keeps the same size marks the transform as stale.
 */
package camerautil;

import android.view.View;

import com.calroren.facecamera.GraphicOverlay;

/**
 * Marks the overlay's transform as out of date whenever the overlay is laid out again, so the
 * next draw recomputes it for the new view size.
 */
public final class OverlayLayoutListener implements View.OnLayoutChangeListener {
    public final GraphicOverlay overlay;

    public OverlayLayoutListener(GraphicOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.overlay.dirty = true;
    }
}
