package com.calroren.facecamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.ByteArrayOutputStream;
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
        this.boxPaint.setStrokeWidth(2.0f * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void process(final byte[] data, final int width, final int height, final int rotation,
                        final GraphicOverlay overlay) {
        synchronized (this) {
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
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap upright = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        List<Face> faces = Tasks.await(this.detector.process(InputImage.fromBitmap(upright, 0)));
        // The boxes are drawn in image coordinates; the overlay maps them onto the preview.
        Bitmap boxes = Bitmap.createBitmap(upright.getWidth(), upright.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(boxes);
        for (Face face : faces) {
            canvas.drawRect(face.getBoundingBox(), this.boxPaint);
        }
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
        this.executor.shutdown();
        this.detector.close();
    }
}
