package app.animation;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.calroren.facemorphing.R;

/**
 * Shows the GIF options checkbox only while the GIF format is selected.
 */
public final class GifOptionsVisibilityListener implements RadioGroup.OnCheckedChangeListener {
    public final CheckBox gifOptions;

    public GifOptionsVisibilityListener(CheckBox checkBox) {
        this.gifOptions = checkBox;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        int i2;
        CheckBox checkBox = this.gifOptions;
        if (i == R.id.file_format_gif) {
            i2 = 0;
        } else {
            // 4 is View.INVISIBLE, so the checkbox keeps its layout space.
            i2 = 4;
        }
        checkBox.setVisibility(i2);
    }
}
