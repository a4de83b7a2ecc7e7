/*
 * Holds the single morph project: an ordered list of MorphImage entries with face geometry, output
 * sizes, file and thumbnail locations, and a MorphLib session used while rendering. Images enter
 * through addImage, which starts a face-detection task, or through addFace when detection yields a
 * Face or is declined. Each addition, deletion or reorder calls save, which serializes the whole
 * object to mMorphFile and rewrites the thumbnails. load, onRestoreInstanceState and newProject
 * replace the shared instance, so getInstance must be called again after them. Rendering needs
 * startRender or startRenderSmall before render or renderSmall, then stopRender; saveMP4 and
 * saveAnimatedGif export frames taken from GetFrame.
 */
package com.calroren.facemorphing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.calroren.morphlib.GifAnimator;
import com.calroren.morphlib.MorphLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serializable so the whole project, including mImages, can be written by save and read back by
 * create or from a Bundle; the transient fields (the MorphLib session and the Uri objects) are
 * null after reading and are rebuilt by the callers that read it.
 */
public class MorphDoc implements Serializable  {
    /**
     * A fixed value; changing it makes files written with the old value fail to deserialize, so
     * create returns null for them.
     */
    private static final long serialVersionUID = 0L;

    public final static int OK = 0;

    final static int NUM_FRAMES = 16;

    /**
     * Bit flags OR-ed into the error value given to MorphImage in addFace, one per feature that
     * had to be estimated; no eyes and no nose gives BAD_LE|BAD_RE|BAD_NOSE = 7. Any nonzero value
     * makes isBadImages and isError report true.
     */
    public final static int BAD_LE     = 1;
    public final static int BAD_RE     = 2;
    public final static int BAD_NOSE   = 4;
    public final static int BAD_LIPS   = 8;

    ArrayList<MorphImage> mImages = new ArrayList<>();

    /**
     * Output frame sizes by tier, all in a 3:4 portrait ratio; getOutputWidth and getOutputHeight
     * choose among the first three pairs, and the Small and Smallest pairs have their own getters.
     */
    private int mOutputWidth = 480;
    private int mOutputHeight = 640;
    private int mOutputWidthHD = 810;
    private int mOutputHeightHD = 1080;
    private int mOutputWidthUHD = 1620;
    private int mOutputHeightUHD = 2160;
    private int mOutputWidthSmall = 240;
    private int mOutputHeightSmall = 320;
    private int mOutputWidthSmallest = 120;
    private int mOutputHeightSmallest = 160;

    /**
     * Shared document returned by getInstance; load, onRestoreInstanceState and newProject
     * reassign it, so references obtained earlier keep pointing at the old object.
     */
    static private MorphDoc ourInstance = new MorphDoc();

    /**
     * Created by startRender or startRenderSmall and cleared by stopRender; transient, so it is
     * never written and is null after reading.
     */
    transient MorphLib mMorphLib = null;

    /**
     * Target of save; transient, so load and onRestoreInstanceState set it explicitly after
     * reading, and it is allocated through DocStorage whenever it is still null.
     */
    transient Uri mMorphFile = null;
    /**
     * Milliseconds since the epoch; the creation time is set once by the first addImage, with zero
     * meaning unset, and the modified time on every save.
     */
    Long mCreationTime = Long.valueOf(0);
    Long mModifiedTime = Long.valueOf(0);

    /**
     * Thumbnail locations are kept twice: the Uri fields are transient, while the String fields
     * survive serialization and are parsed back into Uris in create.
     */
    transient Uri mThumb1Uri = null;
    transient Uri mThumb2Uri = null;
    String mThumb1Str = null;
    String mThumb2Str = null;

    private int mUrisCheked = 0;


    public static MorphDoc getInstance() {
        return ourInstance;
    }

    private MorphDoc() {
    }

