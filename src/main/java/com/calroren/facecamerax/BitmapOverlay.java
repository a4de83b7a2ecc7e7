/*
 * Draws one fixed bitmap as an overlay graphic, painting it onto the overlay's canvas through the
 * overlay's identityMatrix with no Paint.
 */
package com.calroren.facecamerax;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BitmapOverlay extends GraphicOverlay.Graphic {
    public final Bitmap bitmap;

    public BitmapOverlay(final GraphicOverlay overlay, final Bitmap image) {
        super(overlay);
        bitmap = image;
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.drawBitmap(bitmap, overlay.identityMatrix, null);
    }
}
