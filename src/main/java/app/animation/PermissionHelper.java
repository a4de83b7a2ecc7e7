/*
 * Runs a runtime-permission request entirely from a PermissionRequest constructor. The constructor
 * drops storage permissions on API 33 and higher and keeps only the ones not yet granted. If none
 * are left it calls a granted callback, and otherwise it asks the system directly or after a
 * rationale snackbar. When a request goes out, the answer arrives through the host's standard
 * permission-result callback with requestCode, not through this class.
 */
package app.animation;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public final class PermissionHelper {

    /**
     * A static slot that can hold one PermissionRequest, shared by all callers in the process.
     */
    public static PermissionRequest callback;

    public static abstract class PermissionRequest {
        /**
         * This code is passed with every request so that the host can match the system's result to
         * this request.
         */
        public final int requestCode;

        /**
         * host may be an Activity or a Fragment. A Fragment takes precedence, and the activity is
         * then obtained from it.
         */
        public PermissionRequest(Object host, String[] permissions, int requestCode, View contentView, int rationaleText) {
            Activity activity = host instanceof Activity ? (Activity) host : null;
            Fragment fragment = host instanceof Fragment ? (Fragment) host : null;
            if (fragment != null) {
                activity = fragment.getActivity();
            }
            this.requestCode = requestCode;
            ArrayList pendingRequestPermissions = new ArrayList();
            boolean showRationale = false;
            // Storage permissions are not requested from API 33 on
            for (int i = 0; i < permissions.length; i++) {
                // Example: on API 33 with WRITE_EXTERNAL_STORAGE and CAMERA, only CAMERA is
                // checked. With only storage permissions on API 33, the list stays empty and the
                // granted callback runs at once.
                if (Build.VERSION.SDK_INT < 33 || !"android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[i])) {
                    if (Build.VERSION.SDK_INT < 33 || !"android.permission.READ_EXTERNAL_STORAGE".equals(permissions[i])) {
                        // Only permissions not yet granted stay pending.
                        if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            pendingRequestPermissions.add(permissions[i]);
                        }
                    }
                }
            }
            // The granted callbacks run from inside this constructor, before a subclass's own
            // field initializers have run.
            if (pendingRequestPermissions.size() == 0) {
                if (fragment == null) {
                    onAllGranted();
                    return;
                } else {
                    onAllGrantedWithFragment(fragment);
                    return;
                }
            }
            String[] pendingPermissionsArray = new String[pendingRequestPermissions.size()];
            for (int i = 0; i < pendingRequestPermissions.size(); i++) {
                pendingPermissionsArray[i] = (String) pendingRequestPermissions.get(i);
                // A single permission that needs a rationale is enough to route the whole request
                // through the snackbar.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, pendingPermissionsArray[i])) {
                    showRationale = true;
                }
            }
            // If a rationale is to be shown for any pending permission, the request waits for a tap on the
            // snackbar instead of going out at once.
            if (!showRationale) {
                if (fragment != null) {
                    fragment.requestPermissions(pendingPermissionsArray, this.requestCode);
                    return;
                } else {
                    ActivityCompat.requestPermissions(activity, pendingPermissionsArray, this.requestCode);
                    return;
                }
            }
            // These final copies let the click listener reach the host after the constructor has
            // returned.
            final Fragment targetFragment = fragment;
            final Activity targetActivity = activity;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    PermissionRequest permissionRequest = PermissionRequest.this;
                    if (targetFragment != null) {
                        targetFragment.requestPermissions(pendingPermissionsArray, permissionRequest.requestCode);
                        return;
                    }
                    ActivityCompat.requestPermissions(targetActivity, pendingPermissionsArray, permissionRequest.requestCode);
                }
            };
            // LENGTH_INDEFINITE keeps the snackbar on screen until the OK action is tapped or it
            // is dismissed. The permissions are requested only on that tap.
            Snackbar snackbarObj = Snackbar.make(contentView, rationaleText, Snackbar.LENGTH_INDEFINITE);
            snackbarObj.setAction(android.R.string.ok, listener);
            snackbarObj.show();
        }

        /**
         * Called when nothing was pending and the host is an Activity.
         */
        public abstract void onAllGranted();

        /**
         * Called instead of onAllGranted when nothing was pending and the host is a Fragment.
         */
        public abstract void onAllGrantedWithFragment(Fragment fragment);
    }
}
