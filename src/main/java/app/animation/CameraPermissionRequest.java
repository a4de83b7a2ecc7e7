/*
 * A camera permission request that, once granted, starts a photo capture from the given fragment.
 * It checks for a back or front camera and shows a long toast when neither is reported. Otherwise
 * it clears any earlier shot.jpg in the external cache folder, keeps that path in
 * AppUtils.pendingMessage and starts either FaceCameraActivity or the system capture intent with
 * request code 1310. Any exception from building or starting the intent is shown as a toast.
 */
package app.animation;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.calroren.facecamera.FaceCameraActivity;
import com.calroren.facemorphing.FirstFragment;
import com.calroren.facemorphing.R;

import java.io.File;

public final class CameraPermissionRequest extends PermissionHelper.PermissionRequest {
    public final Fragment fragment;

    @Override
    public void onAllGranted() {
    }

    /**
     * All work uses grantedFragment: when the permissions are held already, this runs inside the
     * super constructor, before the fragment field is set.
     */
    @Override
    public void onAllGrantedWithFragment(Fragment grantedFragment) {
        String string;
        Fragment _fragment = grantedFragment;
        // A failed feature query counts as no camera, because the flag stays 0.
        int hasCamera = 0;
        try {
            hasCamera = _fragment.requireActivity().getPackageManager().hasSystemFeature("android.hardware.camera") ? 1 : 0;
        } catch (Exception | NoSuchMethodError exception) {
        }

        int hasFrontCamera = 0;
        try {
            hasFrontCamera = _fragment.requireActivity().getPackageManager().hasSystemFeature("android.hardware.camera.front") ? 1 : 0;
        } catch (Exception | NoSuchMethodError exception) {
        }

        // Either feature is enough: a device with only a front camera gives 0 and 1, so the
        // capture goes ahead.
        int hasAnyCamera = hasFrontCamera != 0 || hasCamera != 0 ? 1 : 0;
        if (hasAnyCamera == 0) {
            string = _fragment.requireContext().getString(R.string.cantcamera);

            Toast.makeText(_fragment.requireContext(), string, 1).show();
        } else {
            // The loop body runs once. A successful start leaves it through break, and a caught
            // exception ends it through the false condition.
            do {
                try {
                    Intent intent;
                    Context context = _fragment.requireContext();
                    File file = new File(context.getExternalCacheDir(), "shot.jpg");
                    // Calling mkdirs on the shot path and then delete leaves the cache folder in
                    // place and removes any leftover shot.jpg entry.
                    file.mkdirs();
                    String shotPath = file.getPath();
                    AppUtils.pendingMessage = shotPath;
                    File shotFile = new File(AppUtils.pendingMessage);
                    shotFile.delete();

                    // The systemcamera setting defaults to false, which picks the in-app camera
                    // and passes it a plain file path. True picks the system camera, which gets a
                    // content URI from the FileProvider authority made of the package name plus
                    // .provider.
                    if (!PreferenceManager.getDefaultSharedPreferences(_fragment.requireContext()).getBoolean("systemcamera", false)) {
                        intent = new Intent(_fragment.requireContext(), FaceCameraActivity.class);
                        intent.putExtra("output", AppUtils.pendingMessage);
                    } else {
                        intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra("output", FileProvider.getUriForFile(_fragment.requireContext(),
                                _fragment.requireContext().getApplicationContext().getPackageName() + ".provider", shotFile));
                    }

                    _fragment.startActivityForResult(intent, 1310);
                    break;
                } catch (Exception e) {
                    string = e.getLocalizedMessage();

                    Toast.makeText(_fragment.requireContext(), string, 1).show();
                }
            } while (false);
        }
    }

    public CameraPermissionRequest(FirstFragment firstFragment, String[] stringArray, View view, FirstFragment targetFragment) {
        super(firstFragment, stringArray, 1, view, R.string.permission_camera);
        this.fragment = targetFragment;
    }
}
