/*
 * Keeps the activity and permission array given at construction and sends the same request on
 * every click of the action, so the user can try again after a denial.
 */
package camerautil;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * Action of the camera permission snackbar: asks again for the permissions, with request code 2,
 * the one the camera activity's onRequestPermissionsResult accepts.
 */
public final class PermissionRequestListener implements View.OnClickListener {
    public final Activity activity;
    public final String[] permissions;

    public PermissionRequestListener(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(View view) {
        ActivityCompat.requestPermissions(this.activity, this.permissions, 2);
    }
}
