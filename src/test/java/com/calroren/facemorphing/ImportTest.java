/*
 * Covers how pictures enter a session: by the picker's result, by an ACTION_SEND intent at launch,
 * and as a picture with no face, which raises a dialog offering removal. The test pictures are
 * drawn in code, written as JPEG into a temporary folder and handed over as file URIs. The tests
 * then poll the static session until a background import has added them. The static helpers pick,
 * face and pickTwoFaces are also used by MorphTest.
 */
package com.calroren.facemorphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.animation.FaceCrop;
import app.animation.MorphDocument;
import app.animation.SessionHolder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding photos: the picker's result, a shared photo, and a picture without a face. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Holds the drawn pictures and is cleared after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void newSession() {
        // The static session must be empty before each activity is built, or images left by an
        // earlier test would be counted.
        SessionHolder.currentSession = new MorphDocument();
    }

    @Test
    public void twoPickedFacesFillProjectStripAndPreview() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickTwoFaces(activity, tmp.getRoot());
        MorphDocument doc = SessionHolder.currentSession;
        // The first project goes to Projects/Project 1 under the app's documents folder, and the
        // document is saved there as doc.dat.
        File folder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Projects/Project 1");
        assertEquals(folder.getPath(), doc.folder);
        assertTrue(new File(folder, "doc.dat").exists());
        for (int i = 0; i < 2; i++) {
            FaceCrop face = doc.getImage(i);
            // found with all 15 contours: a complete face cut out of the stored picture
            assertFalse(face.incomplete);
            assertEquals(15, face.features.length);
            // Stored pictures are numbered from 1, so index 0 is Image 1.jpg.
            assertEquals(new File(folder, "Image " + (i + 1) + ".jpg").getPath(), face.imagePath);
            assertTrue(new File(face.filePath).exists());
        }
        RecyclerView strip = activity.findViewById(R.id.strip);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Both items must be laid out as views, not only counted by the adapter.
        assertEquals(2, strip.getChildCount());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        // Recognized faces raise no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sharedPhotoIsStoredUprightAndImported() throws Exception {
        File photo = face(tmp.newFile("shared.jpg"), Color.rgb(235, 200, 170), Color.rgb(40, 90, 160), 0);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // saveAttributes writes the orientation into the file, which is the copy the import reads
        // from the shared stream.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Building the activity with this intent starts the import at launch, with no picker
        // involved.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        waitForImport(activity, 1);
        // the 240x300 picture, turned by its EXIF orientation, is kept as 300x240
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the size is decoded, not the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(SessionHolder.currentSession.getImage(0).imagePath, size);
        assertEquals(300, size.outWidth);
        assertEquals(240, size.outHeight);
        assertFalse(SessionHolder.currentSession.getImage(0).incomplete);
    }

    @Test
    public void blankPictureAsksAndCanBeRemoved() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With skin equal to background, the eyes are drawn in the same colour, so the picture is
        // one plain colour.
        pick(activity, face(tmp.newFile("blank.jpg"), Color.rgb(200, 200, 190), Color.rgb(200, 200, 190), 0));
        FaceCrop image = SessionHolder.currentSession.getImage(0);
        assertTrue(image.incomplete);

        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        assertEquals(activity.getString(R.string.not_recognized), shadowOf(menu).getTitle().toString());
        assertEquals(activity.getString(R.string.remove_face), shadowOf(menu).getItems()[1].toString());
        // Item 1 is the remove entry checked above; the positive button then carries out the
        // chosen item.
        shadowOf(menu).clickOnItem(1);
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SessionHolder.currentSession.getCount());
        // Removing the face also deletes its crop file.
        assertFalse(new File(image.filePath).exists());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.strip)).getAdapter().getItemCount());
    }

    /** Picks two face pictures through the picture button and waits for their import. */
    static void pickTwoFaces(Activity activity, File dir) throws Exception {
        // The second face has darker skin on a light background and shift 30. This moves the oval
        // and eyes 15 to the right and lowers the oval's bottom from 250 to 280.
        pick(activity, face(new File(dir, "a.jpg"), Color.rgb(235, 200, 170), Color.rgb(40, 90, 160), 0),
                face(new File(dir, "b.jpg"), Color.rgb(150, 95, 60), Color.rgb(220, 230, 210), 30));
    }

    /** Opens the picker with the picture button and returns the files as its result (request 1309). */
    static void pick(Activity activity, File... files) throws Exception {
        activity.findViewById(R.id.picture).performClick();
        // The first file starts the ClipData with an empty label, and every further file is added
        // as another item.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // getNextStartedActivityForResult takes the picker intent that the click started, and the
        // result is delivered against it as a successful pick.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        waitForImport(activity, files.length);
    }

    /** A plain background with an oval face, two eyes and a mouth (all in the background colour: blank). */
    static File face(File file, int skin, int background, int shift) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(skin);
        // Half the shift moves the oval and eyes to the right, and the full shift extends the oval
        // downward.
        canvas.drawOval(50 + shift / 2f, 50, 190 + shift / 2f, 250 + shift, paint);
        paint.setColor(skin == background ? background : Color.BLACK);
        canvas.drawCircle(95 + shift / 2f, 130, 10, paint);
        canvas.drawCircle(145 + shift / 2f, 130, 10, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs the main looper until the import thread has added count images and hidden the progress bar. */
    private static void waitForImport(Activity activity, int count) throws InterruptedException {
        View progress = activity.findViewById(R.id.progressBar);
        // Polls for up to 60 s: idle runs what the import thread has posted, and the real sleep
        // gives that thread time to work. The loop ends once the count is reached and the progress
        // bar is no longer visible.
        long end = System.currentTimeMillis() + 60000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end
                && (SessionHolder.currentSession.getCount() < count || progress.getVisibility() == View.VISIBLE));
        // A last idle runs anything posted after the loop's final check; the assertion then fails
        // if the time ran out first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, SessionHolder.currentSession.getCount());
    }
}
