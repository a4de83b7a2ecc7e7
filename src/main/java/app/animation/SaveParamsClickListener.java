package app.animation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.calroren.facemorphing.R;
import com.calroren.facemorphing.VideoFragment;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import androidx.preference.PreferenceManager;

/**
 * Saves the video export dialog's settings when OK is pressed. Each setting is read from its
 * control, compared with the stored value, and then written at once with `apply()`. A `changed`
 * flag carries forward whether any value differed. Every read of the old value comes before that
 * key's write, so each comparison sees the previous setting. The final step records a timestamp
 * and notifies `listener` when it is not null.
 */
public final class SaveParamsClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final CheckBox chkInitial;
    public final CheckBox chkLoop;
    public final CheckBox ditherCheck;
    public final EditText fileName;
    public final RadioGroup formatGroup;
    public final RadioGroup fpsGroup;
    public final SettingsSavedCallback listener;
    public final RadioGroup radioGroupFS;
    public final SeekBar seekDuration;

    public SaveParamsClickListener(SeekBar seekDuration, FragmentActivity activity, RadioGroup formatGroup, CheckBox ditherCheck, RadioGroup fpsGroup, RadioGroup radioGroupFS, CheckBox chkLoop, CheckBox chkInitial, EditText fileName, SettingsSavedCallback listener) {
        this.seekDuration = seekDuration;
        this.activity = activity;
        this.formatGroup = formatGroup;
        this.ditherCheck = ditherCheck;
        this.fpsGroup = fpsGroup;
        this.radioGroupFS = radioGroupFS;
        this.chkLoop = chkLoop;
        this.chkInitial = chkInitial;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean changed;
        int format;
        int fps;
        int frameSize;
        int changedWithName;
        boolean changedWithInitial = true;
        // The seek bar is zero-based, so progress 3 is stored as duration 4 and compared against
        // the stored default of 4.
        if (seekDuration.getProgress() + 1 != VideoPrefs.getVideoDuration(activity)) {
            changed = true;
        } else {
            changed = false;
        }
        int progress = seekDuration.getProgress() + 1;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit.putInt("Videoduration", progress);
        edit.apply();
        // GIF is stored as 1 and every other format as 0.
        if (formatGroup.getCheckedRadioButtonId() == R.id.file_format_gif) {
            format = 1;
        } else {
            format = 0;
        }
        // `getFileFormat` returns 1 whenever the encoder check fails, so picking 0 then counts as
        // a change even if 0 is stored.
        if (!changed && format == VideoPrefs.getFileFormat(activity)) {
            changed = false;
        } else {
            changed = true;
        }
        SharedPreferences.Editor edit2 = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit2.putInt("file_format", format);
        edit2.apply();
        // The dither setting is compared and written only for GIF. For other formats the stored
        // value is left as it was.
        if (format == 1) {
            if (changed || ditherCheck.isChecked() != VideoPrefs.isGifDither(activity)) {
                changed = true;
            } else {
                changed = false;
            }
            boolean isChecked = ditherCheck.isChecked();
            SharedPreferences.Editor edit3 = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            edit3.putBoolean("gifdither", isChecked);
            edit3.apply();
        }
        // 15, 30 and 60 map directly, and any other checked id is saved as 25.
        switch (fpsGroup.getCheckedRadioButtonId()) {
            case R.id.fps15:
                fps = 15;
                break;
            case R.id.fps30:
                fps = 30;
                break;
            case R.id.fps60:
                fps = 60;
                break;
            default:
                fps = 25;
                break;
        }
        if (!changed && fps == VideoPrefs.getVideoFps(activity)) {
            changed = false;
        } else {
            changed = true;
        }
        SharedPreferences.Editor edit4 = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit4.putInt("Videofps", fps);
        edit4.apply();
        // HD maps to 1 and UHD to 2. SD, or no selection, maps to 0, the same default the
        // comparison reads.
        switch (radioGroupFS.getCheckedRadioButtonId()) {
            case R.id.hd:
                frameSize = 1;
                break;
            case R.id.sd:
                frameSize = 0;
                break;
            case R.id.uhd:
                frameSize = 2;
                break;
            default:
                frameSize = 0;
                break;
        }
        if (!changed && frameSize == PreferenceManager.getDefaultSharedPreferences(activity).getInt("framesize", 0)) {
            changed = false;
        } else {
            changed = true;
        }
        SharedPreferences.Editor edit5 = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit5.putInt("framesize", frameSize);
        edit5.apply();
        if (changed || chkLoop.isChecked() != VideoPrefs.isVideoLoop(activity)) {
            changed = true;
        } else {
            changed = false;
        }
        boolean isChecked2 = chkLoop.isChecked();
        SharedPreferences.Editor edit6 = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit6.putBoolean("Videoloop", isChecked2);
        edit6.apply();
        // Here `changedWithInitial` takes over the running flag, starting from true and cleared
        // only when nothing so far differed.
        if (!changed && chkInitial.isChecked() == VideoPrefs.isIncludeInitial(activity)) {
            changedWithInitial = false;
        }
        boolean isChecked3 = chkInitial.isChecked();
        SharedPreferences.Editor edit7 = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit7.putBoolean("include_initial", isChecked3);
        edit7.apply();
        String name = fileName.getText().toString();
        if (changedWithInitial || name.compareTo(VideoPrefs.getOutputFileName(activity)) != 0) {
            changedWithName = 1;
        } else {
            changedWithName = 0;
        }
        Intrinsics.checkNotNullParameter(name, "name");
        SharedPreferences.Editor edit8 = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit8.putString("output_file_name", name);
        edit8.apply();
        // The timestamp is written on every OK, even when no value changed.
        long time = new Date().getTime();
        SharedPreferences.Editor edit9 = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit9.putLong("lastparamsmodiftime", time);
        edit9.apply();
        if (listener != null) {
            listener.onSaved();
        }
    }
}
