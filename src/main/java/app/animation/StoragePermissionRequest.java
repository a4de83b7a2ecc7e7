package app.animation;

import android.view.View;

import com.calroren.facemorphing.FirstFragment;
import com.calroren.facemorphing.R;

import java.util.ArrayList;

public final class StoragePermissionRequest extends PermissionHelper.PermissionRequest {
    public final FirstFragment fragment;
    public final ArrayList uris;

    @Override
    public void onAllGranted() {
    }

    /**
     * grantedFragment is ignored. The session is read when permission is granted, not when the
     * request is built.
     */
    @Override
    public void onAllGrantedWithFragment(androidx.fragment.app.o_2 grantedFragment) {
        MorphDocument morphSession = SessionHolder.currentSession;
        FirstFragment firstFragment = fragment;
        morphSession.loadImages(firstFragment.t0(), uris, firstFragment);
    }

    public StoragePermissionRequest(Object object, String[] stringArray, View view, FirstFragment firstFragment, ArrayList arrayList) {
        super(object, stringArray, 2, view, R.string.permission_storage);
        fragment = firstFragment;
        uris = arrayList;
    }
}
