/*
 * Robolectric tests of the audio dialog of FirstFragment, run after two faces are picked: item 0
 * is "none", the bundled sounds follow, and the last item, "Load", opens a document picker. Each
 * test opens the dialog, chooses an item with OK, then checks the label of
 * SessionHolder.currentSession, the text of audio_file, the play button and the fragment's
 * mediaPlayer. The loading tests route the picked file to a registered MediaExtractor track
 * through a descriptor transform and check, in load, that the stored audio.m4a holds the same
 * bytes.
 */
package com.calroren.facemorphing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.animation.MorphDocument;
import app.animation.SessionHolder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Audio: choose a bundled sound, load one from a file, play and stop it. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;
    private FirstFragment fragment;

    @Before
    public void twoFaces() throws Exception {
        SessionHolder.currentSession = new MorphDocument();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreenTest.pickTwoFaces(activity, tmp.getRoot());
        fragment = (FirstFragment) MainScreenTest.firstFragment(activity);
        // the host's player plays any source for three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void choosingABundledSoundSetsItAndShowsItsName() {
        AlertDialog dialog = openAudioDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals("none", items[0].toString());
        assertEquals("High tone", items[1].toString());
        assertEquals("Load", items[items.length - 1].toString());
        choose(dialog, 1);
        // The label keeps the bundled file name with its extension, while audio_file shows the
        // name without it.
        assertEquals("High tone.m4a", SessionHolder.currentSession.label);
        assertEquals("High tone", ((TextView) activity.findViewById(R.id.audio_file)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_audio).getVisibility());
        // the choice is saved with the project
        MorphDocument saved = new MorphDocument();
        // Reopening the project folder in a new MorphDocument shows that the label was written
        // with the project, not only held in memory.
        saved.openProject(SessionHolder.currentSession.folder);
        assertEquals("High tone.m4a", saved.label);

        // "none" clears it again
        choose(openAudioDialog(), 0);
        assertEquals("", SessionHolder.currentSession.label);
        assertEquals("none", ((TextView) activity.findViewById(R.id.audio_file)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.play_audio).getVisibility());
    }

    @Test
    public void loadingAFileCopiesItsAacTrackIntoTheProject() throws Exception {
        byte[] sound = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 1, 2, 3, 4, 5, 6, 7, 8, 9};
        File picked = tmp.newFile("song.m4a");
        Files.write(picked.toPath(), sound);
        // the host's extractor finds one AAC track in the picked file, as a device would
        DataSource.setFileDescriptorTransform((fd, offset) -> "picked");
        // One track of type audio/mp4a-latm, 22050 Hz and one channel, whose sample data are the
        // bytes written to the picked file; load later expects the copy to hold exactly these
        // bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("picked"),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 1), sound);

        File copy = load(picked, sound);
        // A loaded sound shows as "audio" while the label holds the full path of the copy.
        assertEquals("audio", ((TextView) activity.findViewById(R.id.audio_file)).getText().toString());

        // a loaded sound plays from its file
        activity.findViewById(R.id.play_audio).performClick();
        assertTrue(fragment.mediaPlayer.isPlaying());
        // The player reads the copy in the project folder, not the picked file.
        assertEquals(DataSource.toDataSource(copy.getPath()), shadowOf(fragment.mediaPlayer).getDataSource());
    }

    @Test
    public void loadingAnMp3WithoutBitrateConvertsItsTrack() throws Exception {
        byte[] sound = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        File picked = tmp.newFile("song.mp3");
        Files.write(picked.toPath(), sound);
        // an MP3 track whose format gives no bitrate; the host's codecs pass the samples through
        DataSource.setFileDescriptorTransform((fd, offset) -> "picked");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("picked"),
                MediaFormat.createAudioFormat("audio/mpeg", 22050, 1), sound);
        // All assertions for this case sit in load: the MP3 track must still end up in audio.m4a
        // with the same bytes.
        load(picked, sound);
    }

    @Test
    public void playThenStopTogglesThePlayer() {
        // Item 2 is the second bundled sound.
        choose(openAudioDialog(), 2);
        assertEquals("Low tone.m4a", SessionHolder.currentSession.label);
        View play = activity.findViewById(R.id.play_audio);
        play.performClick();
        assertTrue(fragment.mediaPlayer.isPlaying());
        // A second tap stops playback and drops the player, so mediaPlayer becomes null; a third
        // tap creates a new player and plays again.
        play.performClick();
        assertNull(fragment.mediaPlayer);
        play.performClick();
        assertTrue(fragment.mediaPlayer.isPlaying());
    }

    /** Loads the picked file through "Load"; checks that its sound is stored as audio.m4a and returns that file. */
    private File load(File picked, byte[] sound) throws Exception {
        AlertDialog dialog = openAudioDialog();
        // The last item is "Load", which starts a document picker for audio/mp4 files.
        choose(dialog, shadowOf(dialog).getItems().length - 1);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, sent.intent.getAction());
        assertEquals("audio/mp4", sent.intent.getType());
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        View progress = activity.findViewById(R.id.progressBar);
        // Polls every 20 ms, for at most 20 s, until the progress bar is hidden; the assertion
        // after the loop fails if the copy did not finish in time.
        for (long end = System.currentTimeMillis() + 20000;
             System.currentTimeMillis() < end && progress.getVisibility() == View.VISIBLE; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // a file URI has no display name: the copy is called audio.m4a
        File copy = new File(SessionHolder.currentSession.folder, "audio.m4a");
        assertEquals(copy.getPath(), SessionHolder.currentSession.label);
        assertArrayEquals(sound, Files.readAllBytes(copy.toPath()));
        return copy;
    }

    private AlertDialog openAudioDialog() {
        activity.findViewById(R.id.audio).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps an item of the audio dialog, then OK. */
    private static void choose(AlertDialog dialog, int item) {
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing the main looper by 50 ms runs work the dialog posted with a short delay as
        // well as immediate work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
