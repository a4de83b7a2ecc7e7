package app.animation;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.calroren.facemorphing.R;

/**
 * Shows the GIF options checkbox only while the GIF file format is checked, and hides it for every
 * other format.
 */
public final class GifOptionsVisibilityListener implements RadioGroup.OnCheckedChangeListener {
    public final CheckBox gifOptions;

    public GifOptionsVisibilityListener(CheckBox checkBox) {
        this.gifOptions = checkBox;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        int visibility;
        if (checkedId == R.id.file_format_gif) {
            visibility = View.VISIBLE;
        } else {
            // INVISIBLE rather than GONE, so the checkbox keeps its layout space.
            visibility = View.INVISIBLE;
        }
        gifOptions.setVisibility(visibility);
    }
}
