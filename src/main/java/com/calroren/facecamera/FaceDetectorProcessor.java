/*
 * Turns each accepted NV21 frame into an upright ARGB bitmap, runs the face detector on it
 * synchronously on the single worker thread, and replaces the overlay's graphics with one bitmap
 * of green boxes. The busy flag, guarded by this object's monitor, admits one frame at a time:
 * process sets it, and the worker clears it in finally whether detection succeeds or throws. After
 * stop shuts down the executor, process ignores every frame.
 */
package com.calroren.facecamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the face detector on preview frames, one at a time on a worker thread (frames that arrive
 * while one is being processed are dropped), and shows a box around each face found as a
 * BitmapGraphic in the overlay.
 */
public final class FaceDetectorProcessor implements FrameProcessor {
    private static final String TAG = "FaceDetectorProcessor";
    private final FaceDetector detector;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Paint boxPaint = new Paint();
    private boolean busy = false;

    public FaceDetectorProcessor(Context context, FaceDetectorOptions options) {
        this.detector = FaceDetection.getClient(options);
        this.boxPaint.setColor(Color.GREEN);
        this.boxPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke, converted to pixels with the display density.
        this.boxPaint.setStrokeWidth(2.0f * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void process(final byte[] data, final int width, final int height, final int rotation,
                        final GraphicOverlay overlay) {
        synchronized (this) {
            // The check and the set happen under one monitor, so two frames can never both pass.
            if (this.busy || this.executor.isShutdown()) {
                return;
            }
            this.busy = true;
        }
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FaceDetectorProcessor.this.detect(data, width, height, rotation, overlay);
                } catch (Exception e) {
                    Log.e(TAG, "Face detection failed", e);
                } finally {
                    synchronized (FaceDetectorProcessor.this) {
                        FaceDetectorProcessor.this.busy = false;
                    }
                }
            }
        });
    }

    private void detect(byte[] data, int width, int height, int rotation, GraphicOverlay overlay) throws Exception {
        // NV21: a full-size Y plane, then interleaved V and U for each 2x2 block.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = data[y * width + x] & 0xff;
                // Each V,U pair covers two rows and two columns. With width 4 and height 2, pixel
                // (3,1) reads luma at index 7 and chroma at 8 + 0 + 2 = 10, so V is at 10 and U at
                // 11.
                int chroma = width * height + (y >> 1) * width + (x & ~1);
                int v = (data[chroma] & 0xff) - 128;
                int u = (data[chroma + 1] & 0xff) - 128;
                // YUV-to-RGB conversion with full-range coefficients; each channel is clamped to
                // 0..255 before packing.
                int r = Math.max(0, Math.min(255, luma + Math.round(1.402f * v)));
                int g = Math.max(0, Math.min(255, luma - Math.round(0.344f * u + 0.714f * v)));
                int b = Math.max(0, Math.min(255, luma + Math.round(1.772f * u)));
                // Packs opaque ARGB: alpha 0xff in the top byte, then red, green and blue.
                pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // The rotation is applied to the pixels, so the detector is told 0 degrees and the boxes
        // come out in upright coordinates, matching the swapped size that CameraSourcePreview
        // gives the overlay.
        Bitmap upright = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        // Tasks.await blocks the worker thread until detection finishes and throws if it fails,
        // which is why detect runs away from the camera callback.
        List<Face> faces = Tasks.await(this.detector.process(InputImage.fromBitmap(upright, 0)));
        // The boxes are drawn in image coordinates; the overlay maps them onto the preview.
        Bitmap boxes = Bitmap.createBitmap(upright.getWidth(), upright.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(boxes);
        for (Face face : faces) {
            canvas.drawRect(face.getBoundingBox(), this.boxPaint);
        }
        // The list is replaced under overlay.lock, so only the latest frame's boxes remain;
        // postInvalidate is used because this runs off the UI thread.
        synchronized (overlay.lock) {
            overlay.graphics.clear();
            overlay.graphics.add(new BitmapGraphic(overlay, boxes));
        }
        overlay.postInvalidate();
    }

    /**
     * Drops frames from now on and closes the detector.
     */
    public void stop() {
        // shutdown still lets an already queued detection finish; after it, process sees
        // isShutdown and drops new frames.
        this.executor.shutdown();
        this.detector.close();
    }
}
