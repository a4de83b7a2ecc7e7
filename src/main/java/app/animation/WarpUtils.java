/*
 * Bitmap helpers for the morph frames. cropWarpBitmap decodes a FaceCrop's image from disk and
 * renders a fixed-size frame whose source window slides between the face bounds and a centred
 * window of the output aspect. clearOutsideTriangle cuts a bitmap down to one triangle by clearing
 * the pixels of a rectangle that fail barycentric tests. The two methods share no state.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public final class WarpUtils {

    /**
     * Blends the face bounds with the centred crop of the given aspect by {@code morph}
     * and draws that part of the image, scaled to fit, onto a black bitmap of height {@code h}.
     */
    public static final Bitmap cropWarpBitmap(FaceCrop face, float morph, int h, float aspect) {
        RectF base = face.bounds;

        RectF srcRect = new RectF(base.left, base.top, base.right, base.bottom);

        // The file is decoded at full size on every call; an unreadable path returns null, which
        // callers must handle.
        Bitmap fullBmp = BitmapFactory.decodeFile(face.imagePath);
        if (fullBmp == null) return null;
        // Output width; h 720 with aspect 0.75 gives 540.
        int maxSize = (int) (h * aspect);
        int imageWidth = fullBmp.getWidth();
        int imageHeight = fullBmp.getHeight();
        int cropWidth;
        int cropHeight;

        // Cross-multiplied aspect test. The window always holds the whole image: 1000x500 into
        // 540x720 keeps width 1000 and gets height 1000*720/540 = 1333, so cy becomes -416.5.
        if (imageWidth * h > maxSize * imageHeight) {
            cropWidth = imageWidth;
            cropHeight = imageWidth * h / maxSize;
        } else {
            cropHeight = imageHeight;
            cropWidth = maxSize * imageHeight / h;
        }

        float cx = (imageWidth - cropWidth) / 2f;
        float cy = (imageHeight - cropHeight) / 2f;

        // morph 1 keeps the face bounds and 0 the whole-image window; morph 0.5 with bounds left
        // 200 and window left 0 gives left 100.
        RectF finalSrcRect = new RectF(cx, cy, cx + cropWidth, cy + cropHeight);


        // Interpolate bounds
        srcRect.left = srcRect.left * morph + finalSrcRect.left * (1 - morph);
        srcRect.top = srcRect.top * morph + finalSrcRect.top * (1 - morph);
        srcRect.right = srcRect.right * morph + finalSrcRect.right * (1 - morph);
        srcRect.bottom = srcRect.bottom * morph + finalSrcRect.bottom * (1 - morph);

        // Scale to fit maxSize
        float scaleX = maxSize / srcRect.width();
        float scaleY = h / srcRect.height();
        // The smaller factor fits the blended window inside maxSize by h without distortion;
        // 1000x1333 into 540x720 gives 0.54.
        float scale = Math.min(scaleX, scaleY);

        // createBitmap with only a size and config returns a mutable bitmap, so ensureMutable
        // hands it back unchanged.
        Bitmap result = AppUtils.ensureMutable(Bitmap.createBitmap(maxSize, h, Bitmap.Config.ARGB_8888));
        Paint p = new Paint();
        p.setFilterBitmap(true);

        // Drawn size is truncated to whole pixels, and the destination is centred in the output
        // with finalSrcRect reused for it.
        int drawW = (int) (srcRect.width() * scale);
        int drawH = (int) (srcRect.height() * scale);
        cx = (maxSize - drawW) / 2f;
        cy = (h - drawH) / 2f;
        finalSrcRect = new RectF(cx, cy, cx + drawW, cy + drawH);

        Canvas canvas = new Canvas(result);
        // The black fill shows wherever the window reaches past the image or the drawn area is
        // smaller than the output.
        canvas.drawColor(Color.BLACK); // black background

        canvas.drawBitmap(
                fullBmp,
                new Rect((int) srcRect.left, (int) srcRect.top, (int) srcRect.right, (int) srcRect.bottom),
                finalSrcRect,
                p
        );

        return result;
    }

    /** Makes every pixel of the rectangle that lies outside the triangle (x0,y0,x1,y1,x2,y2) transparent. */
    public static final void clearOutsideTriangle(Bitmap bmp, float[] tri, Rect inter) {
        // Visited area is inter clamped to columns 1 to width-1 and rows 1 to height-1, both ends
        // inclusive.
        int minX = Math.max(inter.left, 1);
        int minY = Math.max(inter.top, 1);
        int maxX = Math.min(inter.right, bmp.getWidth() - 1);
        int maxY = Math.min(inter.bottom, bmp.getHeight() - 1);

        float ax = tri[0], ay = tri[1];
        float bx = tri[2], by = tri[3];
        float cx = tri[4], cy = tri[5];

        float dyBC = by - cy;
        float dxCB = cx - bx;
        float dyCA = cy - ay;
        float dxAC = ax - cx;
        // den is twice the triangle's signed area, so its sign follows the vertex order.
        float den = dyBC * dxAC - dxCB * dyCA;
        // For den > 0 each weight must lie in [0, den], for den < 0 in [den, 0]; with den 0 only
        // points whose weights are all exactly 0 are kept.
        float minVal = Math.min(den, 0f);
        float maxVal = Math.max(den, 0f);

        for (int y = minY; y <= maxY; y++) {
            // Terms that depend only on y are computed once per row.
            float v1k = dxCB * (y - cy);
            float v2k = dxAC * (y - cy);
            // Each row of the area is read, edited and written back, one new array per row.
            int[] row = new int[maxX - minX + 1];
            bmp.getPixels(row, 0, bmp.getWidth(), minX, y, row.length, 1);

            for (int x = minX; x <= maxX; x++) {
                // v, w1 and w are the weights of A, B and C times den and sum to den, so the third
                // comes by subtraction; at vertex C, v and w1 are 0 and w equals den.
                float v = dyBC * (x - cx) + v1k;
                float w1 = (x - cx) * dyCA + v2k;
                float w = den - v - w1;

                // a barycentric weight outside [minVal, maxVal] means the pixel is outside the triangle
                if (v < minVal || v > maxVal || w1 < minVal || w1 > maxVal || w < minVal || w > maxVal) {
                    // Set to fully transparent; pixels inside the triangle or on an edge keep
                    // their value.
                    row[x - minX] = 0x00000000;
                }
            }

            bmp.setPixels(row, 0, bmp.getWidth(), minX, y, row.length, 1);
        }
    }
}
