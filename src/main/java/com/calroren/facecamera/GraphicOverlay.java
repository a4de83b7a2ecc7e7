/*
 * Draws a list of graphics over a camera image whose size is held in imageWidth and imageHeight,
 * mapping image coordinates onto the view through one shared Matrix. onDraw rebuilds that matrix
 * while dirty is set and then has each graphic draw itself, all under lock, which clearGraphics
 * also takes. Graphics such as BitmapGraphic read overlay.transform, so they can work in image
 * pixels.
 */
package com.calroren.facecamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import camerautil.OverlayLayoutListener;

import java.util.ArrayList;
import java.util.Iterator;

public class GraphicOverlay
extends View {
    public int imageHeight;
    public int imageWidth;
    public boolean mirrored;
    public float offsetX;
    public float offsetY;
    public final Object lock = new Object();
    /**
     * Graphic objects to draw, guarded by lock.
     */
    public final ArrayList graphics = new ArrayList<>();
    public final Matrix transform = new Matrix();
    public float scale = 1.0f;
    /**
     * Set while the matrix must be rebuilt; updateTransformationMatrix clears it once the matrix
     * is built.
     */
    public boolean dirty = true;

    public GraphicOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.addOnLayoutChangeListener(new OverlayLayoutListener(this));
    }

    public final void clearGraphics() {
        synchronized (this.lock) {
            this.graphics.clear();
        }
        // postInvalidate lets this be called off the UI thread, and it runs after the lock is
        // released.
        this.postInvalidate();
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this.lock) {
            this.updateTransformationMatrix();
            Iterator iterator = this.graphics.iterator();
            while (iterator.hasNext()) {
                ((Graphic) iterator.next()).draw(canvas);
            }
        }
    }

    // Scales the image to fill the view, centers it and mirrors it when requested.
    public final void updateTransformationMatrix() {
        // Skipped while no image size is known, so the matrix keeps its last value, which is the
        // identity at first.
        if (this.dirty && this.imageWidth > 0 && this.imageHeight > 0) {
            float viewAspectRatio = (float) this.getWidth() / this.getHeight();
            float imageAspectRatio = (float) this.imageWidth / this.imageHeight;
            this.offsetX = 0.0f;
            this.offsetY = 0.0f;
            // A view wider than the image fits the width and crops top and bottom: a 1920x1080
            // view with a 640x480 image gives scale 3 and a 1920x1440 image, so offsetY = (1440 -
            // 1080) / 2 = 180. Otherwise the height fits: a 1080x1920 view with a 480x640 image
            // gives scale 3 and offsetX 180.
            if (viewAspectRatio > imageAspectRatio) {
                this.scale = (float) this.getWidth() / this.imageWidth;
                this.offsetY = (this.getWidth() / imageAspectRatio - this.getHeight()) / 2.0f;
            } else {
                this.scale = (float) this.getHeight() / this.imageHeight;
                this.offsetX = (this.getHeight() * imageAspectRatio - this.getWidth()) / 2.0f;
            }
            transform.reset();
            transform.setScale(scale, scale);
            transform.postTranslate(-this.offsetX, -this.offsetY);
            if (this.mirrored) {
                // The mirror is applied last, around the view's center, so it flips the image
                // after it has been scaled and centered.
                transform.postScale(-1.0f, 1.0f, this.getWidth() / 2.0f, this.getHeight() / 2.0f);
            }
            this.dirty = false;
        }
    }

    public static abstract class Graphic {
        public final GraphicOverlay overlay;

        public Graphic(GraphicOverlay graphicOverlay) {
            this.overlay = graphicOverlay;
        }

        public abstract void draw(Canvas canvas);
    }

}
