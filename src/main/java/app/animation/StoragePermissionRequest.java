/*
 * A storage permission request that, once granted, hands the picked URIs to the current session's
 * loadImages along with the fragment's activity.
 */
package app.animation;

import android.view.View;

import com.calroren.facemorphing.FirstFragment;
import com.calroren.facemorphing.R;

import java.util.ArrayList;

public final class StoragePermissionRequest extends PermissionHelper.PermissionRequest {
    public final FirstFragment fragment;
    public final ArrayList uris;
    /** Set when the permissions were held already: the super constructor grants before uris is set. */
    private boolean grantedInConstructor;

    @Override
    public void onAllGranted() {
    }

    @Override
    public void onAllGrantedWithFragment(androidx.fragment.app.Fragment grantedFragment) {
        // A null uris means the field is not yet assigned, as inside the super constructor, so the
        // grant is recorded and replayed later.
        if (uris == null) {
            grantedInConstructor = true;
            return;
        }
        MorphDocument morphSession = SessionHolder.currentSession;
        FirstFragment firstFragment = fragment;
        morphSession.loadImages(firstFragment.requireActivity(), uris, firstFragment);
    }

    public StoragePermissionRequest(Object object, String[] stringArray, View view, FirstFragment firstFragment, ArrayList arrayList) {
        super(object, stringArray, 2, view, R.string.permission_storage);
        fragment = firstFragment;
        uris = arrayList;
        // grantedInConstructor has no initializer, so the true set during super() survives field
        // initialization. With an initializer it would be reset and the grant lost.
        if (grantedInConstructor) {
            onAllGrantedWithFragment(fragment);
        }
    }
}
