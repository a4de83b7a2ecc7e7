/*
 * Static helpers for an Android image-morphing activity: they launch the picture picker, the
 * camera and the project list under the request codes declared here, and onActivityResult routes
 * successful results back. Picked images are copied into a private shot file by uriToFile and
 * turned upright according to their EXIF orientation. They then reach MorphDoc through loadUri,
 * which calls addImage and then postLoad. The camera path shares the static shotFileName: camera()
 * must set it before the capture result arrives. decodeUri and decodeBounds read EXIF orientation
 * with ImageMetadataReader so that callers get upright pixels and dimensions; the rest builds the
 * about dialog, the support email and the pro-version prompt.
 */
package com.calroren.facemorphing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.calroren.facecameraHuawei.FaceCameraActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper methods
 */

public class Utils {

	/**
	 * Request codes for startActivityForResult. onActivityResult below acts only on SELECT_PICTURE
	 * and SHOT_PICTURE, and returns true for any other code once the result is RESULT_OK, so the
	 * values must stay distinct.
	 */
	final static int SELECT_PICTURE = 1309;
	final static int SHOT_PICTURE   = 1310;
	final static int EDIT_FACE      = 1311;
	final static int EDIT_CROP      = 1312;
	final static int LOAD_PROJECT   = 1313;
	final static int CHECK_URI      = 1314;


