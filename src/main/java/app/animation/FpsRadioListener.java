package app.animation;

import android.app.Activity;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.calroren.facemorphing.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Keeps the frame-rate choice within what `supportTable` allows for the currently checked frame
 * size. `supportTable` holds a `Boolean[][]` indexed [fps row][size column].
 */
public final class FpsRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final Activity activity;
    public final RadioGroup fpsGroup;
    public final VideoParamsDialogHelper owner;
    public final Ref.ObjectRef supportTable;
    public final RadioGroup sizeGroup;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        int i2;
        VideoParamsDialogHelper videoParamsDialogHelper = this.owner;
        RadioGroup radioGroup2 = this.sizeGroup;
        Ref.ObjectRef objectRef = this.supportTable;
        RadioGroup radioGroup3 = this.fpsGroup;
        Activity activity2 = this.activity;
        Intrinsics.checkNotNullParameter(videoParamsDialogHelper, "this$0");
        Intrinsics.checkNotNullParameter(radioGroup2, "$radioGroupFS");
        Intrinsics.checkNotNullParameter(objectRef, "$supportTable");
        Intrinsics.checkNotNullParameter(radioGroup3, "$radioGroupFPS");
        Intrinsics.checkNotNullParameter(activity2, "$activity");
        int i3 = 0;
        // The fps row is 1 for 30, 2 for 60, and 0 for 15 or any other id.
        if (i != R.id.fps30) {
            if (i != R.id.fps60) {
                i2 = 0;
            } else {
                i2 = 2;
            }
        } else {
            i2 = 1;
        }
        int checkedRadioButtonId = radioGroup2.getCheckedRadioButtonId();
        if (checkedRadioButtonId != R.id.hd) {
            // The size column is 0 for SD or an unknown id, 1 for HD and 2 for UHD.
            if (checkedRadioButtonId != R.id.sd && checkedRadioButtonId == R.id.uhd) {
                i3 = 2;
            }
        } else {
            i3 = 1;
        }
        // An unsupported pair, such as 60 fps with UHD when `table[2][2]` is false, snaps the
        // group back to 15 fps and shows a long toast.
        if (!((Boolean[][]) objectRef.element)[i2][i3]) {
            // `check()` makes the group call this listener again with the 15 fps id, which looks
            // up row 0.
            radioGroup3.check(R.id.fps15);
            Toast.makeText(activity2, R.string.video_notsupported, 1).show();
        } else if (i == R.id.fps30 || i == R.id.fps60) {
            radioGroup3.check(R.id.fps15);
            AppUtils.showLicenseDialog(activity2);
        }
    }

    public FpsRadioListener(VideoParamsDialogHelper videoParamsDialogHelper, RadioGroup radioGroup, Ref.ObjectRef objectRef, RadioGroup radioGroup2, FragmentActivity fragmentActivity) {
        this.owner = videoParamsDialogHelper;
        this.sizeGroup = radioGroup;
        this.supportTable = objectRef;
        this.fpsGroup = radioGroup2;
        this.activity = fragmentActivity;
    }
}
