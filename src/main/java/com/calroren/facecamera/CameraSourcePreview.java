/*
 * Lays out its own SurfaceView plus any other child, such as the overlay. A start needs two flags:
 * startRequested, which nothing in this class sets to true, and surfaceAvailable, which the
 * SurfaceHolder callback sets. startIfReady runs when either flag may have become true and starts
 * the camera only when both are. After starting, it copies the upright image size into the overlay
 * and requests a layout, so onLayout can size the surface to match.
 */
package com.calroren.facecamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview on a SurfaceView, scaled to fill this view and cropped the same way
 * GraphicOverlay maps the image, so the overlay child lines up with the preview.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";
    public final SurfaceView surfaceView;
    public CameraSource cameraSource;
    public GraphicOverlay overlay;
    public boolean startRequested = false;
    public boolean surfaceAvailable = false;

    public CameraSourcePreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.surfaceView = new SurfaceView(context);
        this.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                CameraSourcePreview.this.surfaceAvailable = true;
                try {
                    // A pending start is retried here. An IOException is only logged, and
                    // startRequested stays true, so the next surface that is created tries again.
                    CameraSourcePreview.this.startIfReady();
                } catch (IOException e) {
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag is cleared; a later startIfReady waits until a new surface exists.
                CameraSourcePreview.this.surfaceAvailable = false;
            }
        });
        this.addView(this.surfaceView);
    }

    /**
     * Starts the camera source once a start is requested and the surface exists, and gives the
     * overlay the size of the upright preview image.
     */
    public void startIfReady() throws IOException {
        if (this.startRequested && this.surfaceAvailable) {
            CameraSource source = this.cameraSource;
            source.start(this.surfaceView.getHolder());
            GraphicOverlay graphicOverlay = this.overlay;
            if (graphicOverlay != null) {
                Camera.Size size = source.previewSize;
                // A turn of 90 or 270 swaps width and height: a 640x480 preview with
                // rotationDegrees 90 gives the overlay 480x640.
                boolean turned = source.rotationDegrees % 180 != 0;
                synchronized (graphicOverlay.lock) {
                    graphicOverlay.imageWidth = turned ? size.height : size.width;
                    graphicOverlay.imageHeight = turned ? size.width : size.height;
                    graphicOverlay.mirrored = source.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    // dirty makes the overlay recompute its mapping for the new image size and
                    // mirroring.
                    graphicOverlay.dirty = true;
                }
                graphicOverlay.clearGraphics();
            }
            // Clearing the request means a recreated surface does not restart the camera until
            // startRequested is set again.
            this.startRequested = false;
            // A new layout pass lets onLayout size the surface from the overlay's new image size.
            this.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int imageWidth = width;
        int imageHeight = height;
        // Until the overlay knows the image size, the view's own size is used instead, which gives
        // scale 1 and a surface that fills the view exactly.
        if (this.overlay != null && this.overlay.imageWidth > 0 && this.overlay.imageHeight > 0) {
            imageWidth = this.overlay.imageWidth;
            imageHeight = this.overlay.imageHeight;
        }
        // Taking the larger ratio fills the view and crops the overflow: a 1080x1920 view with a
        // 480x640 image gives scale max(2.25, 3.0) = 3.0, a 1440x1920 surface and childLeft
        // (1080-1440)/2 = -180.
        float scale = Math.max((float) width / imageWidth, (float) height / imageHeight);
        int surfaceWidth = Math.round(imageWidth * scale);
        int surfaceHeight = Math.round(imageHeight * scale);
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            // Every child other than the surface, such as the overlay, gets exactly the view's
            // bounds, so its centred crop matches the surface.
            int childWidth = child == this.surfaceView ? surfaceWidth : width;
            int childHeight = child == this.surfaceView ? surfaceHeight : height;
            int childLeft = (width - childWidth) / 2;
            int childTop = (height - childHeight) / 2;
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }
}
