package app.animation;

import android.app.Activity;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.calroren.facemorphing.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Mirrors `FpsRadioListener` for the frame-size group: it looks up `supportTable[fps row][size
 * column]` for the new size and the currently checked frame rate. It reverts the size group to SD
 * either with a toast or with the license dialog.
 */
public final class FsRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final Activity activity;
    public final RadioGroup fpsGroup;
    public final VideoParamsDialogHelper owner;
    public final Ref.ObjectRef supportTable;
    public final RadioGroup sizeGroup;

    public FsRadioListener(VideoParamsDialogHelper videoParamsDialogHelper, RadioGroup radioGroup, Ref.ObjectRef objectRef, RadioGroup radioGroup2, FragmentActivity fragmentActivity) {
        this.owner = videoParamsDialogHelper;
        // The first group argument is the fps group and the second is the size group, the opposite
        // order to `FpsRadioListener`'s constructor.
        this.fpsGroup = radioGroup;
        this.supportTable = objectRef;
        this.sizeGroup = radioGroup2;
        this.activity = fragmentActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        VideoParamsDialogHelper videoParamsDialogHelper = this.owner;
        Activity activity2 = this.activity;
        RadioGroup radioGroup2 = this.fpsGroup;
        RadioGroup radioGroup3 = this.sizeGroup;
        Ref.ObjectRef objectRef = this.supportTable;
        Intrinsics.checkNotNullParameter(videoParamsDialogHelper, "this$0");
        Intrinsics.checkNotNullParameter(radioGroup2, "$radioGroupFPS");
        Intrinsics.checkNotNullParameter(objectRef, "$supportTable");
        Intrinsics.checkNotNullParameter(radioGroup3, "$radioGroupFS");
        Intrinsics.checkNotNullParameter(activity2, "$activity");
        int i2 = 0;
        if (i != R.id.hd) {
            if (i != R.id.sd && i == R.id.uhd) {
                i2 = 2;
            }
        } else {
            i2 = 1;
        }
        int checkedRadioButtonId = radioGroup2.getCheckedRadioButtonId();
        int i3 = 0;
        if (checkedRadioButtonId != R.id.fps30) {
            if (checkedRadioButtonId == R.id.fps60) {
                i3 = 2;
            }
        } else {
            i3 = 1;
        }
        // The lookup uses the same [fps][size] order as `FpsRadioListener`. Here `i3` is the fps
        // row and `i2` is the size column.
        if (!((Boolean[][]) objectRef.element)[i3][i2]) {
            radioGroup3.check(R.id.sd);
            Toast.makeText(activity2, R.string.video_notsupported, 1).show();
        } else if (i != R.id.sd && i != -1) {
            radioGroup3.check(R.id.sd);
            AppUtils.showLicenseDialog(activity2);
        }
    }
}
