/*
 * Checks the main screen under Robolectric: its empty state, the picker intent of the picture
 * button, and how playback and the next and prev buttons move FirstFragment's currentFrame through
 * the morph of two imported faces. Frames are compared through copies of the preview bitmap.
 * Timing is driven by advancing the main looper's clock with idleFor rather than by waiting. The
 * static helpers find the current fragment, pick faces through the picture button, wait for the
 * import and tap strip items, and EditTest uses them too.
 */
package com.calroren.facemorphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.animation.MorphDocument;
import app.animation.SessionHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The main screen: empty state, the picture button, playback and frame stepping. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void newSession() {
        // Replacing the static session before the activity starts keeps faces from earlier tests
        // out of the empty state.
        SessionHolder.currentSession = new MorphDocument();
    }

    @Test
    public void startShowsEmptyState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(firstFragment(activity) instanceof FirstFragment);
        // Before any image exists the splash shows, the buttons that need images are disabled, and
        // play is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        assertFalse(activity.findViewById(R.id.new_project).isEnabled());
        assertFalse(activity.findViewById(R.id.edit).isEnabled());
        assertFalse(activity.findViewById(R.id.audio).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void pictureButtonOpensPickerAndLoadsTheResult() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.picture).performClick();
        // peek leaves the picker intent in the queue, so deliverTwoFaces can still take it and
        // answer.
        Intent sent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertTrue(sent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertTrue(sent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // only request 1309 loads every picked image
        deliverTwoFaces(activity, tmp.getRoot());
        assertEquals(2, SessionHolder.currentSession.getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash).getVisibility());
        // Once images exist the splash hides and play appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void playAdvancesFramesUntilPaused() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickTwoFaces(activity, tmp.getRoot());
        FirstFragment fragment = (FirstFragment) firstFragment(activity);
        tapStripItem(activity, 0);
        // The frame and preview are snapshotted before play so that a change can be detected.
        int frame = fragment.currentFrame;
        Bitmap before = preview(activity);

        activity.findViewById(R.id.play).performClick();
        // While playing, the step buttons are hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prev).getVisibility());
        // Advancing the looper clock by 300 ms lets the playback timer fire, which moves the frame
        // and redraws the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(fragment.currentFrame != frame);
        assertFalse(before.sameAs(preview(activity)));

        // A second click on play pauses and brings the step buttons back.
        activity.findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prev).getVisibility());
        frame = fragment.currentFrame;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // While paused, another 300 ms leaves the frame where it was.
        assertEquals(frame, fragment.currentFrame);
    }

    @Test
    public void playLoopsWithinTheMorphAndStopsWhenTheScreenIsLeft() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickTwoFaces(activity, tmp.getRoot());
        FirstFragment fragment = (FirstFragment) firstFragment(activity);
        tapStripItem(activity, 0);
        activity.findViewById(R.id.play).performClick();
        // two faces morph over frames 0..19; after 1.2 s at 20 frames a second the morph runs again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // At 20 frames a second, 1.2 s is 24 steps. A counter that kept climbing from frame 0
        // would be past 19, so a value under 20 shows the wrap.
        assertTrue(fragment.currentFrame < 20);
        // Leaving for the editor must stop the timer: after 100 ms for the navigation, the frame
        // must not change over the next 300 ms.
        activity.findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int frame = fragment.currentFrame;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(frame, fragment.currentFrame);
    }

    @Test
    public void nextAndPrevStepAndWrap() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickTwoFaces(activity, tmp.getRoot());
        FirstFragment fragment = (FirstFragment) firstFragment(activity);
        View prev = activity.findViewById(R.id.prev);
        View next = activity.findViewById(R.id.next);
        // two faces: frames 0..19 morph the first into the second
        tapStripItem(activity, 0);
        Bitmap first = preview(activity);
        prev.performClick();
        // Prev from frame 0 wraps to the last frame, 19.
        assertEquals(19, fragment.currentFrame);
        assertFalse(first.sameAs(preview(activity)));
        next.performClick();
        assertEquals(0, fragment.currentFrame);
        // Next from 19 wraps back to 0, and frame 0 draws exactly the same preview as before.
        assertTrue(first.sameAs(preview(activity)));
        next.performClick();
        assertEquals(1, fragment.currentFrame);
        prev.performClick();
        assertEquals(0, fragment.currentFrame);
    }

    /**
     * FileProvider keeps its roots in a static cache, and each test has its own app folders: the next
     * getUriForFile reads the roots of this test's folders again.
     */
    static void forgetFileProviderRoots() throws Exception {
        // Reaches the private static map sCache by reflection and empties it; a static field is
        // read with a null instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Fragment firstFragment(MainActivity activity) {
        // The nav host fragment's child manager reports the destination on screen as its primary
        // navigation fragment.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static Bitmap preview(Activity activity) {
        ImageView view = activity.findViewById(R.id.imageView);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The copy keeps the pixels of this moment, independent of any bitmap the view is given
        // later.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    static void tapStripItem(Activity activity, int position) {
        RecyclerView strip = activity.findViewById(R.id.strip);
        // A view holder exists only for a laid-out item, so the position must be on screen. Then
        // 50 ms of looper time runs the selection.
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Picks two face pictures through the picture button and waits for their import. */
    static File[] pickTwoFaces(MainActivity activity, File dir) throws Exception {
        // The click starts the picker that deliverTwoFaces answers.
        activity.findViewById(R.id.picture).performClick();
        return deliverTwoFaces(activity, dir);
    }

    /** Returns two face pictures for the picker opened last and waits for their import. */
    static File[] deliverTwoFaces(MainActivity activity, File dir) throws Exception {
        // These are the same two faces as ImportTest.pickTwoFaces, here with a mouth: a
        // light-skinned face on a blue background, and a darker, shifted one on a pale background.
        File[] files = {
                face(new File(dir, "a.jpg"), Color.rgb(235, 200, 170), Color.rgb(40, 90, 160), 0),
                face(new File(dir, "b.jpg"), Color.rgb(150, 95, 60), Color.rgb(220, 230, 210), 30)};
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // Fails if the picture button started no activity for result.
        assertNotNull(sent);
        // Both files travel as ClipData items of a successful result.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        clip.addItem(new ClipData.Item(Uri.fromFile(files[1])));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, data);
        View progress = activity.findViewById(R.id.progressBar);
        long end = System.currentTimeMillis() + 60000;
        // Polls for up to 60 s until both images are in and the progress bar is gone. idle runs
        // what the import thread posted, and the real sleep lets that thread work.
        while (System.currentTimeMillis() < end
                && (SessionHolder.currentSession.getCount() < 2 || progress.getVisibility() == View.VISIBLE)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final 50 ms runs the UI updates posted after the last check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, SessionHolder.currentSession.getCount());
        return files;
    }

    /** Picks one more picture through the picture button and waits until it is the third image. */
    static void pickThird(MainActivity activity, File picture) throws Exception {
        activity.findViewById(R.id.picture).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A single pick comes back as the result's data URI rather than as ClipData.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The sleep sits in the loop's update clause. The loop stops at three images or after 60 s
        // and checks nothing itself, leaving that to the caller.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
                && SessionHolder.currentSession.getCount() < 3; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A plain background with an oval face, two eyes and a mouth, saved as JPEG. */
    static File face(File file, int skin, int background, int shift) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(skin);
        // Half the shift moves the oval, eyes and mouth to the right, and the full shift lowers
        // the oval's bottom.
        canvas.drawOval(50 + shift / 2f, 50, 190 + shift / 2f, 250 + shift, paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(95 + shift / 2f, 130, 10, paint);
        canvas.drawCircle(145 + shift / 2f, 130, 10, paint);
        paint.setColor(Color.rgb(170, 40, 40));
        // The mouth is a red bar, 50 by 12 pixels, below the eyes.
        canvas.drawRect(95 + shift / 2f, 200, 145 + shift / 2f, 212, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