	/**
	 * On KitKat and later ACTION_OPEN_DOCUMENT is used so that onActivityResult can take a
	 * persistable read grant; older versions get a GET_CONTENT chooser titled with sel_picture.
	 * Both ask for multiple selection, and the answer comes back as SELECT_PICTURE.
	 */
	public static void loadPicture(Activity activity){

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			intent.setType("image/*");
			activity.startActivityForResult(intent, SELECT_PICTURE);
		}
		else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.sel_picture)), SELECT_PICTURE);
		}

		return;
	}

    /**
     * Handles a multi-select result: each ClipData item gets a persistable read grant where the
     * API allows it, is copied to a shot file and is loaded in list order. It always returns true,
     * which onActivityResult passes on; the lint suppression relies on the runtime version check
     * inside the loop.
     */
    @SuppressLint("NewApi")
    private static boolean process(Intent intent, Activity activity, ClipData clipData){
        int count =  clipData.getItemCount();
        Uri uri;

        for(int i = 0; i < count; i++){
            uri = clipData.getItemAt(i).getUri();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
	            // A failed grant is ignored, because the copy below still works while the original
	            // read permission lasts.
	            try{
	                activity.getContentResolver().takePersistableUriPermission(uri,
	                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            }
	            catch(Throwable e){

	            }
            }
	        // uriToFile returns the original uri if copying fails, so loadUri always receives a
	        // uri to add.
	        loadUri(uriToFile(activity, uri), activity);
        }
        return true;
    }

	/**
	 * Reads the MediaStore DATA column for the uri, from the first row only. Returns null when the
	 * provider gives no cursor or an empty one; getColumnIndexOrThrow throws if the column is
	 * absent.
	 */
	public static String getPath(Activity activity, Uri uri){

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);

		if (cursor == null)
			return null;
		String res = null;
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();

		return res;
	}

	/**
	 * Subfolder under the app's external Pictures directory that getShotFileName builds its shot
	 * paths in.
	 */
	public final static String MAIN_FOLDER_NAME = "Morph";
	/**
	 * Builds a path in the public Pictures folder "<app_name> Pictures" and creates the folder
	 * first if needed. Returns an empty string when mkdirs fails, so callers must treat "" as
	 * failure.
	 */
	static public String getImageFileName(Activity activity, String name){

		String folder = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES)
				+ "/"
				+ activity.getString(R.string.app_name)
				+ " Pictures";

		String file_name = "";
		if(!new File(folder).exists() ){

			if(!new File(folder).mkdirs())
				return file_name;
		}
		// The millisecond clock makes the name unique per call, e.g. name "image" at time
		// 1234567890123 gives ".../image1234567890123.jpg"; two calls in the same millisecond get
		// the same path.
		file_name = folder + "/" + name + Long.toString(System.currentTimeMillis()) + ".jpg";
		return file_name;
	}

	/**
	 * Copies the stream into a new file named by getImageFileName and returns the path, or null on
	 * any exception; the empty name from a failed mkdirs makes FileOutputStream throw and so ends
	 * in null. The input stream is left open for the caller.
	 */
	private static String writeTmpFile(Activity activity, InputStream is){

		try {
			String file_name = getImageFileName(activity, "image");
			File F = new File(file_name);
			FileOutputStream fos = new FileOutputStream(F);
			byte[] buff = new byte[1024*16];
			int b = 0;
			do{
				// read returns up to buff.length bytes, or -1 at end of stream; only b bytes are
				// written because the last chunk is usually partly filled.
				b = is.read(buff, 0, buff.length);
				if(b==-1)
					break;
				fos.write(buff, 0, b);

			}
			while(true);
			fos.close();
			return file_name;
		}
		catch (Exception e) {
			return null;
		}
	}


	// Copies the content behind the uri into a local shot file with the EXIF rotation applied
	private static Uri uriToFile(Activity activity, Uri uri){

		// Both streams are closed by try-with-resources before removeExif rewrites the file, so
		// the rotation reads complete data. If getShotFileName returns null because storage is
		// unmounted, new File(null) throws, and the original uri is returned.
		try (InputStream is = activity.getContentResolver().openInputStream(uri)) {
			String file_name = getShotFileName(activity);
			File F = new File(file_name);
			try (FileOutputStream fos = new FileOutputStream(F)) {
				byte[] buff = new byte[1024*16];
				int b = 0;
				do{
					b = is.read(buff, 0, buff.length);
					if(b==-1)
						break;
					fos.write(buff, 0, b);

				}
				while(true);
			}
			// Rotates the copy in place; the returned file uri points at the private copy, never
			// at the source content.
			removeExif(file_name);
			return Uri.fromFile(new File(file_name));
		}
		catch (Exception e) {
			return uri;
		}
	}

	/**
	 * setFaceManual runs only when MorphDoc reports zero images at this point.
	 */
	public static void postLoad(Uri uri, Activity activity) {
		final int n = MorphDoc.getInstance().numImages();
		if(n == 0)
			setFaceManual(uri, activity);
	}

	/**
	 * addImage must run before postLoad, since postLoad reads the image count.
	 */
	public static void loadUri(Uri uri, Activity activity){

		MorphDoc.getInstance().addImage(uri,activity);
		postLoad(uri, activity);
	}

	/**
	 * Returns false for a cancelled or failed result so the caller can tell that nothing was
	 * loaded; every RESULT_OK result returns true.
	 */
	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return false;
		if (requestCode == SELECT_PICTURE) {

			// Only SDK 18 and up try getClipData; lower levels go straight to the single data uri.
			final boolean jb = (Build.VERSION.SDK_INT >= 18);
			if(jb){
				ClipData clipData = data.getClipData();
				// A single pick may come without ClipData, and then it falls through to
				// data.getData below.
				if(clipData != null)
					return Utils.process(data, activity, clipData);
			}



			Uri uri = data.getData();
	        // The persistable grant keeps read access after the app restarts; uris that do not
	        // support it throw, and this is ignored.
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
	            try{
	                activity.getContentResolver().takePersistableUriPermission(uri,
	                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            }
	            catch(Throwable e){

	            }
            }
	        loadUri(uriToFile(activity, uri), activity);
		}

		// Depends on shotFileName having been set by camera() earlier in this process; the camera
		// writes its result to that path. After the process was recreated it is null and there is
		// no shot to load.
		if (requestCode == SHOT_PICTURE && shotFileName != null){

			// A camera may record orientation in EXIF instead of rotating the pixels, so the file
			// is turned upright before it is loaded.
			removeExif(shotFileName);
			loadUri(Uri.fromFile(new File(shotFileName)), activity);
		}

  		return true;
	}

	/**
	 * Assigned only in camera(), right before the capture is launched, with the path the capture
	 * must write to.
	 */
	static String shotFileName = null;
	/**
	 * Needs a rear or a front camera feature, otherwise it shows cantcamera and returns. It picks
	 * an unused shot path, then starts either the system capture intent with EXTRA_OUTPUT or the
	 * in-app FaceCameraActivity with an "output" extra, after setting its facing from Prefs. Any
	 * exception, including the null path from unmounted storage, shows cantsdcard.
	 */
	public static void camera(Activity activity) {
		boolean cameraOn = false;
		try {
			cameraOn = activity.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA);
		} catch (Exception | NoSuchMethodError e) {
			// No problem. If exception - assume no camera
		}
		boolean cameraOn2 = false;
		try {
			cameraOn2 = activity.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FRONT);
		} catch (Exception | NoSuchMethodError e) {
			// No problem. If exception - assume no camera
		}

		if (!(cameraOn || cameraOn2)) {
			Toast.makeText(activity, activity.getString(R.string.cantcamera),
					Toast.LENGTH_LONG).show();
			return;
		}

		try {
			shotFileName = getShotFileName(activity);
			File shotFile = new File(shotFileName);
			shotFile.delete();

			// This preference chooses between the system camera app and the in-app face camera.
			boolean useExternalCamera = Prefs.getUseSystemCamera(activity);

			if (useExternalCamera) {
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(shotFile));
				activity.startActivityForResult(intent, SHOT_PICTURE);
			} else {
				Intent intent;
				// As shown this condition is always false, so the else branch starts
				// com.calroren.facecamera.FaceCameraActivity.
				if (useHuawei(activity)) {
					FaceCameraActivity.setFacing(Prefs.getFacing(activity));
					intent = new Intent(activity,
							com.calroren.facecameraHuawei.FaceCameraActivity.class);
					intent.putExtra("output",
							shotFileName);
				}else {
					com.calroren.facecamera.FaceCameraActivity.setFacing(Prefs.getFacing(activity));
					intent = new Intent(activity,
							com.calroren.facecamera.FaceCameraActivity.class);
					intent.putExtra("output",
							shotFileName);
				}
				activity.startActivityForResult(intent, SHOT_PICTURE);
			}
		} catch (Exception e) {
			Toast.makeText(activity,
					activity.getString(R.string.cantsdcard), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Returns false for every context.
	 */
	public static boolean useHuawei(Context context){
		return false;
	}

	// Returns the first unused shot file name in the app's MorphShots folder
	private static String getShotFileName(Activity activity) {

        // When storage is not mounted, a toast is shown and null is returned; callers that pass
        // the result to new File get an exception, which they catch.
        String state = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
					activity,
					activity.getString(R.string.cantsdcard),
					Toast.LENGTH_LONG).show();
			return null;
		}

        String shotFolder;
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Resulting folder: <external files Pictures>/Morph/MorphShots/.
        shotFolder = dir.toString() + "/" + Utils.MAIN_FOLDER_NAME;


        String folder = "MorphShots";
        String shotFn = shotFolder + "/" + folder + "/" + "shot.jpg" ;
		// The mkdirs result is not checked; a folder that already exists is fine.
		new File(shotFolder + "/" + folder + "/").mkdirs();
		// Probes names in order: if shot.jpg and shot_1.jpg exist, the loop tries shot_1.jpg and
		// then shot_2.jpg and returns shot_2.jpg. The loop has no upper bound.
		if ((new File(shotFn)).exists()) {
			for (int i = 1; ; i++) {
				shotFn = shotFolder + "/" + folder + "/" + "shot_" + Integer.toString(i) + ".jpg";
				if (!(new File(shotFn)).exists()) {
					break;
				}
			}
		}
		return shotFn;
	}

    /**
     * Makes two passes over the content: the first stream only reads the EXIF orientation, and the
     * second decodes the full bitmap and rotates it. Returns null for a null uri, an unopenable
     * stream or any throwable while decoding; a metadata failure leaves rotate at 0, so the bitmap
     * comes back as stored.
     */
    static Bitmap decodeUri(Uri fn, Context context)  {
        float rotate = 0;
        boolean exifRotate = true;

        ContentResolver res = context.getContentResolver();
        if (fn == null) {
            return null;
        }

        if(exifRotate) {
            InputStream new_is;
            try {
                // A fresh stream is needed because readMetadata consumes it, and content streams
                // cannot be rewound.
                new_is = res.openInputStream(fn);
            } catch (Exception e4) {
                return null;
            }

            try {
                rotate = 0f;
                Metadata metadata = null;
                try {
                    metadata = ImageMetadataReader.readMetadata(new_is);
                    // Any exception here, including a file without this directory, is caught below
                    // and leaves rotate at 0.
                    ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                    if(directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {

                        int orientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                        // EXIF orientation 3 means 180 degrees, 6 means 90 clockwise and 8 means
                        // 270; mirrored values such as 2, 4, 5 and 7 leave rotate at 0.
                        if(orientation == 3)
                            rotate = 180.F;
                        if(orientation == 6)
                            rotate = 90.F;
                        if(orientation == 8)
                            rotate = 270.F;
                    }

                } catch (Exception e4) {

                }
                try {
                    new_is.close();
                }
                catch(Exception e){

                }
            } catch (Exception e) {

            }
        }

        InputStream is;
        try {
            is = res.openInputStream(fn);
        } catch (final FileNotFoundException e) {
            return null;
        }
        try {
            // decodeStream returns null for undecodable data; that null is returned as is, or the
            // NullPointerException in the rotation is caught and null is still returned.
            Bitmap preview_bitmap = BitmapFactory.decodeStream(is);
            if(rotate != 0) {
                try {
                    Matrix matrix = new Matrix();
                    // createBitmap with a matrix shifts the result back to the origin, so the
                    // pivot at 0,0 does not move the content; a 4000x3000 image rotated 90 degrees
                    // becomes 3000x4000.
                    matrix.postRotate(rotate, 0, 0);
                    Bitmap rotated = Bitmap.createBitmap(preview_bitmap, 0, 0, preview_bitmap.getWidth(), preview_bitmap.getHeight(), matrix, true);
                    // The original is recycled only once the rotated copy exists; if createBitmap
                    // runs out of memory, the unrotated bitmap is returned instead.
                    preview_bitmap.recycle();
                    preview_bitmap = rotated;
                }
                catch(Exception e5){

                }
                catch(OutOfMemoryError e6){

                }

            }
            try {
                is.close();
            }
            catch(Exception e){

            }
            return preview_bitmap;
        } catch(final Throwable e) {
            try {
                is.close();
            }
            catch(Exception e2){

            }
            return null;
        }
    }

	/**
	 * Fills opt.outWidth and opt.outHeight without decoding pixels, then swaps them for
	 * orientations 6 and 8; a 4000x3000 file with orientation 6 reports 3000x4000.
	 * inJustDecodeBounds is left true, so the caller must reset it before reusing opt for a full
	 * decode. Returns false on open, close or decode failure; a metadata failure still returns
	 * true with unswapped sizes.
	 */
	static boolean decodeBounds(Uri fn, Context context, BitmapFactory.Options opt)  {
		ContentResolver res = context.getContentResolver();
		InputStream is;

        try {
            is = res.openInputStream(fn);
        } catch (final FileNotFoundException e) {
            return false;
        }

        opt.inJustDecodeBounds = true;
		try {
			// In bounds-only mode the return value is null, and only the out fields of opt matter;
			// for data that is not an image they are -1.
			BitmapFactory.decodeStream(is, null, opt);
		}
		catch(final Throwable e) {
			return false;
		}
		int w = opt.outWidth;
		int h = opt.outHeight;
		try {
			is.close();
		} catch (Exception e) {
			return false;
		}
		boolean exifRotate = true;
		if(exifRotate) {
			InputStream new_is = null;
			try {
				new_is = res.openInputStream(fn);
			}
			catch (Exception e3) {
				return false;
			}
			try {
				Metadata metadata = null;
				try {
					metadata = ImageMetadataReader.readMetadata(new_is);
					ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
					if(directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {

						// Orientation 3 turns the image 180 degrees and keeps its size, so it
						// needs no swap.
						final int orientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
						// 90 and 270 degree rotations swap width and height
						if(orientation == 6) {
							opt.outWidth = h;
							opt.outHeight = w;
						}
						if(orientation == 8) {
							opt.outWidth = h;
							opt.outHeight = w;
						}
					}

				} catch (Exception e4) {

				}
				try {
					new_is.close();
				}
				catch(Exception e){

				}
			} catch (Exception e) {
				return false;
			}
		}

        return true;
	}

    /**
     * Reads the orientation the same way as decodeUri and returns fn unchanged when there is none.
     * Otherwise it decodes, rotates and writes a quality-75 JPEG to a new shot file and returns
     * that file's uri. Any exception or OutOfMemoryError returns the original fn; the source
     * content is never modified, and the stream is closed in finally.
     */
    public static Uri removeExif(Uri fn, Activity activity)  {
        ContentResolver res = activity.getContentResolver();
        InputStream is;
        boolean exifRotate = true;
        float rotate = 0;
        Metadata metadata;
        if(exifRotate) {
            InputStream new_is;
            try {
                new_is = res.openInputStream(fn);
            } catch (final FileNotFoundException e3) {
                return fn;
            }
            try {
                rotate = 0f;
                try {
                    metadata = ImageMetadataReader.readMetadata(new_is);
                    ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                    if(directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {

                        final int orientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                        if(orientation == 3)
                            rotate = 180.F;
                        if(orientation == 6)
                            rotate = 90.F;
                        if(orientation == 8)
                            rotate = 270.F;
                    }

                } catch (Exception e4) {

                }
                try {
                    new_is.close();
                }
                catch(Exception e){

                }
            } catch (Exception e) {

            }
        }

        if(rotate == 0)
            return fn;

        try {
            is = res.openInputStream(fn);
        } catch (final FileNotFoundException e) {
            return fn;
        }
        // Each call takes the next free shot name, so repeated calls produce shot.jpg, shot_1.jpg
        // and so on; a null name makes the write throw, and fn is returned.
        String file_name = getShotFileName(activity);
        try {
            Bitmap bmp  = BitmapFactory.decodeStream(is);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate, 0, 0);
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
            File F = new File(file_name);
            try (OutputStream os = new FileOutputStream(F)) {
                // Bitmap.compress writes no EXIF, so the new file has no orientation tag and will
                // not be rotated a second time.
                rotated.compress(Bitmap.CompressFormat.JPEG, 75, os);
            }
            return Uri.fromFile(new File(file_name));
        }
        catch(Exception e){
            return fn;
        }
        catch(OutOfMemoryError e){
            return fn;
        }
        finally {
            try {
                is.close();
            }
            catch(Exception e){

            }
        }

    }

	// Rotates the file in place according to its EXIF orientation
	private static void removeExif(String fn) {
		// Unlike the Uri overload, this reads the tag with the platform ExifInterface straight
		// from the file path and overwrites that same file.
		boolean exifRotate = true;
        float rotate = 0;
        if(exifRotate) {

            try {
                String exifOrientation = new ExifInterface(fn).getAttribute(ExifInterface.TAG_ORIENTATION);
                if(exifOrientation != null) {
                    // A non-numeric tag makes Integer.valueOf throw; the catch resets rotate to 0,
                    // so the file is left alone.
                    final int orientation =  Integer.valueOf(exifOrientation);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                        rotate = 180.F;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                        rotate = 90.F;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                        rotate = 270.F;
                }


            } catch (Exception e) {
                rotate = 0f;
            }

        }
        if(rotate == 0)
            return;
		// A full decode in memory; a file that is not an image gives null and stays untouched.
		Bitmap bmp  = BitmapFactory.decodeFile(fn);
        if(bmp == null)
            return;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate, 0, 0);
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
            // Recompressing drops the orientation tag, so a second call on the same file finds
            // none and does nothing; an OutOfMemoryError in createBitmap leaves the file
            // unrotated.
            OutputStream os = new FileOutputStream(new File(fn));
            rotated.compress(Bitmap.CompressFormat.JPEG, 75, os);
            os.close();
        } catch (final Exception e4) {

        } catch (final OutOfMemoryError e4) {

        }

	}

	/**
	 * The LOAD_PROJECT result is not handled by onActivityResult in this class.
	 */
	public static void loadProject(Activity activity){
		activity.startActivityForResult(new Intent(activity, DocsListActivity.class), LOAD_PROJECT);
	}

	/**
	 * Posts the toast to the UI thread so worker threads can call it; messageId is a string
	 * resource id.
	 */
	public static void showError(final Activity activity, final int messageId){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity != null)
					Toast.makeText(activity, messageId, Toast.LENGTH_LONG)
							.show();

			}
		});
	}

    /**
     * ACTION_SENDTO with a mailto uri limits the chooser to email apps. The subject is the app
     * name plus versionName with a suffix for Customization.CUR_MARKET, e.g. versionName 2.1 with
     * NO_MARKET gives "v.2.1(NM)"; if the package lookup fails, the version stays "???".
     */
    public static void mailToSupport(Activity activity){

        Intent mailto = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto",Customization.SUPPORT_MAIL, null));
            String version="???";
        try {
            version= activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA).versionName;
            switch(Customization.CUR_MARKET){
            	case GOOGLE_PLAY:
            		version += "(GP)";
            		break;
                case SAMSUNG_APPS:
                    version += "(SA)";
                    break;
                case SLIDE_ME:
                    version += "(SM)";
                    break;
                case AMAZON:
                    version += "(AM)";
                    break;
                case NO_MARKET:
                    version += "(NM)";
                    break;
            }
        }
        catch(PackageManager.NameNotFoundException e){

        }

        mailto.putExtra(Intent.EXTRA_SUBJECT,
                activity.getText(R.string.app_name)+" v."+version );

        activity.startActivity(Intent.createChooser(mailto, activity.getText(R.string.support)));

    }

    /**
     * Shows a titleless dialog from the about layout with free_license hidden, the version built
     * the same way as in mailToSupport, and the support address, which opens mailToSupport when
     * tapped.
     */
    public static void about(final Activity activity){
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.about);
        TextView tv = (TextView)dialog.findViewById(R.id.version);

		TextView tvl = (TextView)dialog.findViewById(R.id.free_license);
		tvl.setVisibility(View.GONE);
        String version="???";
        try {
            version= activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA).versionName;
            switch(Customization.CUR_MARKET){
                case GOOGLE_PLAY:
                    version += "(GP)";
                    break;
                case SAMSUNG_APPS:
                    version += "(SA)";
                    break;
                case SLIDE_ME:
                    version += "(SM)";
                    break;
                case AMAZON:
                    version += "(AM)";
                    break;
                case NO_MARKET:
                    version += "(NM)";
                    break;
            }
        }
        catch(PackageManager.NameNotFoundException e){

        }

        tv.setText("v."+version);
        TextView tvm = (TextView)dialog.findViewById(R.id.email);
        tvm.setText(Customization.SUPPORT_MAIL);
        tvm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.mailToSupport(activity);
            }
        });

        dialog.show();
    }

    /**
     * With no appProMarketAddress it shows only the notinfree_ns notice with OK; otherwise it asks
     * with yes and no, and yes opens the address through ACTION_VIEW. Both dialogs cannot be
     * cancelled, so the user must press a button.
     */
    public static void notInFreeMessage(final Activity activity){

        final Context context = activity;

        String ATmarket = Customization.appProMarketAddress;
        if(ATmarket == null || ATmarket.length() == 0){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            builder1.setMessage(activity.getString(R.string.notinfree_ns)).setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder1.create();
            alert.show();
        }
        else {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            builder1.setMessage(activity.getString(R.string.notinfree)).setCancelable(false)
                    .setPositiveButton(activity.getString(android.R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    Intent intent = new Intent(
                                            android.content.Intent.ACTION_VIEW);
                                    intent.setData(Uri
                                            .parse(Customization.appProMarketAddress));
                                    context.startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(activity.getString(android.R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
										dialog.dismiss();
                                    }
                            });
            AlertDialog alert = builder1.create();
            alert.show();
        }
    }

    /**
     * Its body is empty, so the call from postLoad has no effect.
     */
    private static void setFaceManual(Uri uri, Activity activity){}
}
