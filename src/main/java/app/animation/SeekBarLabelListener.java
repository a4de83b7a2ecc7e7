package app.animation;

import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the seek bar's value plus one in a text view, so progress 0 reads "1", matching how the
 * duration is saved. Programmatic progress changes leave the label as it is.
 */
public final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView label;

    public SeekBarLabelListener(TextView textView) {
        this.label = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        if (fromUser) {
            this.label.setText(String.valueOf(progress + 1));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }
}
