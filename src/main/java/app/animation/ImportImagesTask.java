/*
 * Imports each picked image URI into the document on a background thread. For every URI it makes
 * sure the document has a folder, creating the first free Project N folder under
 * Documents/Projects in the app's external files when needed. It then decodes the image, turns it
 * upright by its EXIF orientation, saves it as the first free Image N.jpg and runs face detection.
 * An image whose detectFaces result is 0 is added as a FaceCrop, and the document is saved after
 * each one. After the last URI, a DispatchRunnable built with 0 and the progress callback is
 * posted to the UI thread.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class ImportImagesTask implements Runnable {
    public final ArrayList uris;
    public final MorphDocument projectStore;
    public final androidx.fragment.app.FragmentActivity activity;
    public final ProgressCallback progress;

    @Override
    public void run() {
        try {
            MorphDocument document = projectStore;

            Iterator iterator = uris.iterator();
            while (iterator.hasNext()) {
                // This is reset for every URI, so a result from one image never carries over to
                // the next.
                int failed = 0;
                Uri uri = (Uri) iterator.next();

                // Normally only the first URI of a new document creates a folder. If creation
                // fails, folder stays null, this URI is skipped and the next one tries again.
                if (document.folder == null) {
                    File projectsDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Projects");
                    String projectDir = null;
                    if (projectsDir.exists() || projectsDir.mkdirs()) {
                        int projectNumber = 1;
                        File file;
                        // Example: with Project 1 and Project 2 present, the loop tries 1, 2 and 3
                        // and settles on Project 3.
                        do {
                            file = new File(projectsDir, "Project " + Integer.toString(projectNumber));
                            projectNumber++;
                        } while (file.exists());
                        if (file.mkdirs()) {
                            projectDir = file.getPath();
                        }
                    }
                    document.folder = projectDir;
                }
                if (document.folder == null) continue;

                // Decodes the image, turns it upright by its EXIF orientation and stores it as JPEG in the project
                kotlin.Pair saved;
                InputStream input = activity.getContentResolver().openInputStream(uri);
                if (input == null) {
                    saved = new kotlin.Pair<>(null, null);
                } else {
                    int orientation;
                    try {
                        orientation = new ExifInterface(input).getAttributeInt("Orientation", 0);
                    } finally {
                        input.close();
                    }
                    // The stream is opened a second time because reading the EXIF data used up the
                    // first one, which is already closed.
                    InputStream imageInput = activity.getContentResolver().openInputStream(uri);
                    if (imageInput == null) {
                        saved = new kotlin.Pair<>(null, null);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeStream(imageInput);
                        if (bitmap == null) {
                            imageInput.close();
                            saved = new kotlin.Pair<>(null, null);
                        } else {
                            imageInput.close();
                            // EXIF values 3, 6 and 8 map to 180, 90 and 270 degrees. 0, 1 and
                            // every other value leave the bitmap as decoded.
                            if (orientation != 0) {
                                float degrees;
                                if (orientation == 3) {
                                    degrees = 180.0f;
                                } else if (orientation == 6) {
                                    degrees = 90.0f;
                                } else if (orientation == 8) {
                                    degrees = 270.0f;
                                } else {
                                    degrees = 0.0f;
                                }
                                if (degrees != 0.0f) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(degrees, 0.0f, 0.0f);
                                    // createBitmap fits the result to the rotated bounds, so a
                                    // 4000x3000 photo turned 90 degrees becomes 3000x4000. The
                                    // original is recycled at once to free its pixels.
                                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    bitmap.recycle();
                                    bitmap = rotated;
                                }
                            }
                            int imageNumber = 1;
                            File imageFile;
                            do {
                                imageFile = new File(document.folder, "Image " + Integer.toString(imageNumber) + ".jpg");
                                imageNumber++;
                            } while (imageFile.exists());
                            OutputStream output = new FileOutputStream(imageFile);
                            // JPEG quality is 85 of 100. The in-memory bitmap, not the reread
                            // file, is what goes on to face detection.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
                            output.close();
                            saved = new kotlin.Pair<>(imageFile.getPath(), bitmap);
                        }
                    }
                }

                String path = (String) saved.getFirst();
                Bitmap image = (Bitmap) saved.getSecond();
                if (path != null && image != null) {
                    // The smallface setting picks 0.01 instead of the default 0.1 as the
                    // minFaceSize passed to detectFaces.
                    float minFaceSize = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("smallface", false) ? 0.01f : 0.1f;
                    try {
                        failed = document.detectFaces(activity, path, image, minFaceSize, progress);
                    } catch (Throwable th) {
                    }
                    if (failed == 0) {
                        FaceCrop face = new FaceCrop(activity, document, path, image);
                        document.images.add(face);
                        document.save();
                    }
                }
            }
            // This is reached only when every URI was handled without an exception. A stream or
            // file error ends the loop early and is rethrown, which skips this dispatch.
            activity.runOnUiThread(new DispatchRunnable(0, progress));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ImportImagesTask(ArrayList uris, MorphDocument document, androidx.fragment.app.FragmentActivity activity, ProgressCallback progress) {
        this.uris = uris;
        this.projectStore = document;
        this.activity = activity;
        this.progress = progress;
    }

    // Rethrows the stream and EXIF exceptions unchanged from run()
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
