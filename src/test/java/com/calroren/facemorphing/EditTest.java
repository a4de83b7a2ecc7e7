/*
 * Drives the face editor through the activity under Robolectric. Each test starts from two
 * imported faces with the first one selected, opens EditFragment with the edit button, and changes
 * the crop with the zoom, rotate and drag controls. It then leaves by OK, or by back and the
 * save/discard dialog. The FaceCrop in the static session is both what the editor changes and what
 * the assertions read, so its bounds, feature points, flags and file are snapshotted before an
 * edit and compared afterwards. Every step that navigates or saves is followed by settle, which
 * runs the main looper long enough for posted work to finish.
 */
package com.calroren.facemorphing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.animation.FaceCrop;
import app.animation.MorphDocument;
import app.animation.SessionHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Editing a face: the edit button opens EditFragment; OK saves, back asks save/discard. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    /**
     * A fresh folder for each test holds the generated pictures, so no test sees another test's
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void importedFaces() throws Exception {
        // The session is static and shared by all tests. It is replaced before the activity is
        // built, so the activity starts empty rather than with the faces of an earlier test.
        SessionHolder.currentSession = new MorphDocument();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreenTest.pickTwoFaces(activity, tmp.getRoot());
        // Selecting strip item 0 makes the first face the one the edit button opens, which
        // openEditor checks by file path.
        MainScreenTest.tapStripItem(activity, 0);
    }

    @Test
    public void zoomRotateAndOkRewritesTheImage() throws Exception {
        EditFragment editor = openEditor();
        FaceCrop crop = editor.morphImage;
        // crop_face is clicked only when the view is not yet in full mode, so the test holds
        // whichever mode the editor opens in.
        if (!editor.editImageView.fullMode) {
            activity.findViewById(R.id.crop_face).performClick();
        }
        assertTrue(editor.editImageView.fullMode);
        // A copy is taken because the assertions below compare against crop.bounds after the zoom
        // and must still see the old values.
        RectF bounds = new RectF(crop.bounds);
        activity.findViewById(R.id.zoom_in).performClick();
        // Zoom in scales the frame about its centre: a 200-wide frame becomes 206 wide, and
        // centerX stays put within 0.01.
        assertEquals(bounds.width() * 1.03f, crop.bounds.width(), 0.01f);
        assertEquals(bounds.centerX(), crop.bounds.centerX(), 0.01f);
        float[] points = points(crop);
        activity.findViewById(R.id.rotate_right).performClick();
        // Comparing the flattened arrays shows that the rotation moved at least one feature point.
        assertFalse(java.util.Arrays.equals(points, points(crop)));
        assertTrue(crop.modified);

        shadowOf(activity).clickMenuItem(R.id.id_ok);
        settle();
        assertTrue(current() instanceof FirstFragment);
        // The same instance stays in the session: OK writes the edit into it and clears modified
        // rather than swapping in a new crop.
        assertSame(crop, SessionHolder.currentSession.getImage(0));
        assertFalse(crop.modified);
        // the crop file now holds the new, larger crop
        Bitmap saved = BitmapFactory.decodeFile(crop.filePath);
        // The file's size follows the truncated bounds, so a 206.4-wide frame gives a bitmap 206
        // pixels wide.
        assertEquals((int) crop.bounds.width(), saved.getWidth());
        assertEquals((int) crop.bounds.height(), saved.getHeight());
    }

    @Test
    public void backAfterChangeAsksAndDiscardKeepsTheFile() throws Exception {
        FaceCrop original = SessionHolder.currentSession.getImage(0);
        // The file bytes and points are taken before the editor opens, so the discard can be
        // checked against the untouched state.
        byte[] file = Files.readAllBytes(new File(original.filePath).toPath());
        float[] points = points(original);
        EditFragment editor = openEditor();
        activity.findViewById(R.id.zoom_out).performClick();
        assertTrue(editor.morphImage.modified);

        // With modified set, back shows the question and leaves the editor on screen until a
        // button is pressed.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ask_save_edit), shadowOf(dialog).getMessage().toString());
        assertTrue(current() instanceof EditFragment);
        // The negative button discards: the editor closes and nothing of the zoom reaches the
        // session or the file.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(current() instanceof FirstFragment);
        assertSame(original, SessionHolder.currentSession.getImage(0));
        // A delta of 0 demands the exact floats, not merely nearby ones.
        assertArrayEquals(points, points(original), 0f);
        assertArrayEquals(file, Files.readAllBytes(new File(original.filePath).toPath()));
    }

    @Test
    public void saveInTheDialogWritesTheEdit() throws Exception {
        EditFragment editor = openEditor();
        activity.findViewById(R.id.rotate_left).performClick();
        FaceCrop crop = editor.morphImage;
        // The points are taken after the rotation, so the save must keep the rotated positions.
        float[] points = points(crop);
        activity.onBackPressed();
        // The positive button saves, unlike the negative one in the discard test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(current() instanceof FirstFragment);
        assertSame(crop, SessionHolder.currentSession.getImage(0));
        assertArrayEquals(points, points(SessionHolder.currentSession.getImage(0)), 0f);
    }

    @Test
    public void backWithoutChangeLeavesAtOnce() {
        openEditor();
        // Clearing earlier dialogs, including any from the import, lets the null check below prove
        // that back itself showed none.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(current() instanceof FirstFragment);
    }

    @Test
    public void notRecognizedEditOpensFullModeWhereTheTemplateFollowsTheFrame() throws Exception {
        // a picture without a face: the template face is incomplete and the face menu offers edit
        File blank = new File(tmp.getRoot(), "blank.jpg");
        // One flat colour over the whole picture gives the face detection nothing to find.
        Bitmap plain = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(90, 140, 200));
        try (FileOutputStream out = new FileOutputStream(blank)) {
            plain.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The third picture lands at index 2, behind the two imported in importedFaces.
        MainScreenTest.pickThird(activity, blank);
        settle();
        assertTrue(SessionHolder.currentSession.getImage(2).incomplete);
        // Pressing the positive button of the not-recognized dialog, with no other item chosen,
        // opens the editor on the new image.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        EditFragment editor = (EditFragment) current();
        FaceCrop crop = editor.morphImage;
        assertEquals(SessionHolder.currentSession.getImage(2).filePath, crop.filePath);
        assertTrue(editor.editImageView.fullMode);
        assertTrue(crop.pending);

        // a one-finger drag on the image moves the selected frame and the template points with it
        RectF bounds = new RectF(crop.bounds);
        float[] points = points(crop);
        View root = activity.findViewById(R.id.root);
        // The drag starts at the middle of the root view.
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // This is one gesture: a down, five moves of 10 by 6 pixels 20 ms apart, and an up at the
        // end point, for a total of 50 right and 30 down. All events share the down time t.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * 10, y + i * 6, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 50, y + 30, 0));
        settle();
        // The shift is measured on the frame rather than assumed to be 50 by 30; only its
        // direction, right and down as the drag went, is checked.
        float dx = crop.bounds.left - bounds.left, dy = crop.bounds.top - bounds.top;
        assertTrue(dx > 0 && dy > 0);
        // An equal width shows the drag moved the frame without resizing it.
        assertEquals(bounds.width(), crop.bounds.width(), 0.01f);
        float[] moved = points(crop);
        // The loop steps by x,y pairs, because every feature point must move by exactly the
        // frame's shift.
        for (int i = 0; i < points.length; i += 2) {
            assertEquals(points[i] + dx, moved[i], 0.01f);
            assertEquals(points[i + 1] + dy, moved[i + 1], 0.01f);
        }
        assertTrue(crop.modified);
    }

    /**
     * Clicks edit, lets navigation finish, and returns the editor after checking that it holds a
     * crop of the selected first face.
     */
    private EditFragment openEditor() {
        activity.findViewById(R.id.edit).performClick();
        settle();
        Fragment fragment = current();
        assertTrue(fragment instanceof EditFragment);
        EditFragment editor = (EditFragment) fragment;
        assertNotNull(editor.morphImage);
        // the editor works on a copy of the selected face
        assertEquals(SessionHolder.currentSession.getImage(0).filePath, editor.morphImage.filePath);
        return editor;
    }

    private Fragment current() {
        return MainScreenTest.firstFragment(activity);
    }

    /**
     * idleFor advances the main looper's clock by 500 ms and runs the tasks that come due, delayed
     * ones included.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Flattens all feature rows into x,y pairs in row order. Null rows add nothing and null points
     * count as 0,0, so rows of 2 and 3 points plus a null row give 10 floats.
     */
    private static float[] points(FaceCrop crop) {
        int n = 0;
        for (android.graphics.PointF[] row : crop.features) n += row == null ? 0 : row.length;
        float[] out = new float[n * 2];
        int i = 0;
        for (android.graphics.PointF[] row : crop.features) {
            if (row == null) continue;
            for (android.graphics.PointF p : row) {
                out[i++] = p == null ? 0 : p.x;
                out[i++] = p == null ? 0 : p.y;
            }
        }
        return out;
    }
}
