/*
 * Exercises the image strip on the main screen with two picked faces. A tap selects an image and
 * moves the preview to its frame. A swipe asks before deleting the image and its file. A long
 * press followed by a drag swaps images and saves the new order to the project. Swipes call
 * SwipeTouchCallback.onSwiped directly, while the drag is replayed as real touch events dispatched
 * to the RecyclerView. After each action settle() runs the main looper so the adapter, session and
 * files reflect it.
 */
package com.calroren.facemorphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.animation.MorphDocument;
import app.animation.SessionHolder;
import app.animation.SwipeTouchCallback;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The image strip: tap to select, swipe to delete (asks first), long-press drag to reorder. */
@RunWith(RobolectricTestRunner.class)
public class StripTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;
    private RecyclerView strip;

    @Before
    public void twoFaces() throws Exception {
        // Fresh session before the activity is built, so each test starts with exactly the two
        // faces picked below.
        SessionHolder.currentSession = new MorphDocument();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreenTest.pickTwoFaces(activity, tmp.getRoot());
        strip = activity.findViewById(R.id.strip);
    }

    @Test
    public void tapSelectsAndMovesPreview() {
        FirstFragment fragment = (FirstFragment) MainScreenTest.firstFragment(activity);
        // Selecting image 0 first gives a baseline preview to compare with after selecting image
        // 1.
        MainScreenTest.tapStripItem(activity, 0);
        Bitmap first = MainScreenTest.preview(activity);
        MainScreenTest.tapStripItem(activity, 1);
        assertEquals(1, SessionHolder.currentSession.selectedImage);
        // Selecting the second of two images puts the preview at frame 20.
        assertEquals(20, fragment.currentFrame);
        assertFalse(first.sameAs(MainScreenTest.preview(activity)));
        // the highlight follows the selection
        assertTrue(holder(0).itemView.getBackground() instanceof ColorDrawable);
        assertFalse(holder(1).itemView.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void swipeAsksAndOkDeletes() {
        // Paths are captured before the swipe because deletion shifts the indices.
        File first = new File(SessionHolder.currentSession.getImage(0).filePath);
        File second = new File(SessionHolder.currentSession.getImage(1).filePath);
        AlertDialog dialog = swipe(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, SessionHolder.currentSession.getCount());
        // The former second image moves up to index 0.
        assertEquals(second.getPath(), SessionHolder.currentSession.getImage(0).filePath);
        // The deleted image's file is removed from disk as well.
        assertFalse(first.exists());
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(1, strip.getChildCount());
        // one image left: nothing to play
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void swipeCancelKeepsTheImage() {
        File first = new File(SessionHolder.currentSession.getImage(0).filePath);
        swipe(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(2, SessionHolder.currentSession.getCount());
        assertTrue(first.exists());
        // Cancel leaves both laid-out items in place.
        assertEquals(2, strip.getChildCount());
    }

    @Test
    public void deletingAnotherImageKeepsTheSelectionOnTheSameImage() throws Exception {
        // A third face gives images on both sides of the one selected next.
        MainScreenTest.pickThird(activity, MainScreenTest.face(new File(tmp.getRoot(), "c.jpg"),
                Color.rgb(200, 160, 120), Color.rgb(60, 60, 60), 10));
        settle();
        MainScreenTest.tapStripItem(activity, 1);
        // Path of the selected image, used at the end to check that the editor opens this same
        // image.
        String selected = SessionHolder.currentSession.getImage(1).filePath;
        // a later image goes: the selection stays
        swipe(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, SessionHolder.currentSession.selectedImage);
        // an earlier image goes: the selection moves down with its image
        swipe(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, SessionHolder.currentSession.selectedImage);
        // Opening the editor shows which image the selection index now points at.
        activity.findViewById(R.id.edit).performClick();
        settle();
        EditFragment editor = (EditFragment) MainScreenTest.firstFragment(activity);
        assertEquals(selected, editor.morphImage.filePath);
    }

    @Test
    public void longPressDragReordersAndSaves() {
        MorphDocument doc = SessionHolder.currentSession;
        String first = doc.getImage(0).filePath;
        String second = doc.getImage(1).filePath;
        View item0 = holder(0).itemView;
        View item1 = holder(1).itemView;
        // Centre of the first item; item top and left are relative to the strip, the same frame
        // the touch events use.
        float y = item0.getTop() + item0.getHeight() / 2f;
        float x = item0.getLeft() + item0.getWidth() / 2f;
        // The down event comes first so the touch helper has a start point when the long press
        // begins the drag.
        touch(MotionEvent.ACTION_DOWN, x, y);
        item0.performLongClick();
        // drag the first item past the middle of the second
        float target = item1.getLeft() + item1.getWidth() * 0.9f;
        // Moves in ten steps with idling between them, so the drag advances gradually as a finger
        // would.
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, x + (target - x) * step / 10f, y);
            settle();
        }
        // Releasing ends the drag, which triggers the reorder and the save.
        touch(MotionEvent.ACTION_UP, target, y);
        settle();
        assertEquals(second, doc.getImage(0).filePath);
        assertEquals(first, doc.getImage(1).filePath);
        // A fresh document reopened from the folder shows the order was written to disk, not only
        // changed in memory.
        MorphDocument saved = new MorphDocument();
        saved.openProject(doc.folder);
        assertEquals(second, saved.getImage(0).filePath);
        assertEquals(first, saved.getImage(1).filePath);
    }

    private RecyclerView.ViewHolder holder(int position) {
        return strip.findViewHolderForAdapterPosition(position);
    }

    private AlertDialog swipe(int position) {
        // Calls the swipe handler directly through a new callback around the strip's adapter, with
        // UP as the direction.
        new SwipeTouchCallback((MorphItemAdapter) strip.getAdapter()).onSwiped(holder(position), ItemTouchHelper.UP);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ask_delete_image), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event with no meta state; down time and event time are both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        strip.dispatchTouchEvent(event);
        // Returns the event to the pool once dispatched.
        event.recycle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
