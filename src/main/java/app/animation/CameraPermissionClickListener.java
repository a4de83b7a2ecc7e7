package app.animation;

import android.view.View;

import com.calroren.facemorphing.FirstFragment;

/**
 * On click, stores a new `CameraPermissionRequest` in `PermissionHelper.callback`. The request is
 * built with the fragment, its view, and the camera and external storage read/write permissions.
 */
public final class CameraPermissionClickListener implements View.OnClickListener {
    public final FirstFragment fragment;

    public CameraPermissionClickListener(FirstFragment firstFragment) {
        this.fragment = firstFragment;
    }

    @Override
    public final void onClick(View view) {
        PermissionHelper.callback = new CameraPermissionRequest(fragment, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, fragment.getView(), fragment);
    }
}
