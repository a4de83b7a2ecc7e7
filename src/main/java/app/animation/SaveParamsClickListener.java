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
 * Writes every field of the video parameters dialog to default preferences, then notifies the
 * optional listener.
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

    public SaveParamsClickListener(SeekBar seekBar, FragmentActivity fragmentActivity, RadioGroup radioGroup, CheckBox checkBox, RadioGroup radioGroup2, RadioGroup radioGroup3, CheckBox checkBox2, CheckBox checkBox3, EditText editText, SettingsSavedCallback c) {
        this.seekDuration = seekBar;
        this.activity = fragmentActivity;
        this.formatGroup = radioGroup;
        this.ditherCheck = checkBox;
        this.fpsGroup = radioGroup2;
        this.radioGroupFS = radioGroup3;
        this.chkLoop = checkBox2;
        this.chkInitial = checkBox3;
        this.fileName = editText;
        this.listener = c;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        boolean z;
        int i2;
        int i3;
        int i4;
        int i5;
        boolean z2 = true;
        SeekBar seekBar = this.seekDuration;
        Activity activity2 = this.activity;
        RadioGroup radioGroup = this.formatGroup;
        CheckBox checkBox = this.ditherCheck;
        RadioGroup radioGroup2 = this.fpsGroup;
        RadioGroup radioGroup3 = this.radioGroupFS;
        CheckBox checkBox2 = this.chkLoop;
        CheckBox checkBox3 = this.chkInitial;
        EditText editText = this.fileName;
        Intrinsics.checkNotNullParameter(seekBar, "$seekDuration");
        Intrinsics.checkNotNullParameter(activity2, "$activity");
        Intrinsics.checkNotNullParameter(radioGroup, "$radioGroupFormat");
        Intrinsics.checkNotNullParameter(radioGroup2, "$radioGroupFPS");
        Intrinsics.checkNotNullParameter(radioGroup3, "$radioGroupFS");
        Intrinsics.checkNotNullParameter(checkBox2, "$chkLoop");
        Intrinsics.checkNotNullParameter(checkBox3, "$chkInitial");
        Intrinsics.checkNotNullParameter(editText, "$fileName");
        // Each setting is compared with its stored value before being overwritten. Moving a write
        // above its comparison would compare against the new value.
        if (seekBar.getProgress() + 1 != VideoPrefs.getVideoDuration(activity2)) {
            z = true;
        } else {
            z = false;
        }
        // Seek bar progress is 0-based and the stored duration is 1-based. Example: progress 3
        // stores 4, which is the default.
        int progress = seekBar.getProgress() + 1;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity2).edit();
        edit.putInt("Videoduration", progress);
        edit.apply();
        // The GIF format is stored as 1. Every other format is stored as 0.
        if (radioGroup.getCheckedRadioButtonId() == R.id.file_format_gif) {
            i2 = 1;
        } else {
            i2 = 0;
        }
        // getFileFormat returns 1 whenever the encoder check fails, whatever value is stored.
        if (!z && i2 == VideoPrefs.getFileFormat(activity2)) {
            z = false;
        } else {
            z = true;
        }
        SharedPreferences.Editor edit2 = PreferenceManager.getDefaultSharedPreferences(activity2).edit();
        edit2.putInt("file_format", i2);
        edit2.apply();
        // Dither is saved only for GIF. Otherwise the earlier dither value is kept.
        if (i2 == 1) {
            if (z || checkBox.isChecked() != VideoPrefs.isGifDither(activity2)) {
                z = true;
            } else {
                z = false;
            }
            boolean isChecked = checkBox.isChecked();
            SharedPreferences.Editor edit3 = PreferenceManager.getDefaultSharedPreferences(activity2).edit();
            edit3.putBoolean("gifdither", isChecked);
            edit3.apply();
        }
        switch (radioGroup2.getCheckedRadioButtonId()) {
            case R.id.fps15:
                i3 = 15;
                break;
            case R.id.fps30:
                i3 = 30;
                break;
            case R.id.fps60:
                i3 = 60;
                break;
            // With no fps button checked, 25 is stored, which none of the buttons offer.
            default:
                i3 = 25;
                break;
        }
        if (!z && i3 == VideoPrefs.getVideoFps(activity2)) {
            z = false;
        } else {
            z = true;
        }
        SharedPreferences.Editor edit4 = PreferenceManager.getDefaultSharedPreferences(activity2).edit();
        edit4.putInt("Videofps", i3);
        edit4.apply();
        switch (radioGroup3.getCheckedRadioButtonId()) {
            case R.id.hd:
                i4 = 1;
                break;
            case R.id.sd:
                i4 = 0;
                break;
            case R.id.uhd:
                i4 = 2;
                break;
            // With no size button checked, sd (0) is stored.
            default:
                i4 = 0;
                break;
        }
        // framesize is read directly, with default 0, because VideoPrefs has no getter for it.
        if (!z && i4 == PreferenceManager.getDefaultSharedPreferences(activity2).getInt("framesize", 0)) {
            z = false;
        } else {
            z = true;
        }
        SharedPreferences.Editor edit5 = PreferenceManager.getDefaultSharedPreferences(activity2).edit();
        edit5.putInt("framesize", i4);
        edit5.apply();
        if (z || checkBox2.isChecked() != VideoPrefs.isVideoLoop(activity2)) {
            z = true;
        } else {
            z = false;
        }
        boolean isChecked2 = checkBox2.isChecked();
        SharedPreferences.Editor edit6 = PreferenceManager.getDefaultSharedPreferences(activity2).edit();
        edit6.putBoolean("Videoloop", isChecked2);
        edit6.apply();
        if (!z && checkBox3.isChecked() == VideoPrefs.isIncludeInitial(activity2)) {
            z2 = false;
        }
        boolean isChecked3 = checkBox3.isChecked();
        SharedPreferences.Editor edit7 = PreferenceManager.getDefaultSharedPreferences(activity2).edit();
        edit7.putBoolean("include_initial", isChecked3);
        edit7.apply();
        String obj = editText.getText().toString();
        if (z2 || obj.compareTo(VideoPrefs.getOutputFileName(activity2)) != 0) {
            i5 = 1;
        } else {
            i5 = 0;
        }
        Intrinsics.checkNotNullParameter(obj, "name");
        SharedPreferences.Editor edit8 = PreferenceManager.getDefaultSharedPreferences(activity2).edit();
        edit8.putString("output_file_name", obj);
        edit8.apply();
        // The modification time in epoch milliseconds is written after every other setting.
        long time = new Date().getTime();
        SharedPreferences.Editor edit9 = PreferenceManager.getDefaultSharedPreferences(activity2).edit();
        edit9.putLong("lastparamsmodiftime", time);
        edit9.apply();
        // The listener may be null. When present, it runs only after all the writes.
        SettingsSavedCallback c = this.listener;
        if (c != null) {
            c.onSaved();
        }
    }
}
