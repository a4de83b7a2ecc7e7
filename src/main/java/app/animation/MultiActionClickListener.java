package app.animation;

import android.app.Activity;
import android.view.View;

import com.calroren.facemorphing.FirstFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * One click listener that does one of two things depending on `kind`. Kind 0 treats `target` as a
 * `FirstFragment` and steps its preview back one frame. Any other kind treats `target` as an
 * `Activity` and sends a support email. A `target` that does not match its `kind` fails at the
 * cast.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MultiActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                FirstFragment firstFragment = (FirstFragment) target;
                Intrinsics.checkNotNullParameter(firstFragment, "this$0");
                // Step back one frame, wrapping around to the last frame
                int frame = firstFragment.currentFrame - 1;
                firstFragment.currentFrame = frame;
                if (frame < 0) {
                    // The wrap lands on `(count - 1) * framesPerItem - 1`. For example, 3 items at
                    // 10 frames each wrap to frame 19.
                    firstFragment.currentFrame = (SessionHolder.currentSession.getCount() - 1) * firstFragment.framesPerItem - 1;
                }
                firstFragment.updatePreview();
                return;
            default:
                Activity activity = (Activity) target;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                AppUtils.sendSupportEmail(activity);
                return;
        }
    }
}
