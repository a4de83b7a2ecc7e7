/*
 * Robolectric tests of taking a photo, either with the system camera through an IMAGE_CAPTURE
 * intent and a content URI or with FaceCameraActivity on a shadow camera. The setup declares a
 * back camera with id 0 turned 90 degrees and grants the needed permissions; teardown clears the
 * camera list and the static facing choice so that no test sees another's camera. The in-app tests
 * create the preview surface by hand, feed preview frames or the JPEG callback directly and check
 * the face overlay, the written file, which camera id was opened last and how the activity
 * finishes.
 */
package com.calroren.facemorphing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import com.calroren.facecamera.BitmapGraphic;
import com.calroren.facecamera.CameraSourcePreview;
import com.calroren.facecamera.FaceCameraActivity;
import com.calroren.facecamera.GraphicOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

import app.animation.SessionHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taking a photo with the system camera or the in-app camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceWithBackCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Back camera with id 0, mounted at 90 degrees, so 640x480 preview frames appear upright
        // as 480x640.
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void removeCamera() {
        ShadowCamera.clearCameraInfo();
        // CURRENT_CAMERA_FACING is static, so a test that switched to the front camera would
        // otherwise leave that choice for the next test.
        FaceCameraActivity.CURRENT_CAMERA_FACING = 0;
    }

    /** A 480x640 JPEG of a face-like oval on a plain background. */
    private static byte[] faceJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(230, 180, 150));
        // A 200x280 oval with two dark circles and a bar, saved as a 480x640 JPEG at quality 90;
        // the tests check only its size and that it is imported.
        canvas.drawOval(140, 160, 340, 440, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        canvas.drawCircle(200, 260, 15, paint);
        canvas.drawCircle(280, 260, 15, paint);
        canvas.drawRect(200, 360, 280, 375, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The device creates the preview's surface; the camera opens on it. */
    private static CameraSourcePreview createSurface(Activity activity) {
        CameraSourcePreview preview = activity.findViewById(R.id.preview);
        // Robolectric's fake holder does not create a surface by itself; calling surfaceCreated on
        // every registered callback does what the device would, and the preview then opens the
        // camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.surfaceView.getHolder());
        }
        return preview;
    }

    @Test
    public void systemCameraShotIsImported() throws Exception {
        // The "systemcamera" preference makes the camera button send an IMAGE_CAPTURE intent
        // instead of opening the in-app camera.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("systemcamera", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int before = SessionHolder.currentSession.images.size();
        MainScreenTest.forgetFileProviderRoots();
        activity.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        Uri output = capture.getParcelableExtra("output");
        assertEquals("content", output.getScheme());
        assertEquals("com.calroren.facemorphing.provider", output.getAuthority());
        // the camera app writes its shot through the content URI
        try (OutputStream stream = app.getContentResolver().openOutputStream(output)) {
            stream.write(faceJpeg());
        }
        // The result carries an empty intent: the app must read the shot from the URI it supplied.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Polls up to 200 times, 50 ms apart (about 10 s), until the image count grows; exactly
        // one new image is expected.
        for (int i = 0; i < 200 && SessionHolder.currentSession.images.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(before + 1, SessionHolder.currentSession.images.size());
    }

    @Test
    public void inAppCameraWritesTheShotToOutput() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.camera).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FaceCameraActivity.class.getName(), intent.getComponent().getClassName());
        File output = new File(intent.getStringExtra("output"));
        FaceCameraActivity activity = Robolectric.buildActivity(FaceCameraActivity.class, intent).setup().get();
        createSurface(activity);
        Camera camera = activity.cameraSource.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // a 640x480 preview frame (NV21) with a bright oval: the sensor is turned 90 degrees, so the
        // face box is drawn upright in a 480x640 image, at x 139..339, y 180..460
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // An ellipse centred at (320,240) with radii 140 and 100: preview x 180..460 and y
                // 140..340, which the 90 degree turn maps to image y 180..460 and x 140..340.
                float dx = (x - 320) / 140f, dy = (y - 240) / 100f;
                frame[y * 640 + x] = (byte) (dx * dx + dy * dy <= 1 ? 220 : 40);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        GraphicOverlay overlay = activity.findViewById(R.id.faceOverlay);
        // Polls up to 100 times, 50 ms apart, without idling the main looper, until the overlay
        // holds a graphic.
        for (int i = 0; i < 100 && overlay.graphics.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Bitmap boxes = ((BitmapGraphic) overlay.graphics.get(0)).bitmap;
        assertEquals(480, boxes.getWidth());
        assertEquals(640, boxes.getHeight());
        // Points on the left, right, top and bottom edges of the box are drawn, while its centre
        // stays transparent, so only the outline is painted.
        assertTrue(Color.alpha(boxes.getPixel(139, 320)) > 0);
        assertTrue(Color.alpha(boxes.getPixel(339, 320)) > 0);
        assertTrue(Color.alpha(boxes.getPixel(240, 180)) > 0);
        assertTrue(Color.alpha(boxes.getPixel(240, 460)) > 0);
        assertEquals(0, Color.alpha(boxes.getPixel(240, 320)));

        activity.findViewById(R.id.camera_shot).performClick();
        // the device delivers the JPEG to the callback given to takePicture
        byte[] jpeg = faceJpeg();
        // takePicture stored the JPEG callback in the camera's mJpegCallback field, and the
        // device's delivery is played by calling it directly.
        Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
        jpegCallback.onPictureTaken(jpeg, camera);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The file at the output path decodes to the full 480x640 shot.
        Bitmap written = BitmapFactory.decodeFile(output.getPath());
        assertEquals(480, written.getWidth());
        assertEquals(640, written.getHeight());
    }

    @Test
    public void switchButtonOpensTheFrontCameraMirrored() {
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.front", true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Front camera with id 1, mounted at 270 degrees.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        Intent intent = new Intent(app, FaceCameraActivity.class).putExtra("output", new File(app.getCacheDir(), "s.jpg").getPath());
        FaceCameraActivity activity = Robolectric.buildActivity(FaceCameraActivity.class, intent).setup().get();
        CameraSourcePreview preview = createSurface(activity);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(activity.cameraSource.camera).isPreviewing());
        // Front camera images are mirrored in the overlay, and its image width is 480, the short
        // side of the 640x480 preview once turned upright.
        assertTrue(preview.overlay.mirrored);
        assertEquals(480, preview.overlay.imageWidth);
    }

    @Test
    public void switchWhilePermissionIsPendingOpensTheChosenCameraOnceGranted() {
        // With CAMERA denied the activity cannot open a camera yet, so the switch below is made
        // while permission is pending.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.front", true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Intent intent = new Intent(app, FaceCameraActivity.class).putExtra("output", new File(app.getCacheDir(), "s.jpg").getPath());
        ActivityController<FaceCameraActivity> controller = Robolectric.buildActivity(FaceCameraActivity.class, intent).setup();
        FaceCameraActivity activity = controller.get();
        activity.findViewById(R.id.switch_camera).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant result 0 is PackageManager.PERMISSION_GRANTED; the request code 2 is passed as
        // it stands.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // Pausing and resuming, then creating the surface, must open camera 1, the one chosen
        // before the grant, rather than the back camera.
        controller.pause().resume();
        createSurface(activity);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void noCameraShowsToast() {
        // With both camera features off, the camera button shows the cantcamera toast and starts
        // no activity.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", false);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.front", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.camera).performClick();
        assertEquals(app.getString(R.string.cantcamera), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
