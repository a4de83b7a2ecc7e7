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
import com.calroren.facecamera.CameraSourcePreview;
import com.calroren.facecamera.FaceCameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

import app.animation.SessionHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: taking a photo with the system camera or the in-app camera. */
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
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void removeCamera() {
        ShadowCamera.clearCameraInfo();
    }

    /** A 480x640 JPEG of a face-like oval on a plain background. */
    private static byte[] faceJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(230, 180, 150));
        canvas.drawOval(140, 160, 340, 440, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        canvas.drawCircle(200, 260, 15, paint);
        canvas.drawCircle(280, 260, 15, paint);
        canvas.drawRect(200, 360, 280, 375, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void systemCameraShotIsImported() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("systemcamera", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int before = SessionHolder.currentSession.images.size();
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
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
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
        // the device creates the preview's surface; the camera opens on it
        CameraSourcePreview preview = activity.findViewById(R.id.preview);
        SurfaceHolder holder = preview.surfaceView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = activity.cameraSource.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(ShadowCamera.getLastOpenedCameraId(), 0);

        activity.findViewById(R.id.camera_shot).performClick();
        // the device delivers the JPEG to the callback given to takePicture
        byte[] jpeg = faceJpeg();
        Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
        jpegCallback.onPictureTaken(jpeg, camera);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap written = BitmapFactory.decodeFile(output.getPath());
        assertEquals(480, written.getWidth());
        assertEquals(640, written.getHeight());
    }

    @Test
    public void noCameraShowsToast() {
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", false);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.front", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.camera).performClick();
        assertEquals(app.getString(R.string.cantcamera), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
