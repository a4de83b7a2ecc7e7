/*
 * Checks the video settings dialog opened from the main menu. OK writes the chosen duration,
 * format, loop flag and output name to the default shared preferences, and a later dialog reads
 * them back. The 60 fps and HD choices show a not-in-free message and fall back to their defaults.
 * The options offered depend on the encoders registered with ShadowMediaCodecList, so tests that
 * need MP4 call addAvcEncoder before building the activity. Without an encoder the dialog offers
 * GIF and refuses frame-rate changes with a toast; VideoTest reuses addAvcEncoder.
 */
package com.calroren.facemorphing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video settings dialog (menu item id_video_settings) and its free-version gate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** An H.264 encoder at level 5.2: it takes every size and rate the dialog offers. */
    static void addAvcEncoder() {
        // The format carries only the AVC MIME type, which the capabilities builder takes as the
        // type this codec handles.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        // The encoder reports this single profile-level pair and one flexible YUV 4:2:0 color
        // format.
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        // Registered with the shadow codec list, so the app's codec lookups find it as a
        // hardware-independent encoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    private static AlertDialog openSettings(MainActivity activity) {
        // Selects the menu item as if tapped; idle runs any work the click queued before the
        // latest dialog is fetched.
        shadowOf(activity).clickMenuItem(R.id.id_video_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void okStoresTheChoicesAndTheNextDialogShowsThem() {
        addAvcEncoder();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openSettings(activity);
        RadioGroup format = dialog.findViewById(R.id.file_format);
        // With an encoder registered, MP4 is the initial choice.
        assertEquals(R.id.file_format_mp4, format.getCheckedRadioButtonId());

        ((SeekBar) dialog.findViewById(R.id.seekDuration)).setProgress(6);
        // GIF is chosen after the seek bar is set, so the stored format and duration are checked
        // independently.
        dialog.findViewById(R.id.file_format_gif).performClick();
        dialog.findViewById(R.id.loop).performClick();
        ((EditText) dialog.findViewById(R.id.output_file)).setText("MyMorph");
        // Taken before OK so the stored modification time can be bounded from below.
        long before = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Seek-bar progress 6 is stored as 7 and shown as "7": the stored duration is the progress
        // plus one.
        assertEquals(7, prefs.getInt("Videoduration", 0));
        // GIF is stored as format 1.
        assertEquals(1, prefs.getInt("file_format", 0));
        assertTrue(prefs.getBoolean("Videoloop", false));
        assertEquals("MyMorph", prefs.getString("output_file_name", null));
        assertTrue(prefs.getLong("lastparamsmodiftime", 0) >= before);

        AlertDialog next = openSettings(activity);
        // A new dialog is built each time, so the values below come from preferences, not from the
        // old views.
        assertNotSame(dialog, next);
        assertEquals(6, ((SeekBar) next.findViewById(R.id.seekDuration)).getProgress());
        assertEquals("7", ((TextView) next.findViewById(R.id.editDuratiuon)).getText().toString());
        assertEquals(R.id.file_format_gif, ((RadioGroup) next.findViewById(R.id.file_format)).getCheckedRadioButtonId());
        // The dither option is visible when GIF is the restored format.
        assertEquals(android.view.View.VISIBLE, next.findViewById(R.id.dither).getVisibility());
        assertTrue(((CheckBox) next.findViewById(R.id.loop)).isChecked());
        assertEquals("MyMorph", ((EditText) next.findViewById(R.id.output_file)).getText().toString());
    }

    @Test
    public void sixtyFpsShowsNotInFreeAndKeeps15() {
        addAvcEncoder();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openSettings(activity);
        RadioGroup fps = dialog.findViewById(R.id.fps);

        // Choosing 60 fps triggers the free-version gate.
        dialog.findViewById(R.id.fps60).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The group stays on 15 fps instead of taking the tapped button.
        assertEquals(R.id.fps15, fps.getCheckedRadioButtonId());
        AlertDialog notInFree = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, notInFree);
        assertEquals(activity.getString(R.string.notinfree_ns), shadowOf(notInFree).getMessage().toString());
        // Dismisses the message; OK on the settings dialog then stores the kept 15 fps rather than
        // 60.
        notInFree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, PreferenceManager.getDefaultSharedPreferences(activity).getInt("Videofps", 0));
    }

    @Test
    public void hdShowsNotInFreeAndKeepsSd() {
        addAvcEncoder();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openSettings(activity);

        // No idle follows this click: the reverted selection and the message are already in place
        // when the click returns.
        dialog.findViewById(R.id.hd).performClick();

        assertEquals(R.id.sd, ((RadioGroup) dialog.findViewById(R.id.framesize)).getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.notinfree_ns),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withoutAnEncoderTheDialogOffersGifAndRefusesFps() {
        // Unlike the other tests, no encoder is registered here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openSettings(activity);
        // GIF is preselected when no MP4 encoder is available.
        assertEquals(R.id.file_format_gif, ((RadioGroup) dialog.findViewById(R.id.file_format)).getCheckedRadioButtonId());

        // Any frame-rate change is refused in this case, not only the paid ones.
        dialog.findViewById(R.id.fps30).performClick();

        assertEquals(R.id.fps15, ((RadioGroup) dialog.findViewById(R.id.fps)).getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.video_notsupported), ShadowToast.getTextOfLatestToast());
        // No second dialog opens: this refusal uses a toast, unlike the free-version gate.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
    }
}
