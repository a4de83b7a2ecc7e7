/*
 * Drives the main activity under Robolectric to check the project lifecycle. Starting a new
 * project writes the current one to its folder and empties the shared session. The projects screen
 * lists saved folders, reopens one on tap and deletes one after a confirmation dialog. Each test
 * starts from a fresh MorphDocument in SessionHolder and an empty projects directory, then builds
 * its projects through MainScreenTest.pickTwoFaces. Clicks queue their work on the main looper, so
 * every click is followed by settle() before any assertion reads the session, the views or the
 * files.
 */
package com.calroren.facemorphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.animation.AppUtils;
import app.animation.MorphDocument;
import app.animation.SessionHolder;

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

/** New project, and the projects screen: list, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {
    /**
     * Source of the picked face images: the first project's files go at its root and the second
     * project's files in a new subfolder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void start() {
        // The session is static and outlives each test, so it is replaced before the activity is
        // built; the activity then starts from an empty document.
        SessionHolder.currentSession = new MorphDocument();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears projects left by earlier tests so list counts start from zero; the path comes
        // from the activity, so this must run after setup().
        AppUtils.deleteRecursively(projectsDir().getPath());
    }

    @Test
    public void newProjectSavesAndEmptiesTheSession() throws Exception {
        MainScreenTest.pickTwoFaces(activity, tmp.getRoot());
        // Kept before the click because the click replaces the session, and this document's folder
        // is where the save should land.
        MorphDocument old = SessionHolder.currentSession;
        activity.findViewById(R.id.new_project).performClick();
        settle();
        assertEquals(0, SessionHolder.currentSession.getCount());
        assertNull(SessionHolder.currentSession.folder);
        // doc.dat in the old folder shows the previous project was written out, not just dropped.
        assertTrue(new File(old.folder, "doc.dat").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.strip)).getAdapter().getItemCount());
    }

    @Test
    public void savedProjectsAreListedNewestFirst() throws Exception {
        String[] projects = twoProjects();
        // a folder without doc.dat is no project
        assertTrue(new File(projectsDir(), "Project 9").mkdirs());
        RecyclerView list = openProjects();
        // Two entries, not three: the bare folder is left out of the list.
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 is the folder that twoProjects gave the later modification time.
        assertEquals(new File(projects[0]).getName(), name(list, 0));
        assertEquals(new File(projects[1]).getName(), name(list, 1));
        // Each listed project also shows a thumbnail.
        ImageView image = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.project_image);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void tappingAProjectReopensIt() throws Exception {
        String[] projects = twoProjects();
        // Position 1 is the older project, so this reopens a project other than the one already
        // loaded.
        openProjects().findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertTrue(MainScreenTest.firstFragment(activity) instanceof FirstFragment);
        assertEquals(projects[1], SessionHolder.currentSession.folder);
        assertEquals(2, SessionHolder.currentSession.getCount());
        // the face points come back from doc.dat, not as zeros
        assertNotEquals(0f, SessionHolder.currentSession.images.get(0).features[0][0].x, 0f);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.strip)).getAdapter().getItemCount());
        // The splash is hidden once a reopened project has images.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void deleteAsksAndOkRemovesTheProject() throws Exception {
        String[] projects = twoProjects();
        // the open project is the newest
        assertEquals(projects[0], SessionHolder.currentSession.folder);
        RecyclerView list = openProjects();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.project_delete).performClick();
        // Delete does not act at once: it shows a dialog, and its message is checked before
        // confirming.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ask_delete_project), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(projects[0]).exists());
        assertTrue(new File(projects[1]).exists());
        // Both the adapter count and the laid-out children drop to one, so the list is updated and
        // laid out again after settle.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, list.getChildCount());
        assertEquals(new File(projects[1]).getName(), name(list, 0));
        // the deleted project was open: the session starts anew
        assertNull(SessionHolder.currentSession.folder);
    }

    /** Makes two projects through the picker; returns them newest first, the open one first. */
    private String[] twoProjects() throws Exception {
        MainScreenTest.pickTwoFaces(activity, tmp.getRoot());
        String first = SessionHolder.currentSession.folder;
        // New project saves the first project and clears the session, so the second pick lands in
        // a fresh folder.
        activity.findViewById(R.id.new_project).performClick();
        settle();
        // A new temporary folder keeps the second set of picked files apart from the first.
        MainScreenTest.pickTwoFaces(activity, tmp.newFolder());
        String second = SessionHolder.currentSession.folder;
        // Modification times are set explicitly so the order does not depend on how quickly the
        // two saves ran; the first project is one minute older.
        long now = System.currentTimeMillis();
        assertTrue(new File(first).setLastModified(now - 60000));
        assertTrue(new File(second).setLastModified(now));
        return new String[]{second, first};
    }

    private RecyclerView openProjects() {
        activity.findViewById(R.id.project).performClick();
        settle();
        return activity.findViewById(R.id.docs_list);
    }

    private static String name(RecyclerView list, int position) {
        TextView name = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.project_name);
        return name.getText().toString();
    }

    private File projectsDir() {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Projects");
    }

    /**
     * Runs main-looper tasks due within the next 500 ms of virtual time, so delayed posts run as
     * well as immediate ones.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
