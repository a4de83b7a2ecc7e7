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
import android.graphics.RectF;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.animation.FaceCrop;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Editing a face: the edit button opens EditFragment; OK saves, back asks save/discard. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void importedFaces() throws Exception {
        SessionHolder.currentSession = new MorphDocument();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreenTest.pickTwoFaces(activity, tmp.getRoot());
        MainScreenTest.tapStripItem(activity, 0);
    }

    @Test
    public void zoomRotateAndOkRewritesTheImage() throws Exception {
        EditFragment editor = openEditor();
        FaceCrop crop = editor.morphImage;
        if (!editor.editImageView.fullMode) {
            activity.findViewById(R.id.crop_face).performClick();
        }
        assertTrue(editor.editImageView.fullMode);
        RectF bounds = new RectF(crop.bounds);
        activity.findViewById(R.id.zoom_in).performClick();
        assertEquals(bounds.width() * 1.03f, crop.bounds.width(), 0.01f);
        assertEquals(bounds.centerX(), crop.bounds.centerX(), 0.01f);
        float[] points = points(crop);
        activity.findViewById(R.id.rotate_right).performClick();
        assertFalse(java.util.Arrays.equals(points, points(crop)));
        assertTrue(crop.modified);

        shadowOf(activity).clickMenuItem(R.id.id_ok);
        settle();
        assertTrue(current() instanceof FirstFragment);
        assertSame(crop, SessionHolder.currentSession.getImage(0));
        assertFalse(crop.modified);
        // the crop file now holds the new, larger crop
        Bitmap saved = BitmapFactory.decodeFile(crop.filePath);
        assertEquals((int) crop.bounds.width(), saved.getWidth());
        assertEquals((int) crop.bounds.height(), saved.getHeight());
    }

    @Test
    public void backAfterChangeAsksAndDiscardKeepsTheFile() throws Exception {
        FaceCrop original = SessionHolder.currentSession.getImage(0);
        byte[] file = Files.readAllBytes(new File(original.filePath).toPath());
        float[] points = points(original);
        EditFragment editor = openEditor();
        activity.findViewById(R.id.zoom_out).performClick();
        assertTrue(editor.morphImage.modified);

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ask_save_edit), shadowOf(dialog).getMessage().toString());
        assertTrue(current() instanceof EditFragment);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(current() instanceof FirstFragment);
        assertSame(original, SessionHolder.currentSession.getImage(0));
        assertArrayEquals(points, points(original), 0f);
        assertArrayEquals(file, Files.readAllBytes(new File(original.filePath).toPath()));
    }

    @Test
    public void saveInTheDialogWritesTheEdit() throws Exception {
        EditFragment editor = openEditor();
        activity.findViewById(R.id.rotate_left).performClick();
        FaceCrop crop = editor.morphImage;
        float[] points = points(crop);
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(current() instanceof FirstFragment);
        assertSame(crop, SessionHolder.currentSession.getImage(0));
        assertArrayEquals(points, points(SessionHolder.currentSession.getImage(0)), 0f);
    }

    @Test
    public void backWithoutChangeLeavesAtOnce() {
        openEditor();
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(current() instanceof FirstFragment);
    }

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

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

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
