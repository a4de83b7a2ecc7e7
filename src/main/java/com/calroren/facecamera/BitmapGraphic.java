/*
 * Draws one bitmap on a GraphicOverlay through the overlay's shared transform, so the bitmap is
 * laid out in image pixels and gets the same scaling, cropping and mirroring as the other
 * graphics.
 */
package com.calroren.facecamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public final class BitmapGraphic
extends GraphicOverlay.Graphic {
    public final Bitmap bitmap;

    public BitmapGraphic(GraphicOverlay graphicOverlay, Bitmap bitmap) {
        super(graphicOverlay);
        this.bitmap = bitmap;
    }

    @Override
    public final void draw(Canvas canvas) {
        Matrix transform = this.overlay.transform;
        // A null paint draws with default settings.
        canvas.drawBitmap(this.bitmap, transform, null);
    }
}
