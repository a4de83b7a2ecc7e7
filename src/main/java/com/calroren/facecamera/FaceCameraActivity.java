/*
 * Runs a camera screen that previews frames with face detection drawn on an overlay, and on a shot
 * writes the JPEG bytes to the path given in the "output" extra, then finishes with RESULT_OK or
 * RESULT_CANCELED. onCreate picks a camera facing from the device's features, wires the shutter
 * and switch buttons, and either builds the CameraSource or asks for camera permission, whose
 * answer comes back through onRequestPermissionsResult. onResume starts the preview through
 * startPreview and onPause stops it. onDestroy and a failed start tear down the source, the
 * overlay graphics and the frame processor together under the source's lock. The facing is kept in
 * a static field, so it carries over between instances of the activity in one process.
 */
package com.calroren.facecamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.calroren.facecamera.FrameProcessor;
import camerautil.PermissionRequestListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.calroren.facemorphing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FaceCameraActivity extends AppCompatActivity {
    /**
     * Camera facing shared by all instances: 0 goes with the plain camera feature and 1 with the
     * front-camera feature, and onCreate and the switch button keep it at 0 or 1.
     */
    public static int CURRENT_CAMERA_FACING = 0;
    private static final String TAG = "FaceCamera";
    /**
     * Built by startCameraSource and set back to null by startPreview when the preview fails to
     * start; while it is null, startPreview starts nothing and takePicture ends in its error
     * dialog.
     */
    public CameraSource cameraSource = null;
    /**
     * True only when both camera features are present; onCreate shows the switch button only then.
     */
    public boolean dualCameraHW = true;
    public GraphicOverlay mGraphicOverlay;
    public CameraSourcePreview mPreview;
    /**
     * File path from the launching intent's "output" extra; takePicture writes the picture's bytes
     * here.
     */
    public String outputPath;

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                takePicture();
                return true;
            }
            default: {
                return super.onKeyDown(keyCode, keyEvent);
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                takePicture();
                return true;
            }
            // The camera key has no body of its own, so it leaves the switch and reaches the
            // takePicture call below.
            case KeyEvent.KEYCODE_CAMERA: 
        }
        takePicture();
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasCamera = false;
        try {
            PackageManager packageManager = this.getPackageManager();
            String feature = "android.hardware.camera";
            hasCamera = packageManager.hasSystemFeature(feature);
        }
        catch (Exception | NoSuchMethodError error) {
            // the feature is treated as missing
        }
        boolean hasFrontCamera = false;
        try {
            PackageManager packageManager = this.getPackageManager();
            String feature = "android.hardware.camera.front";
            hasFrontCamera = packageManager.hasSystemFeature(feature);
        }
        catch (Exception | NoSuchMethodError error) {
            // the feature is treated as missing
        }
        // With neither feature the two checks end at 0: a facing of 0 is moved to 1 here and back
        // to 0 by the next check, and a facing of 1 is moved to 0 by the next check.
        if (!hasCamera && CURRENT_CAMERA_FACING == 0) {
            CURRENT_CAMERA_FACING = 1;
        }
        if (!hasFrontCamera && CURRENT_CAMERA_FACING == 1) {
            CURRENT_CAMERA_FACING = 0;
        }
        this.dualCameraHW = hasFrontCamera && hasCamera;
        // The launching intent must carry extras here; a missing "output" string leaves outputPath
        // null, and the later write then fails into RESULT_CANCELED.
        this.outputPath = this.getIntent().getExtras().getString("output");
        this.setContentView(R.layout.facecamera);
        this.mPreview = (CameraSourcePreview) this.findViewById(R.id.preview);
        this.mGraphicOverlay = (GraphicOverlay) this.findViewById(R.id.faceOverlay);
        ((ImageButton) this.findViewById(R.id.camera_shot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FaceCameraActivity.this.takePicture();
            }
        });
        ImageButton imageButton = (ImageButton) this.findViewById(R.id.switch_camera);
        // Without both cameras the switch button is hidden but keeps its space in the layout.
        if (this.dualCameraHW) {
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FaceCameraActivity activity = FaceCameraActivity.this;
                    if (FaceCameraActivity.CURRENT_CAMERA_FACING == 0) {
                        FaceCameraActivity.CURRENT_CAMERA_FACING = 1;
                    } else {
                        FaceCameraActivity.CURRENT_CAMERA_FACING = 0;
                    }
                    // The preview's source is stopped before the facing changes, and startPreview
                    // below starts it again with the new facing.
                    CameraSource previewSource = activity.mPreview.cameraSource;
                    if (previewSource != null) {
                        previewSource.stop();
                    }
                    CameraSource source = activity.cameraSource;
                    int facing = FaceCameraActivity.CURRENT_CAMERA_FACING;
                    // Without a source (permission pending or a failed start) only the choice is
                    // kept; startCameraSource gives it to the next source.
                    if (source != null) {
                        synchronized (source) {
                            if (facing != 0 && facing != 1) {
                                throw new IllegalArgumentException("Invalid camera: " + facing);
                            }
                            source.facing = facing;
                        }
                    }
                    activity.startPreview();
                }
            });
        } else {
            imageButton.setVisibility(View.INVISIBLE);
        }
        // With the permission already held the source is built at once; otherwise request code 2
        // links the request to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            this.startCameraSource();
            return;
        }
        Log.w(TAG, "Camera permission is not granted. Requesting permission");
        String[] permissions = {"android.permission.CAMERA"};
        String permission = "android.permission.CAMERA";
        // When the platform says a rationale should be shown, no request is made here; it is left
        // to the OK action of an indefinite snackbar shown over the overlay.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, permissions, 2);
        } else {
            PermissionRequestListener listener = new PermissionRequestListener(this, permissions);
            Snackbar snackbar = Snackbar.make(this.mGraphicOverlay, R.string.permission_camera, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(android.R.string.ok, listener);
            snackbar.show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Teardown takes the source's lock and runs in the same order as the failure path in
        // startPreview: stop the camera, clear the drawn graphics, then stop the detector.
        CameraSource cameraSource = this.cameraSource;
        if (cameraSource != null) {
            synchronized (cameraSource.lock) {
                cameraSource.stop();
                cameraSource.graphicOverlay.clearGraphics();
                FrameProcessor frameProcessor = cameraSource.frameProcessor;
                // startCameraSource installs FaceDetectorProcessor instances, which this cast
                // expects.
                if (frameProcessor != null) {
                    ((FaceDetectorProcessor) frameProcessor).stop();
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the source the preview holds, which startPreview set; the source and its processor
        // are kept, and onResume starts the preview again through startPreview.
        CameraSource cameraSource = this.mPreview.cameraSource;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, the one onCreate uses, is handled here.
        if (requestCode != 2) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Only the first result is checked, since CAMERA is the only permission asked for. A grant
        // builds the source; the preview itself is started by startPreview, which onResume calls.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            this.startCameraSource();
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Permission not granted: results len = ").append(grantResults.length).append(" Result code = ");
        // An empty result array logs "Permission not granted: results len = 0 Result code =
        // (empty)".
        Object resultCode = grantResults.length > 0 ? (Object) Integer.valueOf(grantResults[0]) : "(empty)";
        String message = stringBuilder.append(resultCode).toString();
        Log.e(TAG, message);
        // Any denial ends in a dialog whose OK button finishes the activity.
        DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                FaceCameraActivity.this.finish();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name).setMessage(R.string.no_permission).setPositiveButton(android.R.string.ok, finishListener).show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.startPreview();
    }

    public final void startCameraSource() {
        // The CameraSource is built once, for the current facing, and reused; later calls only
        // replace its frame processor.
        if (this.cameraSource == null) {
            this.cameraSource = new CameraSource(this, this.mGraphicOverlay);
            this.cameraSource.facing = CURRENT_CAMERA_FACING;
        }
        // No landmarks, contours or classification; fast mode with face tracking, and faces whose
        // head is narrower than 0.1 of the image width are skipped.
        FaceDetectorOptions options = new FaceDetectorOptions.Builder().setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE).setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE).setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST).enableTracking().setMinFaceSize(0.1f).build();
        CameraSource source = this.cameraSource;
        FaceDetectorProcessor processor = new FaceDetectorProcessor(this, options);
        // Under the source's lock the overlay is cleared and any previous detector is stopped
        // before the new one is set, so the old detector is not left running alongside it.
        synchronized (source.lock) {
            source.graphicOverlay.clearGraphics();
            FrameProcessor frameProcessor = source.frameProcessor;
            if (frameProcessor != null) {
                ((FaceDetectorProcessor) frameProcessor).stop();
            }
            source.frameProcessor = processor;
        }
    }

    public final void startPreview() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(this.getApplicationContext());
        // A nonzero status only shows the error dialog with request code 9001; the preview is
        // still attempted.
        if (status != ConnectionResult.SUCCESS) {
            availability.getErrorDialog(this, status, 9001, null).show();
        }
        // Nothing starts while cameraSource is null, as before permission is granted or after a
        // failed start.
        CameraSource source = this.cameraSource;
        if (source != null) {
            try {
                CameraSourcePreview preview = this.mPreview;
                // The preview is given the overlay and the source and marked as requested before
                // startIfReady, which may throw IOException.
                preview.overlay = this.mGraphicOverlay;
                preview.cameraSource = source;
                preview.startRequested = true;
                preview.startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // On failure the source is torn down as in onDestroy and dropped, so later
                // startPreview calls do nothing until startCameraSource builds a new one.
                CameraSource failedSource = this.cameraSource;
                synchronized (failedSource.lock) {
                    failedSource.stop();
                    failedSource.graphicOverlay.clearGraphics();
                    FrameProcessor frameProcessor = failedSource.frameProcessor;
                    if (frameProcessor != null) {
                        ((FaceDetectorProcessor) frameProcessor).stop();
                    }
                }
                this.cameraSource = null;
            }
        }
    }

    public final void takePicture() {
        // Any Throwable in this block, including the one from locking on a null cameraSource,
        // shows an error dialog whose OK button finishes the activity.
        try {
            CameraSource source = this.cameraSource;
            CameraSource.PictureTakenCallback pictureCallback = new CameraSource.PictureTakenCallback() {
                @Override
                public final void onPictureTaken(byte[] data) {
                    FaceCameraActivity activity = FaceCameraActivity.this;
                    Intent intent = new Intent();
                    try {
                        File file = new File(activity.outputPath);
                        try (FileOutputStream stream = new FileOutputStream(file)) {
                            stream.write(data);
                        }
                        activity.setResult(RESULT_OK, intent);
                    } catch (Exception e) {
                        activity.setResult(RESULT_CANCELED, intent);
                    }
                    activity.finish();
                }
            };
            // With no open camera the shot is skipped without any message.
            synchronized (source.lock) {
                Camera camera = source.camera;
                if (camera != null) {
                    CameraSource.ShutterCallback shutterCallback = new CameraSource.ShutterCallback();
                    // JpegCallback is an inner class of the source, so it is created through that
                    // instance; only the JPEG callback is passed, and raw and postview are null.
                    CameraSource.JpegCallback jpegCallback = source.new JpegCallback();
                    jpegCallback.callback = pictureCallback;
                    camera.takePicture(shutterCallback, null, null, jpegCallback);
                }
            }
        }
        catch (Throwable error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Camera ERROR!\n" + error.getLocalizedMessage() + "\nPlease switch on \n"
                    + this.getString(R.string.systemcamera) + "\n in the menu.");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    FaceCameraActivity.this.finish();
                }
            });
            builder.show();
        }
    }

}
