/*
 * Runs video creation end to end on the main activity with two picked faces. The create-video menu
 * item switches to VideoFragment, which generates in the background while the test polls
 * isGenerating and idles the looper. Without a registered encoder the result is a GIF. With
 * SettingsTest's AVC encoder plus a pass-through codec it is an MP4, optionally with a bundled
 * sound track. Further tests cover saving through the document picker and sharing through the file
 * provider. They also check that pausing mid-write stops and removes the file, that settings are
 * refused during generation, and that an unchanged result is reused rather than remade.
 */
package com.calroren.facemorphing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimatedImageDrawable;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.animation.MorphDocument;
import app.animation.SessionHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Create video (GIF or MP4) from two faces, then save, share, and reuse of an unchanged result. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The controller is kept so a test can drive the lifecycle, as pause() does below.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void twoFaces() throws Exception {
        SessionHolder.currentSession = new MorphDocument();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        MainScreenTest.pickTwoFaces(activity, tmp.getRoot());
        // saved settings: 1 s at the default 15 fps, stored before the export as the settings dialog does
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("Videoduration", 1).putLong("lastparamsmodiftime", System.currentTimeMillis() - 60000).apply();
    }

    /** "create video" from the main screen; returns the video screen once its result is shown. */
    private VideoFragment createVideo() throws Exception {
        // Opens the video screen, which starts generating on its own.
        shadowOf(activity).clickMenuItem(R.id.id_create_video);
        shadowOf(Looper.getMainLooper()).idle();
        VideoFragment video = (VideoFragment) MainScreenTest.firstFragment(activity);
        // Two-minute wall-clock limit, so a stuck generation fails the assertion below instead of
        // hanging.
        long end = System.currentTimeMillis() + 120000;
        // Idle lets work posted by the generator run on the main looper, and sleep gives the
        // generator real time.
        while (video.isGenerating && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs what the generator posted as it finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isGenerating);
        assertEquals(View.INVISIBLE, video.progressBar.getVisibility());
        assertEquals(View.VISIBLE, video.getView().findViewById(R.id.play).getVisibility());
        return video;
    }

    private static int gifFrames(File gif) throws Exception {
        // Uses the JVM's ImageIO GIF reader, independent of the code that wrote the file.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        // true makes the reader scan the whole stream to count the frames.
        int frames = reader.getNumImages(true);
        reader.read(frames - 1); // every frame decodes
        return frames;
    }

    @Test
    public void withoutEncoderGifIsMadeWithEveryFrameAndShown() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("include_initial", true).apply();
        VideoFragment video = createVideo();
        // no MP4 encoder on this host: the GIF fallback, named after the output name
        File gif = new File(SessionHolder.currentSession.folder, "Morph.gif");
        assertEquals(gif.getPath(), video.filePath);
        // One second at 15 fps gives 15 frames, plus one because include_initial is set: 16.
        assertEquals(1 * 15 + 1, gifFrames(gif));
        assertTrue(video.getGifImageView().getDrawable() instanceof AnimatedImageDrawable);
        assertEquals(View.VISIBLE, video.getGifImageView().getVisibility());
    }

    @Test
    public void mp4WithRegisteredEncoderIsWrittenAndPlayed() throws Exception {
        int frameBytes = addPassThroughEncoder();
        VideoFragment video = createVideo();
        File mp4 = new File(SessionHolder.currentSession.folder, "Morph.mp4");
        assertEquals(mp4.getPath(), video.filePath);
        // The codec passes each frame through unchanged and the host muxer writes samples back to
        // back, so 15 frames of 460800 bytes give 6912000 bytes; include_initial is not set here.
        assertEquals(15L * frameBytes, mp4.length());
        ShadowVideoView player = shadowOf(video.videoView);
        assertEquals(Uri.fromFile(mp4).toString(), player.getVideoURIString());
        // The video view is pointed at the file and started.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void mp4WithBundledSoundCarriesItsAudioTrack() throws Exception {
        int frameBytes = addPassThroughEncoder();
        // the host's extractor finds one AAC track in the bundled sound, as a device would
        byte[] sound = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        // Registers the track against the asset's file descriptor, so the app finds it when it
        // extracts that asset.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity.getAssets().openFd("Audio/High tone.m4a")),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 1), sound);
        // The session label names the sound, matching the asset registered above.
        SessionHolder.currentSession.label = "High tone.m4a";

        VideoFragment video = createVideo();
        // the host's muxer writes the samples one after the other: 15 frames, then the sound
        assertEquals(15L * frameBytes + sound.length, new File(video.filePath).length());
    }

    /** An H.264 encoder that passes each 480x640 YUV 4:2:0 frame through unchanged; returns its frame size. */
    private static int addPassThroughEncoder() {
        SettingsTest.addAvcEncoder();
        // YUV 4:2:0 uses 1.5 bytes per pixel: 480 * 640 * 3 / 2 = 460800.
        int frameBytes = 480 * 640 * 3 / 2;
        // Input and output buffers are each one frame, and the callback copies input to output.
        ShadowMediaCodec.addEncoder("test.avc.encoder",
                new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));
        return frameBytes;
    }

    @Test
    public void saveCopiesTheResultToThePickedDocument() throws Exception {
        VideoFragment video = createVideo();
        shadowOf(activity).clickMenuItem(R.id.id_save_video);
        // Save launches a create-document picker for a result instead of writing a file itself.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        // The suggested title is the result's file name.
        assertEquals("Morph.gif", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri picked = Uri.parse("content://documents/picked.gif");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Routes writes to the picked URI into an in-memory stream.
        shadowOf(activity.getContentResolver()).registerOutputStream(picked, saved);
        // Delivers the picker's result as if the user had chosen that URI.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The saved bytes match the generated file exactly.
        assertArrayEquals(Files.readAllBytes(new File(video.filePath).toPath()), saved.toByteArray());
    }

    @Test
    public void shareSendsTheResultThroughTheFileProvider() throws Exception {
        VideoFragment video = createVideo();
        MainScreenTest.forgetFileProviderRoots();
        shadowOf(activity).clickMenuItem(R.id.id_share_video);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The content URI's authority is the package name plus ".provider".
        assertEquals("com.calroren.facemorphing.provider", uri.getAuthority());
        // Reading the shared URI returns as many bytes as the file holds.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(new File(video.filePath).length(), in.readAllBytes().length);
        }
    }

    @Test
    public void leavingWhileTheGifIsWrittenStopsAndDeletesIt() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.id_create_video);
        shadowOf(Looper.getMainLooper()).idle();
        VideoFragment video = (VideoFragment) MainScreenTest.firstFragment(activity);
        // the second pass (50-99 %) writes the frames into the file
        long end = System.currentTimeMillis() + 120000;
        // Waits for 50 % progress so the pause lands while frames are being written into the file.
        while (video.progressBar.getProgress() < 50 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Pausing the activity is what stops the generation.
        controller.pause();
        // No idle in this loop; only real time passes until the generator notices the pause and
        // ends.
        while (video.isGenerating && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isGenerating);
        // The partly written file is deleted rather than left behind.
        assertFalse(new File(video.filePath).exists());
        assertEquals(View.INVISIBLE, video.getView().findViewById(R.id.play).getVisibility());
    }

    @Test
    public void settingsWaitUntilTheRunningGenerationEnds() throws Exception {
        // the session's lock holds the generation at its first frame
        synchronized (SessionHolder.currentSession.getLock()) {
            shadowOf(activity).clickMenuItem(R.id.id_create_video);
            shadowOf(Looper.getMainLooper()).idle();
            // Generation has started and is blocked, so isGenerating is still true.
            assertTrue(((VideoFragment) MainScreenTest.firstFragment(activity)).isGenerating);
            // saved settings would start a second generation of the same file
            shadowOf(activity).clickMenuItem(R.id.id_video_settings);
            // The settings dialog is not shown at all while generating.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        VideoFragment video = (VideoFragment) MainScreenTest.firstFragment(activity);
        // Outside the lock the generation can finish; this waits for it the way createVideo does.
        for (long end = System.currentTimeMillis() + 120000; video.isGenerating && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(activity).clickMenuItem(R.id.id_video_settings);
        // Once generation has ended, the same menu item opens the dialog.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unchangedResultIsReusedAndAChangedDocumentRemadeIt() throws Exception {
        File gif = new File(createVideo().filePath);
        // Modification time of the first result; an unchanged time later shows the file was
        // reused.
        long written = gif.lastModified();
        // Back returns to the main screen before the video is created again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        VideoFragment again = createVideo();
        assertEquals(written, gif.lastModified());
        assertTrue(again.getGifImageView().getDrawable() instanceof AnimatedImageDrawable);

        // a change saved to doc.dat after the result makes the next one new
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A short real-time pause so the save below comes after the result was written.
        Thread.sleep(20);
        // Saving rewrites doc.dat without changing the images, which is enough for the next result
        // to be remade.
        SessionHolder.currentSession.save();
        createVideo();
        // The file was written again, so its modification time has moved.
        assertNotEquals(written, gif.lastModified());
    }
}
