/*
 * Wraps the android.hardware.Camera API. start picks the first camera whose facing matches, sets
 * the display and JPEG rotation, and installs a preview callback that sends every frame, with its
 * size and rotation, to the current frameProcessor. lock serialises start, stop and the preview
 * restart after a picture, and each frame takes it briefly to read frameProcessor. Because start
 * returns early while a camera is open, stop must run before a new facing can take effect.
 */
package com.calroren.facecamera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the camera of the chosen facing, shows its preview on a surface and hands each preview
 * frame to the frame processor. FaceCameraActivity takes the picture through camera and the
 * callbacks below.
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    public final Activity activity;
    public final GraphicOverlay graphicOverlay;
    /**
     * lock guards camera and frameProcessor.
     */
    public final Object lock = new Object();
    public Camera camera;
    /**
     * 0 is Camera.CameraInfo.CAMERA_FACING_BACK and 1 CAMERA_FACING_FRONT.
     */
    public int facing = 0;
    public FrameProcessor frameProcessor;
    public Camera.Size previewSize;
    /**
     * Clockwise turn that makes the sensor's image upright on the current display; it is also
     * written to the JPEG (Parameters.setRotation).
     */
    public int rotationDegrees;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this.activity = activity;
        this.graphicOverlay = graphicOverlay;
    }

    /**
     * Opens the camera of the current facing and starts its preview on holder. Does nothing when
     * a camera is open already.
     */
    public void start(SurfaceHolder holder) throws IOException {
        synchronized (this.lock) {
            if (this.camera != null) {
                return;
            }
            int requestedFacing;
            // facing is copied once under this object's own monitor, which is separate from lock,
            // and the search below uses the copy.
            synchronized (this) {
                requestedFacing = this.facing;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraId = -1;
            // The loop takes the first camera with the wanted facing; after the break, info still
            // holds that camera's data, which the rotation code below reads.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == requestedFacing) {
                    cameraId = i;
                    break;
                }
            }
            // The throw releases the lock and leaves camera null, so start can be called again.
            if (cameraId == -1) {
                throw new IOException("Could not find requested camera.");
            }
            Camera opened = Camera.open(cameraId);
            if (opened == null) {
                throw new IOException("Could not open camera " + cameraId);
            }
            // getRotation returns 0 to 3 for the display's quarter turns, so degrees is 0, 90, 180
            // or 270.
            int degrees = this.activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
            int displayAngle;
            // The front camera's preview is shown mirrored, so its display turn goes the other way.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Example: a front sensor with orientation 270 on an unrotated display gives
                // rotationDegrees 270 and displayAngle (360-270)%360 = 90.
                this.rotationDegrees = (info.orientation + degrees) % 360;
                displayAngle = (360 - this.rotationDegrees) % 360;
            } else {
                // Example: a back sensor with orientation 90 on a display turned 90 gives
                // (90-90+360)%360 = 0; adding 360 keeps the value non-negative before the modulo.
                this.rotationDegrees = (info.orientation - degrees + 360) % 360;
                displayAngle = this.rotationDegrees;
            }
            opened.setDisplayOrientation(displayAngle);
            Camera.Parameters parameters = opened.getParameters();
            parameters.setRotation(this.rotationDegrees);
            opened.setParameters(parameters);
            // No preview size is set on parameters, so this is the camera's default size;
            // CameraSourcePreview and the frame callback both read it.
            this.previewSize = parameters.getPreviewSize();
            opened.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera frameCamera) {
                    FrameProcessor processor;
                    // Only the processor reference is read under lock; process runs outside it, so
                    // a slow processor does not hold up start or stop.
                    synchronized (CameraSource.this.lock) {
                        processor = CameraSource.this.frameProcessor;
                    }
                    if (processor != null) {
                        // previewSize and rotationDegrees are read without the lock; start sets
                        // both before the preview begins.
                        Camera.Size size = CameraSource.this.previewSize;
                        processor.process(data, size.width, size.height, CameraSource.this.rotationDegrees,
                                CameraSource.this.graphicOverlay);
                    }
                }
            });
            opened.setPreviewDisplay(holder);
            opened.startPreview();
            // camera is assigned last, so if any earlier step throws, camera stays null and the
            // early-return check above does not block a retry.
            this.camera = opened;
        }
    }

    /**
     * Stops the preview and releases the camera; start opens it again.
     */
    public void stop() {
        synchronized (this.lock) {
            if (this.camera != null) {
                this.camera.stopPreview();
                // Clearing the callback stops frame delivery to the processor before the camera is
                // released.
                this.camera.setPreviewCallback(null);
                this.camera.release();
                // With camera set to null, the next start can open a camera again, and
                // JpegCallback skips its preview restart.
                this.camera = null;
            }
        }
    }

    /**
     * Receives the taken picture's bytes.
     */
    public interface PictureTakenCallback {
        void onPictureTaken(byte[] data);
    }

    /**
     * Given so the device plays its shutter sound.
     */
    public static final class ShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
        }
    }

    /**
     * Passes the JPEG to callback, then restarts the preview, which stops when a picture is taken.
     */
    public final class JpegCallback implements Camera.PictureCallback {
        /**
         * Set by the caller before a picture is taken; when it is null the bytes are dropped, but
         * the preview still restarts.
         */
        public PictureTakenCallback callback;

        @Override
        public void onPictureTaken(byte[] data, Camera pictureCamera) {
            if (this.callback != null) {
                this.callback.onPictureTaken(data);
            }
            // camera is checked under lock, so a picture that arrives after stop does not restart
            // a released camera.
            synchronized (CameraSource.this.lock) {
                if (CameraSource.this.camera != null) {
                    CameraSource.this.camera.startPreview();
                }
            }
        }
    }
}