    /**
     * Offers to retry with a smaller face size. Yes halves the stored face-size preference with
     * integer division (512 becomes 256, 1 becomes 0) and reruns detection on the same bitmap; No
     * adds the image without face geometry through addFace(Uri, Activity) and tells a
     * StateListener activity that no face was found.
     */
    public void askReduceSize(final Activity activity, final Uri uri, final Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.reduce_face_size)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int size = Prefs.getFaceSize(activity);
                        Prefs.setFaceSize(activity, size / 2);
                        if (Utils.useHuawei(activity))
                            new AddImageHuawei(activity, uri, bitmap).execute(new Void[0]);
                        else
                            new AddImageGoogle(activity, uri, bitmap).execute(new Void[0]);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MorphDoc.this.addFace(uri, activity);

                        if (activity instanceof StateListener) {
                            StateListener stateListener = (StateListener) activity;
                            stateListener.noFace();
                        }
                    }
                });

        // Any failure while creating or showing the dialog falls back to the No branch, so the
        // image is still added and the listener still notified.
        try {
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Throwable e) {
            this.addFace(uri, activity);

            if (activity instanceof StateListener) {
                StateListener stateListener = (StateListener) activity;
                stateListener.noFace();
            }
        }
    }

    /**
     * Sets the creation time on first use, passes the Uri through Utils.removeExif and uses the
     * returned Uri from then on, decodes the bitmap and hands both to a detection task started
     * with execute. A null decode shows the out-of-memory message and adds nothing.
     */
    public void addImage(Uri uri, Activity activity) {
        if (mCreationTime == 0)
            mCreationTime = new Date().getTime();

        uri = Utils.removeExif(uri, activity);

        Bitmap bmp = Utils.decodeUri(uri, activity);
        if (bmp == null) {
            Utils.showError(activity, R.string.nomemoryforimage);
            return;
        }

        if (activity instanceof ActivityWithAnalitics) {
            ActivityWithAnalitics activityWithAnalitics = (ActivityWithAnalitics) activity;
            activityWithAnalitics.report("MorphDoc.addImage", bmp);
        }

        // A Utils check chooses which of the two detection task classes runs; both take the same
        // activity, Uri and bitmap.
        if (Utils.useHuawei(activity))
            new AddImageHuawei(activity, uri, bmp).execute(new Void[0]);
        else
            new AddImageGoogle(activity, uri, bmp).execute(new Void[0]);
    }

    /**
     * Turns a detected Face into the geometry MorphImage takes: the face rectangle, two eye
     * points, a three-point oval (the point between the eyes plus two points beside the nose) and
     * three lip points. Landmarks the detector missed are estimated from the rectangle, the error
     * bits record which ones, and the image is appended and saved.
     */
    protected void addFace(final Context context, Face face, Uri uri) {

        if (mMorphFile == null)
            mMorphFile = DocStorage.getNewDocUri(context);

        // The Face position is the top-left corner, so the rectangle is that corner extended by
        // the face width and height.
        final RectF faceRect = new RectF(face.getPosition().x, face.getPosition().y,
                face.getPosition().x + face.getWidth(),
                face.getPosition().y + face.getHeight());

        List<Landmark> landmarks = face.getLandmarks();

        int n = landmarks.size();
        PointF left_eye = null;
        PointF right_eye = null;
        PointF left_mouth = null;
        PointF right_mouth = null;
        PointF mouth = null;
        PointF nose = null;
        // Landmark sides are the subject's own; in the image they appear mirrored
        for (int i = 0; i < n; i++) {
            Landmark landmark = landmarks.get(i);

            switch (landmark.getType()) {
                case Landmark.RIGHT_EYE:
                    left_eye = landmark.getPosition();
                    break;
                case Landmark.LEFT_EYE:
                    right_eye = landmark.getPosition();
                    break;
                case Landmark.RIGHT_MOUTH:
                    left_mouth = landmark.getPosition();
                    break;
                case Landmark.LEFT_MOUTH:
                    right_mouth = landmark.getPosition();
                    break;
                case Landmark.BOTTOM_MOUTH:
                    mouth = landmark.getPosition();
                    break;
                case Landmark.NOSE_BASE:
                    nose = landmark.getPosition();
                    break;
            }
        }

        int error = 0;

        // With no eyes at all, both go on the rectangle's horizontal midline a quarter width
        // either side of centre. For a rectangle from x=100 to 300 and y=50 to 250 the eyes land
        // at (150,150) and (250,150).
        if (left_eye == null && right_eye == null) {
            left_eye = new PointF();
            right_eye = new PointF();

            left_eye.y = right_eye.y = (faceRect.top + faceRect.bottom) / 2;
            float cx = (faceRect.left + faceRect.right) / 2;
            float w = faceRect.width() / 4;

            left_eye.x = cx - w;
            right_eye.x = cx + w;
            error |= BAD_LE;
            error |= BAD_RE;
        }

        // With one eye missing, the other is mirrored across the vertical centre line only if it
        // sits more than a sixteenth of the width right of centre; closer than that, mirroring
        // would put both eyes near the centre, so both are reset to the quarter-width defaults and
        // both flagged. With the rectangle above eps is 12.5, and a right eye at x=240 yields a
        // left eye at 160.
        if (left_eye == null) {
            left_eye = new PointF();
            left_eye.y = right_eye.y;
            float cx = (faceRect.left + faceRect.right) / 2;
            float eps = faceRect.width() / 16;
            if (right_eye.x > cx + eps) {
                left_eye.x = cx - (right_eye.x - cx);
                error |= BAD_LE;
            } else {
                left_eye.x = cx - faceRect.width() / 4;
                right_eye.x = cx + faceRect.width() / 4;
                error |= BAD_LE;
                error |= BAD_RE;
            }
        }

        // The same rule for a missing right eye: the left eye must lie more than eps left of
        // centre to be mirrored.
        if (right_eye == null) {
            right_eye = new PointF();
            right_eye.y = left_eye.y;
            float cx = (faceRect.left + faceRect.right) / 2;
            float eps = faceRect.width() / 16;
            if (left_eye.x < cx - eps) {
                right_eye.x = cx + (cx - left_eye.x);
                error |= BAD_RE;
            } else {
                left_eye.x = cx - faceRect.width() / 4;
                right_eye.x = cx + faceRect.width() / 4;
                error |= BAD_LE;
                error |= BAD_RE;
            }
        }

        // oval[0] is the midpoint between the eyes; ew, a quarter of the eye distance, sets how
        // far oval[1] and oval[2] sit to either side of the nose.
        PointF oval[] = new PointF[3];
        oval[0] = new PointF((left_eye.x + right_eye.x) / 2, (left_eye.y + right_eye.y) / 2);
        float ew = (right_eye.x - left_eye.x) / 4;
        // A missing nose is placed a third of the face height below the eye midpoint, about 150 +
        // 200/3 ≈ 216.7 with the rectangle above.
        if (nose == null) {
            nose = new PointF(oval[0].x, oval[0].y + faceRect.height() / 3);
            error |= BAD_NOSE;
        }
        // ny turns the side points so the offset (-ew, ny) is at right angles to the line from the
        // eye midpoint to the nose. With the nose straight below, ny is 0 and the points are
        // level; with ew 25 and a nose at (210, 216.7), ny is 25*10/66.7 ≈ 3.75.
        float ny = ew * (nose.x - oval[0].x) / (nose.y - oval[0].y);
        oval[1] = new PointF(nose.x - ew, nose.y + ny);
        oval[2] = new PointF(nose.x + ew, nose.y - ny);

        // Missing mouth corners go under the eyes, halfway between the nose and the rectangle
        // bottom, e.g. (216.7+250)/2 ≈ 233.3; every estimated corner sets BAD_LIPS.
        if (left_mouth == null && right_mouth == null) {
            left_mouth = new PointF(left_eye.x, (nose.y + faceRect.bottom)/2);
            right_mouth = new PointF(right_eye.x, (nose.y + faceRect.bottom)/2);
            error |= BAD_LIPS;
        } else if (left_mouth == null)  {
            left_mouth = new PointF(left_eye.x, (nose.y + faceRect.bottom)/2);
            error |=BAD_LIPS;
        }

        // Runs after the block above, so it handles the case where only the right corner is
        // missing.
        if (right_mouth == null) {
            right_mouth = new PointF(right_eye.x, (nose.y + faceRect.bottom)/2);
            error |= BAD_LIPS;
        }

        // A missing bottom-of-mouth point goes at the corners' midpoint, lowered by a 24th of the
        // face height (about 8.3 for height 200); this estimate sets no error bit.
        if (mouth == null) {
            float ey = faceRect.height()/24;
            mouth = new PointF((left_mouth.x + right_mouth.x)/2, (left_mouth.y + right_mouth.y)/2 + ey);
        }

        // Lip order is bottom point, left corner, right corner; new PointF objects are made, so
        // the stored arrays share no point objects with the locals above.
        PointF lips[] = new PointF[3];
        lips[0] = new PointF(mouth.x, mouth.y);
        lips[1] = new PointF(left_mouth.x, left_mouth.y);
        lips[2] = new PointF(right_mouth.x, right_mouth.y);

        mImages.add(new MorphImage(context, uri, faceRect, left_eye, right_eye, oval, lips, error));

        save(context);
    }

    /**
     * Writes the whole object with Java serialization to mMorphFile, allocating that Uri first if
     * needed; if DocStorage supplies none, nothing is written. Thumbnails are rewritten before
     * serializing so the stored thumbnail strings are current. An IOException is printed and
     * returns early, so only a successful write records mMorphFile as the last saved file.
     */
    public void save(Context context) {
        if (mMorphFile == null)
            mMorphFile = DocStorage.getNewDocUri(context);
        if (mMorphFile == null)
            return;

        try {
            mModifiedTime = new Date().getTime();
            createThumbs(context);

            try (OutputStream os = context.getContentResolver().openOutputStream(mMorphFile);
                 ObjectOutputStream out = new ObjectOutputStream(os)) {
                out.writeObject(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Prefs.setLastSaved(context, mMorphFile);
    }

    /**
     * Writes JPEG thumbnails at quality 75 of the first image and, with two or more images, of the
     * last, reusing stored thumbnail strings and allocating Uris only when a string is empty. No
     * images clears all four fields; one image clears the second pair. Every exception is
     * swallowed, so a thumbnail failure never stops save.
     */
    private void createThumbs(Context context) {
        try {
            if ((mImages == null) || (mImages.size() == 0)) {
                mThumb1Uri = null;
                mThumb2Uri = null;
                mThumb1Str = null;
                mThumb2Str = null;
                return;
            }

            if ((mThumb1Str == null) || (mThumb1Str.length() == 0)) {
                mThumb1Uri = DocStorage.getNewThumbUri(context, 1);
                mThumb1Str = mThumb1Uri.toString();
            }

            Bitmap bmp = mImages.get(0).getSmallestBitmap(context);
            OutputStream os = context.getContentResolver().openOutputStream(mThumb1Uri);
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, os);
            os.close();

            if (mImages.size() == 1) {
                mThumb2Uri = null;
                mThumb2Str = null;
                return;
            }

            if ((mThumb2Str == null) || (mThumb2Str.length() == 0)) {
                mThumb2Uri = DocStorage.getNewThumbUri(context, 2);
                mThumb2Str = mThumb2Uri.toString();
            }

            bmp = mImages.get(mImages.size() - 1).getSmallestBitmap(context);
            os = context.getContentResolver().openOutputStream(mThumb2Uri);
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, os);
            os.close();
        } catch (Throwable e) {
        }
    }

    /**
     * Deserializes a document through MyObjIntputStream without touching the shared instance; any
     * failure, including a class or cast mismatch, is printed and yields null. The transient
     * thumbnail Uris are null after reading, so createThumbs is attempted when there are images
     * and the Uris are then parsed from the saved strings. mMorphFile is left unset here.
     */
    public static MorphDoc create(Context context, Uri morphFile) {
        try (InputStream is = context.getContentResolver().openInputStream(morphFile);
             ObjectInputStream in = new MyObjIntputStream(is)) {
            MorphDoc doc = (MorphDoc) in.readObject();

            if ((doc.mImages != null) && (doc.mImages.size() > 0)) {
                if (doc.mThumb1Uri == null)
                    doc.createThumbs(context);
            }

            if ((doc.mThumb1Str != null) && (doc.mThumb1Str.length() > 0))
                doc.mThumb1Uri = Uri.parse(doc.mThumb1Str);

            if ((doc.mThumb2Str != null) && (doc.mThumb2Str.length() > 0))
                doc.mThumb2Uri = Uri.parse(doc.mThumb2Str);

            return doc;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces the shared instance only when reading succeeds, leaving the current document in
     * place otherwise, and makes the source file both the save target and the last-saved
     * preference.
     */
    public static void load(Context context, Uri morphFile) {
        MorphDoc doc = create(context, morphFile);
        if (doc != null) {
            ourInstance = doc;
            ourInstance.mMorphFile = morphFile;
            Prefs.setLastSaved(context, ourInstance.mMorphFile);
        }
    }

    /**
     * Adds an image without face geometry: only the pixel dimensions are read, since
     * inJustDecodeBounds decodes no pixels, and they are passed to MorphImage. askReduceSize uses
     * it when the user declines; unreadable bounds show an error and add nothing.
     */
    public void addFace(Uri uri, Activity activity) {

        if (mMorphFile == null)
            mMorphFile = DocStorage.getNewDocUri(activity);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        if (!Utils.decodeBounds(uri, activity, opts)) {
            Utils.showError(activity, R.string.cantread);

            return;
        }

        mImages.add(new MorphImage(uri, opts.outWidth, opts.outHeight));

        save(activity);
    }

    public int numImages() {
        return mImages.size();
    }

    /**
     * Out-of-range ids are clamped rather than rejected: -3 gives image 0, and 9 with five images
     * gives image 4; only an empty list yields null.
     */
    public Bitmap getBitmap(int id, Context context, boolean asPreview) {
        if (mImages.size() == 0)
            return null;

        if (id < 0)
            id = 0;
        if (id > mImages.size() - 1)
            id = mImages.size() - 1;

        return mImages.get(id).getBitmap(context, asPreview);
    }

    /**
     * Clamps the id the same way as getBitmap.
     */
    public Bitmap getWholeBitmap(int id, Context context) {
        if (mImages.size() == 0)
            return null;

        if (id < 0)
            id = 0;
        if (id > mImages.size() - 1)
            id = mImages.size() - 1;

        return mImages.get(id).getWholeBitmap(context);
    }

    /**
     * Preview always gets the base 480x640 size; otherwise the MP4 size preference chooses 0 for
     * base, 1 for 810x1080 and 2 for 1620x2160, and any other value falls to the base through
     * default.
     */
    public int getOutputWidth(Context context, boolean asPreview) {
        if (asPreview)
            return mOutputWidth;

        switch (Prefs.getMp4FS(context)) {
            default:
            case 0:
                return mOutputWidth;
            case 1:
                return mOutputWidthHD;
            case 2:
                return mOutputWidthUHD;
        }
    }

    public int getOutputHeight(Context context, boolean asPreview) {
        if (asPreview)
            return mOutputHeight;

        switch (Prefs.getMp4FS(context)) {
            default:
            case 0:
                return mOutputHeight;
            case 1:
                return mOutputHeightHD;
            case 2:
                return mOutputHeightUHD;
        }
    }

    public int getOutputWidthSmall() {
        return mOutputWidthSmall;
    }

    public int getOutputHeightSmall() {
        return mOutputHeightSmall;
    }

    public int getOutputWidthSmallest() {
        return mOutputWidthSmallest;
    }

    public int getOutputHeightSmallest() {
        return mOutputHeightSmallest;
    }

    /**
     * Ids at or past the end return null instead of throwing.
     */
    public MorphImage getMorphImage(int id) {
        if (id >= mImages.size())
            return null;

        return mImages.get(id);
    }

    /**
     * Pairs image id with the next one, wrapping from the last to the first: with four images id 3
     * morphs into image 0, and id 6 becomes 2 and morphs into 3. The previous mMorphLib is
     * replaced without stop(), so stopRender belongs before a restart.
     */
    public void startRender(int id, Context context, boolean asPreview) {
        if (id >= numImages())
            id = id % numImages();
        MorphImage morphImage1 = mImages.get(id);
        MorphImage morphImage2 = mImages.get((id == numImages() - 1) ? 0 : id + 1);

        mMorphLib = new MorphLib();

        Bitmap bmp = morphImage1.getBitmap(context, asPreview);

        if (context instanceof ActivityWithAnalitics) {
            ActivityWithAnalitics activityWithAnalitics = (ActivityWithAnalitics) context;
            activityWithAnalitics.report("MorphDoc.startRender", bmp);
        }

        // The bitmap is reported before this check, so failed decodes are reported too; on null
        // the new session exists but start is never called.
        if (bmp == null)
            return;

        // Every argument uses the same asPreview flag, so both bitmaps and their points come from
        // the same variant of each image.
        mMorphLib.start(
                bmp,
                morphImage1.getOval(context, asPreview), morphImage1.getLE(context, asPreview),
                morphImage1.getRE(context, asPreview), morphImage1.getNose(context, asPreview),
                morphImage1.getLips(context, asPreview),
                morphImage2.getBitmap(context, asPreview),
                morphImage2.getOval(context, asPreview), morphImage2.getLE(context, asPreview),
                morphImage2.getRE(context, asPreview), morphImage2.getNose(context, asPreview),
                morphImage2.getLips(context, asPreview));
    }

    /**
     * Returns null before any start call and after stopRender; false picks the full-size path,
     * while renderSmall passes true.
     */
    public Bitmap render(int w, int h, double progress, double dribble) {
        if (mMorphLib == null)
            return null;

        return mMorphLib.renderFace(false, w, h, progress, dribble);
    }

    /**
     * Same pairing and wrap-around as startRender, but with the small bitmaps and their points;
     * the result tells the caller whether the first bitmap was available. It reports under the
     * same event name as startRender.
     */
    public boolean startRenderSmall(int id, Context context) {

        if (id >= numImages())
            id = id % numImages();
        MorphImage morphImage1 = mImages.get(id);
        MorphImage morphImage2 = mImages.get((id == numImages() - 1) ? 0 : id + 1);

        mMorphLib = new MorphLib();

        Bitmap bmp = morphImage1.getSmallBitmap(context);

        if (context instanceof ActivityWithAnalitics) {
            ActivityWithAnalitics activityWithAnalitics = (ActivityWithAnalitics) context;
            activityWithAnalitics.report("MorphDoc.startRender", bmp);
        }

        if (bmp == null)
            return false;

        mMorphLib.start(
                bmp,
                morphImage1.getSmallOval(), morphImage1.getSmallLE(),
                morphImage1.getSmallRE(), morphImage1.getSmallNose(),
                morphImage1.getSmallLips(),
                morphImage2.getSmallBitmap(context),
                morphImage2.getSmallOval(), morphImage2.getSmallLE(),
                morphImage2.getSmallRE(), morphImage2.getSmallNose(),
                morphImage2.getSmallLips());

        return true;
    }

    public Bitmap renderSmall(int w, int h, double progress, double dribble) {
        if (mMorphLib == null)
            return null;

        return mMorphLib.renderFace(true, w, h, progress, dribble);
    }

    /**
     * A second call does nothing, since mMorphLib is null after the first.
     */
    public void stopRender() {
        if (mMorphLib == null)
            return;

        mMorphLib.stop();
        mMorphLib = null;
    }

    /**
     * True when any image carries nonzero error bits, meaning at least one of its features was
     * estimated.
     */
    public boolean isBadImages() {
        for (int i=0, n = mImages.size(); i < n; i++)
            if (mImages.get(i).getError() != 0)
                return true;
        return false;
    }

    public boolean isError(int n) {
        if (mImages.size() == 0)
            return false;
        MorphImage image = mImages.get(n);
        if (image == null)
            return false;

        return (image.getError() != 0);
    }

    /**
     * The whole document goes into the Bundle; the file Uri is transient, so it is stored
     * separately as a string and reattached by onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable("MorphDoc", this);
        if (mMorphFile != null)
            bundle.putString("MorphDocPath", mMorphFile.toString());
    }

    /**
     * Replaces the shared instance with the Bundle copy; the render session and thumbnail Uris are
     * transient and stay null until set again.
     */
    public void onRestoreInstanceState(Bundle bundle) {
        ourInstance = (MorphDoc) bundle.getSerializable("MorphDoc");
        String path = bundle.getString("MorphDocPath", null);
        if (path != null)
            ourInstance.mMorphFile = Uri.parse(path);
    }

    /**
     * Invalid ids are ignored and nothing is saved.
     */
    public void deleteFace(Context context, int id) {
        if ((id < 0) || (id >= mImages.size()))
            return;
        mImages.remove(id);
        save(context);
    }

    /**
     * Moves the image one place left after clamping the id, with the first wrapping to the end:
     * [A,B,C] with id 1 gives [B,A,C], and with id 0 gives [B,C,A].
     */
    public void moveLeft(Context context, int id) {
        int n = mImages.size();
        if (n < 1)
            return;

        if (id >= n)
            id = n - 1;
        if (id < 0)
            id = 0;

        MorphImage image = mImages.remove(id);
        if (id == 0)
            mImages.add(image);
        else
            mImages.add(id - 1, image);
        save(context);
    }

    /**
     * Moves the image one place right after clamping, with the last wrapping to the front: [A,B,C]
     * with id 0 gives [B,A,C], and with id 2 gives [C,A,B]. The wrap test uses n from before the
     * removal.
     */
    public void moveRight(Context context, int id) {
        int n = mImages.size();
        if (n < 1)
            return;

        if (id >= n)
            id = n - 1;
        if (id < 0)
            id = 0;

        MorphImage image = mImages.remove(id);
        if (id == n - 1)
            mImages.add(0, image);
        else
            mImages.add(id + 1, image);
        save(context);
    }

    /**
     * Replaces the image at the clamped id; on an empty list the image is appended whatever the
     * id.
     */
    public void setMorphImage(Context context, MorphImage image, int id) {
        if (mImages.size() == 0) {
            mImages.add(image);
            save(context);
            return;
        }

        if (id < 0)
            id = 0;
        if (id >= mImages.size())
            id = mImages.size() - 1;
        mImages.set(id, image);

        save(context);
    }

    /**
     * Frames come from a GetFrame built with the given options and are encoded at the full-size
     * output dimensions chosen by the MP4 size preference. On failure an error is shown and
     * message 1002 is sent to progressHandler before returning false.
     */
    public boolean saveMP4(String path,
                           int controlPointsMode,
                           int numImageInPreset,
                           boolean smooth,
                           boolean showPoints,
                           Activity activity,
                           final Handler progressHandler) {
        GetFrame getFrame = new GetFrame(controlPointsMode,
                                        numImageInPreset,
                                        smooth,
                                        showPoints,
                                        activity, progressHandler, false);
        VideoEncoder encoder = new VideoEncoder(getFrame, controlPointsMode);
        boolean ok = encoder.encode(path,
                getOutputWidth(activity, false),
                getOutputHeight(activity, false),
                6000000);
        if (!ok) {
            Utils.showError(activity, R.string.video_unsupported);

            progressHandler.sendEmptyMessage(1002);
        }

        return ok;
    }

    /**
     * Two passes over the same frames: the first gives each RGB_565 copy to
     * GifAnimator.calcPaletteNDK and reports 0 to 49, the second renders the frames again, starts
     * the writer and adds each copy, reporting 50 to 99; 101 marks completion. With 16 frames the
     * last reports 15*50/16 = 46, then 96. Frames are always generated with smooth true, while
     * startNDK gets the caller's flag.
     */
    public boolean saveAnimatedGif(String path,
                                   int controlPointsMode,
                                   int numImageInPreset,
                                   boolean smooth,
                                   boolean showPoints,
                                   Activity activity,
                                   final Handler progressHandler) {

        // A null frame or an out-of-memory error shows the memory message; other exceptions return
        // false with no message.
        try {
            GetFrame getFrame1 = new GetFrame(controlPointsMode,
                    numImageInPreset,
                    true,
                    showPoints,
                    activity, null, true);
            int n = getFrame1.mFrames;
            for (int i = 0; i < n; i++) {
                Bitmap bmp = getFrame1.getFrame(i, true);
                if (bmp == null) {
                    Utils.showError(activity, R.string.nomemoryforimage);
                    return false;
                }
                Bitmap bmpRGB565 = bmp.copy(Bitmap.Config.RGB_565, true);

                GifAnimator.calcPaletteNDK(bmpRGB565);

                Message message = progressHandler.obtainMessage();
                message.arg1 = i * 50 / n;
                progressHandler.sendMessage(message);
            }

            // The first generator is stopped before the second is created, so only one is active
            // at a time.
            getFrame1.stop();

            GetFrame getFrame2 = new GetFrame(controlPointsMode,
                    numImageInPreset,
                    true,
                    showPoints,
                    activity, null, true);

            for (int i = 0; i < n; i++) {
                Bitmap origBmp = getFrame2.getFrame(i, true);

                if (origBmp == null) {
                    Utils.showError(activity, R.string.nomemoryforimage);
                    return false;
                }

                Bitmap bmp = origBmp.copy(Bitmap.Config.RGB_565, true);

                // The writer is started on the first frame because its width and height come from
                // a rendered frame.
                if (i == 0)
                    GifAnimator.startNDK(origBmp.getWidth(), origBmp.getHeight(), path, controlPointsMode, smooth);

                GifAnimator.addFrameNDK(bmp);

                Message message = progressHandler.obtainMessage();
                message.arg1 = i * 50 / n + 50;
                progressHandler.sendMessage(message);
            }

            getFrame2.stop();

            GifAnimator.endNDK();

            Message message = progressHandler.obtainMessage();
            message.arg1 = 101;
            progressHandler.sendMessage(message);
            return true;
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError oom) {
            Utils.showError(activity, R.string.nomemoryforimage);
            return false;
        }
    }

    /**
     * Replaces the shared instance with an empty document but leaves this object as it was, so
     * callers must fetch getInstance again.
     */
    public void newProject() {
        ourInstance = new MorphDoc();
    }

    public void startCheckUris() {
        mUrisCheked = 0;
    }

    /**
     * Drops every image whose Uri can no longer be opened, collecting them first so mImages is not
     * changed while being iterated. Always returns true and does not save the shortened list.
     */
    public boolean checkUris(Activity activity) {

        if (mImages.size() == 0)
            return true;

        ArrayList<MorphImage> arrayList = new ArrayList<>();

        for (MorphImage mi : mImages) {
            Uri uri = mi.mFile;

            ContentResolver resolver = activity.getContentResolver();
            try {
                InputStream is = resolver.openInputStream(uri);
                is.close();
            } catch (Exception e) {
                arrayList.add(mi);
            }
        }

        for (MorphImage removeMi : arrayList)
            mImages.remove(removeMi);

        return true;
    }
}
