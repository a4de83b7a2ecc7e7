// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection), not the real library: no model, it
// takes the pixels that differ clearly from the picture's border colour as the one face.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceDetector {
    /** A pixel belongs to the shape when its r+g+b distance to the border colour exceeds this. */
    private static final int THRESHOLD = 90;

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    /**
     * Detection runs on the calling thread and the task is already complete, whereas the real
     * detector works in the background and completes the task later.
     */
    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        List<Face> faces = new ArrayList<>();
        Rect box = findShape(bitmap);
        // At most one face is returned here, while the real detector can report several.
        if (box != null && box.width() >= options.minFaceSize * bitmap.getWidth()) {
            List<FaceContour> contours = new ArrayList<>();
            if (options.contourMode == FaceDetectorOptions.CONTOUR_MODE_ALL) {
                addContours(contours, box);
            }
            faces.add(new Face(box, contours));
        }
        return Tasks.forResult(faces);
    }

    /** Called by the camera's FaceDetectorProcessor.stop; the stand-in holds nothing to release. */
    public void close() {
    }

    /** Bounding box of the pixels that differ clearly from the border's median colour, or null. */
    private static Rect findShape(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w < 3 || h < 3) {
            return null;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int borderCount = 2 * w + 2 * (h - 2);
        int[][] channels = new int[3][borderCount];
        int n = 0;
        for (int i = 0; i < w * h; i++) {
            int x = i % w;
            int y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                channels[0][n] = (pixels[i] >> 16) & 0xff;
                channels[1][n] = (pixels[i] >> 8) & 0xff;
                channels[2][n] = pixels[i] & 0xff;
                n++;
            }
        }
        int[] reference = new int[3];
        for (int c = 0; c < 3; c++) {
            Arrays.sort(channels[c]);
            reference[c] = channels[c][borderCount / 2];
        }

        int minX = w, minY = h, maxX = -1, maxY = -1, count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int d = Math.abs(((p >> 16) & 0xff) - reference[0])
                        + Math.abs(((p >> 8) & 0xff) - reference[1])
                        + Math.abs((p & 0xff) - reference[2]);
                if (d > THRESHOLD) {
                    count++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // a few stray pixels are no face
        if (count < Math.max(16, w * h / 200)) {
            return null;
        }
        return new Rect(minX, minY, maxX + 1, maxY + 1);
    }

    /** Contour types 1 (FACE) to 15 (RIGHT_CHEEK), laid out in the box in the usual proportions of a face. */
    private static void addContours(List<FaceContour> contours, Rect box) {
        // 1 FACE: the oval, from the top clockwise
        contours.add(contour(1, box, ellipse(36, 0.5f, 0.5f, 0.5f, 0.5f, -Math.PI / 2)));
        // 2..5 eyebrows, top and bottom edges, each from the outer end inwards: 2, 3 on the
        // picture's left, 4, 5 on its right
        contours.add(contour(2, box, arc(5, 0.18f, 0.42f, 0.30f, -0.03f)));
        contours.add(contour(3, box, arc(5, 0.18f, 0.42f, 0.34f, -0.02f)));
        contours.add(contour(4, box, arc(5, 0.82f, 0.58f, 0.30f, -0.03f)));
        contours.add(contour(5, box, arc(5, 0.82f, 0.58f, 0.34f, -0.02f)));
        // 6, 7 eyes, from the left corner over the top
        contours.add(contour(6, box, ellipse(16, 0.32f, 0.42f, 0.09f, 0.04f, Math.PI)));
        contours.add(contour(7, box, ellipse(16, 0.68f, 0.42f, 0.09f, 0.04f, Math.PI)));
        // 8..11 lips: upper top and upper bottom from left to right, lower top and lower bottom back
        contours.add(contour(8, box, arc(11, 0.35f, 0.65f, 0.72f, -0.02f)));
        contours.add(contour(9, box, arc(9, 0.38f, 0.62f, 0.745f, 0.01f)));
        contours.add(contour(10, box, arc(9, 0.62f, 0.38f, 0.755f, 0.01f)));
        contours.add(contour(11, box, arc(9, 0.62f, 0.38f, 0.78f, 0.02f)));
        // 12 nose bridge, 13 nose bottom
        contours.add(contour(12, box, new float[]{0.5f, 0.40f, 0.5f, 0.56f}));
        contours.add(contour(13, box, new float[]{0.44f, 0.62f, 0.5f, 0.64f, 0.56f, 0.62f}));
        // 14, 15 cheeks
        contours.add(contour(14, box, new float[]{0.28f, 0.6f}));
        contours.add(contour(15, box, new float[]{0.72f, 0.6f}));
    }

    /** count points around an ellipse, clockwise on the picture from the angle start. */
    private static float[] ellipse(int count, float cx, float cy, float rx, float ry, double start) {
        float[] uv = new float[count * 2];
        for (int i = 0; i < count; i++) {
            double t = start + 2 * Math.PI * i / count;
            uv[2 * i] = cx + rx * (float) Math.cos(t);
            uv[2 * i + 1] = cy + ry * (float) Math.sin(t);
        }
        return uv;
    }

    /** count points from u0 to u1 at height v, bent by bend at the middle. */
    private static float[] arc(int count, float u0, float u1, float v, float bend) {
        float[] uv = new float[count * 2];
        for (int i = 0; i < count; i++) {
            float f = i / (float) (count - 1);
            uv[2 * i] = u0 + (u1 - u0) * f;
            uv[2 * i + 1] = v + bend * (float) Math.sin(Math.PI * f);
        }
        return uv;
    }

    private static FaceContour contour(int type, Rect box, float[] uv) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < uv.length; i += 2) {
            points.add(new PointF(box.left + uv[i] * box.width(), box.top + uv[i + 1] * box.height()));
        }
        return new FaceContour(type, points);
    }
}
