/*
 * Builds and edits a face crop: a rectangle in a source image plus landmark point groups stored in
 * the source image's absolute coordinates. The constructors find the rectangle in one of two ways.
 * One takes a detected face box, grows it, fits it to the video aspect ratio and pushes it back
 * inside the bitmap; the other centres a default box. They then fill the landmarks from detection
 * or from a fitted template, and save the cropped pixels as a JPEG at a path handed out by the
 * morph document. The editing methods move points or bounds in place and set modified.
 * buildPartPaths turns landmark rows into one Path per face region, and scaling and rotation pivot
 * on the OVAL path's centre.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.ui.FaceLandmarkTemplate;

import cache.BitmapCacheEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * <p>Cropped face region of an image together with its landmark features.</p>
 */
public final class FaceCrop implements Serializable {

    /** Crop bounds within the source image */
    public CropRect bounds = new CropRect(new Rect(0,0,0,0));
    public String imagePath = "";  // Path to original image file
    public String filePath = "";   // Path to cropped image file

    /**
     * <p>Constructor for FaceCrop.</p>
     *
     * @param morphTargets detected feature points, a null entry marks a missing feature
     * @param rect a {@link android.graphics.Rect} object
     */
    public FaceCrop(androidx.fragment.app.FragmentActivity context, MorphDocument morphDoc, String sourcePath, PointF[][] morphTargets, Rect rect, Bitmap bmDetect) throws IOException {
        // Takes detected landmark rows and a face box, and stores deep copies of the points so
        // later edits never touch the caller's PointF objects.
        this.imagePath = sourcePath;
        this.bounds = new CropRect(rect);

        // A null row sets incomplete and stays null in features, while a null point inside a row
        // is kept as null without setting the flag.
        features = new SerializablePointF[morphTargets.length][];
        for (int i = 0; i < morphTargets.length; i++) {
            if (morphTargets[i] != null) {
                features[i] = new SerializablePointF[morphTargets[i].length];
                for (int j = 0; j < morphTargets[i].length; j++) {
                    features[i][j] = morphTargets[i][j] == null ? null : new  SerializablePointF(morphTargets[i][j].x, morphTargets[i][j].y);
                }
            }
            else
                // One of the features was null (non-optimal detection)
                incomplete = true;
        }

        // Negative inset amounts of a quarter of the width and height push each edge outward, so a
        // 200x160 box becomes 300x240 around the same centre.
        this.bounds.inset(-this.bounds.width() / 4, -this.bounds.height() / 4);
        int bmWidth = bmDetect.getWidth();
        int bmHeight = bmDetect.getHeight();
        // Clamp to the bitmap
        if (this.bounds.left < 0)
            this.bounds.left = 0;
        // The bmWidth > 0 and bmHeight > 0 guards skip the right and bottom clamps for a
        // zero-sized bitmap, which would otherwise collapse the box to nothing.
        if (bmWidth > 0 && this.bounds.right > bmWidth)
            this.bounds.right = bmWidth;
        if (this.bounds.top < 0)
            this.bounds.top = 0;
        if (bmHeight > 0 && this.bounds.bottom > bmHeight)
            this.bounds.bottom = bmHeight;

        // Aspect is width over height for the output video. The box is grown along its short axis
        // so no face area is lost.
        float aspect = VideoPrefs.getAspect(context);
        float offsetX = 0f;
        float offsetY = 0f;
        // For example, a 300x200 box with aspect 1.0 is too wide, so newHeight is 300 and offsetY
        // is 50, giving a 300x300 box with the same centre.
        if (this.bounds.width() > this.bounds.height() * aspect) {  // Too wide: grow the height
            float newHeight = this.bounds.width() / aspect;

            offsetX = 0;
            offsetY = (newHeight - this.bounds.height()) / 2;
        }
        else { // Too tall: grow the width
            float newWidth = this.bounds.height() * aspect;

            offsetX = (newWidth - this.bounds.width()) / 2;
            offsetY = 0;
        }
        this.bounds.inset(-offsetX, -offsetY);
        // Shift back inside the bitmap
        if (this.bounds.left < 0) {
            float diff = -this.bounds.left;

            this.bounds.offset(diff, 0);
        }
        else
        if (this.bounds.right > bmWidth) {
            float diff = bmWidth - this.bounds.right;

            this.bounds.offset(diff, 0);
        }

        if (this.bounds.top < 0) {
            float diff = -this.bounds.top;

            this.bounds.offset(0, diff);
        }
        else
        if (this.bounds.bottom > bmHeight) {
            float diff = bmHeight - this.bounds.bottom;

            this.bounds.offset(0, diff);
        }

        // clampBounds trims the box and refits the aspect if the box is still bigger than the
        // bitmap after sliding.
        clampBounds(bmWidth, bmHeight, aspect);
        // The crop is read again from the file at imagePath, not taken from bmDetect, which here
        // supplies only the dimensions used for clamping.
        Bitmap bmFace = loadCroppedBitmap();

        // filePath is assigned even when the crop could not be loaded. In that case no file is
        // written at that path.
        filePath = morphDoc.nextImagePath();
        if (bmFace != null) {
            try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
                bmFace.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
        }

        // Source text describing the features relative to the crop
        RectF face = new RectF(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
        String source = "RectF face = new RectF( 0f, 0f, "
                + Float.toString((face.right - face.left) / face.height()) + "f, " + "1f);\n\n";

        source += "PointF [][] features = new PointF[][" + Integer.toString(features.length) + "];\n\n";
        for (int i = 0; i < features.length; i++) {
            if (features[i] == null)
                continue;
            String name = "features[" + Integer.toString(i) + "]";

            source += "\n\n" + name + " = new PointF[" + Integer.toString(features[i].length) + "];\n";
            for (int j = 0; j < features[i].length; j++) {
                if (features[i][j] == null)
                    continue;
                name = "features[" + Integer.toString(i) + "][" + Integer.toString(j) + "]";
                source += name + " = new PointF("
                        + Float.toString((features[i][j].x - face.left) / face.height()) + "f, "
                        + Float.toString((features[i][j].y - face.top) / face.height()) + "f);\n";
            }
        }
    }

        // Initial constructor when we do not have face data.
    /**
     * <p>Constructor for FaceCrop.</p>
     *
     * @param bmDetect a {@link android.graphics.Bitmap} object
     */
    public FaceCrop(androidx.fragment.app.FragmentActivity context, MorphDocument morphDoc, String sourcePath, Bitmap bmDetect) throws IOException {
        // Used when no face was found at all: the landmarks come only from the template, so
        // incomplete is set at once.
        this.imagePath = sourcePath;
        incomplete = true;

        int bmWidth = bmDetect.getWidth();
        int bmHeight = bmDetect.getHeight();
        float aspect = VideoPrefs.getAspect(context);
            // Start with a centered rectangle one third of the bitmap height
        float height = bmHeight / 3.0F;
        float width = (float)(height * aspect);
        this.bounds = new CropRect(
                        (bmWidth - width) / 2, (bmHeight - height) / 2,
                        (bmWidth + width) / 2, (bmHeight + height) / 2);

        initFromTemplate(bounds);

        // The float bounds are truncated to ints, so the 225x300 example crops from (487, 300).
        // The pixels come straight from bmDetect, not from a file.
        Bitmap bmFace = Bitmap.createBitmap(bmDetect, (int)bounds.left, (int)bounds.top, (int)bounds.width(), (int)bounds.height());
        filePath = morphDoc.nextImagePath();

        try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
            bmFace.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
    }

        // Face rectangle without landmarks: the template is fitted into it.
    /**
     * <p>Constructor for FaceCrop.</p>
     *
     * @param rect a {@link android.graphics.Rect} object
     */
    public FaceCrop(androidx.fragment.app.FragmentActivity context, MorphDocument morphDoc, String sourcePath, Rect rect, Bitmap bmDetect) throws IOException {
        // Used when a face box was detected but there are no landmarks. The box is grown and
        // fitted exactly as in the landmark constructor, then the template is laid into it.
        this.imagePath = sourcePath;
        this.bounds = new CropRect(rect);
        incomplete = true;

        this.bounds.inset(-this.bounds.width() / 4, -this.bounds.height() / 4);
        int bmWidth = bmDetect.getWidth();
        int bmHeight = bmDetect.getHeight();
        // Clamp to the bitmap
        if (this.bounds.left < 0)
            this.bounds.left = 0;
        if (bmWidth > 0 && this.bounds.right > bmWidth)
            this.bounds.right = bmWidth;
        if (this.bounds.top < 0)
            this.bounds.top = 0;
        if (bmHeight > 0 && this.bounds.bottom > bmHeight)
            this.bounds.bottom = bmHeight;

        float aspect = VideoPrefs.getAspect(context);
        float offsetX = 0f;
        float offsetY = 0f;
        if (this.bounds.width() > this.bounds.height() * aspect) {  // Too wide: grow the height
            float newHeight = this.bounds.width() / aspect;

            offsetX = 0;
            offsetY = (newHeight - this.bounds.height()) / 2;
        }
        else { // Too tall: grow the width
            float newWidth = this.bounds.height() * aspect;

            offsetX = (newWidth - this.bounds.width()) / 2;
            offsetY = 0;
        }
        this.bounds.inset(-offsetX, -offsetY);
        // Shift back inside the bitmap
        if (this.bounds.left < 0) {
            float diff = -this.bounds.left;

            this.bounds.offset(diff, 0);
        }
        else
        if (this.bounds.right > bmWidth) {
            float diff = bmWidth - this.bounds.right;

            this.bounds.offset(diff, 0);
        }

        if (this.bounds.top < 0) {
            float diff = -this.bounds.top;

            this.bounds.offset(0, diff);
        }
        else
        if (this.bounds.bottom > bmHeight) {
            float diff = bmHeight - this.bounds.bottom;

            this.bounds.offset(0, diff);
        }

        clampBounds(bmWidth, bmHeight, aspect);
        // Runs after clampBounds so the template is scaled into the final box and not into the
        // first grown box.
        initFromTemplate(bounds);

        Bitmap bmFace = Bitmap.createBitmap(bmDetect, (int)bounds.left, (int)bounds.top, (int)bounds.width(), (int)bounds.height());
        filePath = morphDoc.nextImagePath();

        try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
            bmFace.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
    }

    // Copy constructor
    /**
     * <p>Constructor for FaceCrop.</p>
     *
     * @param fc a {@link app.animation.FaceCrop} object
     */
    public FaceCrop(FaceCrop fc) {
        // Defaults are set before the null check, so copying null yields an empty crop with zero
        // feature rows instead of throwing.
        this.bounds = new CropRect(new Rect(0,0,0,0));
        this.imagePath = "";
        this.filePath = "";
        this.features = new SerializablePointF[0][];

        if (fc == null)
            return;

        // Bounds and every point are copied into new objects, so edits to the copy never move the
        // source's landmarks. The transient activePart and pending keep their defaults, and
        // modified stays false.
        this.bounds = new CropRect(fc.bounds);
        this.imagePath = fc.imagePath;
        this.filePath = fc.filePath;
        this.incomplete = fc.incomplete;
        this.features = new SerializablePointF[fc.features.length][];
        for (int i = 0; i < fc.features.length; i++) {
            if (fc.features[i] == null)
                continue;
            this.features[i] = new SerializablePointF[fc.features[i].length];
            for (int j = 0; j < fc.features[i].length; j++) {
                this.features[i][j] = fc.features[i][j] == null ? null : new  SerializablePointF(fc.features[i][j].x, fc.features[i][j].y);
            }
        }
    }

    /**
     * Works in two passes. First it slides the box inside 0..width by 0..height without resizing.
     * If an edge is still out, the box is larger than the bitmap, so the edges are cut to 0 and
     * width-1 or height-1, and the longer side is shrunk to restore the aspect. For example,
     * bitmap 640x480, aspect 1, box (-10,-10,650,650) slides to (0,0,660,660). It is cut to
     * (0,0,639,479), and the width is shrunk by 80 on each side to (80,0,559,479).
     */
    public final void clampBounds(float width, float height, float aspect) {
        float offsetX = 0f;
        float offsetY = 0f;

        if (bounds.left < 0) {
            float diff = -bounds.left;

            bounds.offset(diff, 0);
        }
        else
        if (bounds.right > width) {
            float diff = width - bounds.right;

            bounds.offset(diff, 0);
        }

        if (bounds.top < 0) {
            float diff = -bounds.top;

            bounds.offset(0, diff);
        }
        else
        if (bounds.bottom > height) {
            float diff = height - bounds.bottom;

            bounds.offset(0, diff);
        }

        boolean doInset = false;

        // From here on, doInset records that an edge was cut, which alone triggers the aspect
        // refit below.
        if (bounds.left < 0) {
            bounds.left = 0.0f;
            doInset = true;
        }

        if (bounds.right >= width) {
            bounds.right = width - 1;
            doInset = true;
        }

        if (bounds.top < 0) {
            bounds.top = 0.0f;
            doInset = true;
        }
        else
        if (bounds.bottom >= height) {
            bounds.bottom = height - 1;
            doInset = true;
        }

        if (doInset) {
            // Both branches give a zero or negative offset, so the negative inset shrinks the
            // longer dimension toward the centre and never grows the box past the bitmap again.
            if (bounds.width() < bounds.height() * aspect) {
                float newHeight = bounds.width() / aspect;

                offsetX = 0;
                offsetY = (newHeight - bounds.height()) / 2;
            }
            else {
                float newWidth = bounds.height() * aspect;

                offsetX = (newWidth - bounds.width()) / 2;
                offsetY = 0;
            }
            bounds.inset(-offsetX, -offsetY);
        }
    }

    public transient FaceRegion activePart = null;  // Infrastructure, should never be serialized
    public SerializablePointF [][] features = new SerializablePointF[0][];

    /** Set when some or all features are missing */
    public boolean incomplete = false;

    // Refits the template when a feature or a point is missing
    public final void refitIfIncomplete() {
        // This local hides the field, so the field is left as it was. Any count other than
        // LandmarkIndexMap.pointCount, or a null row or point, triggers a refit.
        boolean incomplete = features.length != LandmarkIndexMap.pointCount;

        // The inner break only leaves the point loop, so the row loop checks the flag again to
        // stop early.
        if (!incomplete) {
            for (SerializablePointF[] landmark : features) {
                if (landmark == null) {
                    incomplete = true;
                    break;
                }
                for (SerializablePointF pt : landmark) {
                    if (pt == null) {
                        incomplete = true;
                        break;
                    }
                }
                if (incomplete)
                    break;
            }
        }
        if (!incomplete)
            return;

        // A refit replaces every row, including detected rows that were complete, with template
        // points fitted to the current bounds.
        initFromTemplate(bounds);
    }

    /**
     * Keeps the given CropRect object itself as bounds, not a copy, so later changes by the caller
     * move this crop too. Each template point is mapped linearly from the template's bounds to the
     * crop. For example, with bounds (100,50,400,450), a point halfway across and a quarter down
     * the template lands at (250,150). Null rows and null points in the template stay null.
     */
    public final void initFromTemplate(CropRect boundsNew) {
        this.bounds = boundsNew;
        FaceLandmarkTemplate instance = new FaceLandmarkTemplate(1);
        PointF [][] templateFeatures = (PointF [][])instance.landmarkGroups;
        RectF templateBounds = (RectF)instance.bounds;
        float width = bounds.width();
        float height = bounds.height();

        features = new SerializablePointF[templateFeatures.length][];
        for (int i = 0; i < templateFeatures.length; i++) {
            if (templateFeatures[i] == null)
                continue;
            features[i] = new SerializablePointF[templateFeatures[i].length];
            for (int j = 0; j < templateFeatures[i].length; j++) {
                features[i][j] = templateFeatures[i][j] == null ? null : new SerializablePointF(
                        bounds.left + ((templateFeatures[i][j].x - templateBounds.left) / templateBounds.width() * width),
                        bounds.top + ((templateFeatures[i][j].y - templateBounds.top) / templateBounds.height() * height));
            }
        }
    }

    /**
     * Decodes the whole source image, then draws only the bounds region into a new ARGB_8888
     * bitmap of the truncated bounds size. Any failure, including a decode failure, a zero-sized
     * crop that createBitmap rejects, or running out of memory, returns null.
     */
    public final Bitmap loadCroppedBitmap() {
        Bitmap bmLoad = null;
        if ((bmLoad = BitmapFactory.decodeFile(imagePath)) == null)
            return null;

        try {
            Bitmap bmCrop = AppUtils.ensureMutable(Bitmap.createBitmap((int)bounds.width(), (int)bounds.height(),  Bitmap.Config.ARGB_8888));
            Canvas canvas = new Canvas(bmCrop);

            canvas.drawBitmap(bmLoad, new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom), new Rect(0, 0, bmCrop.getWidth(), bmCrop.getHeight()), null);
            return bmCrop;
        }
        catch (Throwable t) { }
        return null;
    }

// Crop guidance points

    // Mask points in the scaled bitmap's coordinates, preceded by its four corners
    /**
     * <p>buildMaskPoints.</p>
     *
     * @param height an int
     * @param widthMax a float
     * @return an array of {@link android.graphics.PointF} objects
     */
    public final PointF [] buildMaskPoints(int height, float widthMax) {
        // The count includes null points in each non-null row, so every slot lines up with the row
        // order even where a point is missing.
        int pointCount = 0;

        for (SerializablePointF [] feature : features) {
            if (feature == null)
                continue;
            pointCount += feature.length;
        }

        Bitmap bmLoad = loadScaledBitmap(height, widthMax);
        if (bmLoad == null)
            return null;

        // One ratio, taken from the loaded bitmap's real height, scales both axes. For example,
        // bounds height 400 and a 200-high bitmap give 0.5, so a point 100 right and 60 below the
        // crop's top-left becomes (50,30).
        float ratioY = (float)bmLoad.getHeight() / bounds.height();
        PointF [] points = new PointF[pointCount + 4];
        int offset = 4;

        // Every slot starts as (0,0), which is where null landmark points are left. The first four
        // slots are then replaced by the crop's corners in scaled space.
        for (int i = 0; i < points.length; i++)
            points[i] = new PointF();
        points[0] = new PointF(0, 0);
        points[1] = new PointF(bounds.width() * ratioY, 0);
        points[2] = new PointF(bounds.width() * ratioY, bounds.height() * ratioY);
        points[3] = new PointF(0, bounds.height() * ratioY);

        for (SerializablePointF [] feature : features) {
            if (feature == null)
                continue;
            for (SerializablePointF pt : feature) {
                if (pt != null) {
                    PointF ptNew = points[offset];

                    ptNew.x = (pt.x - bounds.left) * ratioY;  // output space
                    ptNew.y = (pt.y - bounds.top) * ratioY;
                }
                // The offset advances even for a null point, keeping later points at their fixed
                // positions.
                offset++;
            }
        }

        return points;
    }

    /**
     * Returns the crop file scaled to the given height and a width of height times widthMax,
     * truncated, for example 200 and 0.75 give 150x200. It returns null if the file cannot be
     * decoded.
     */
    public final Bitmap loadScaledBitmap(int height, float widthMax) {
        Bitmap bmLoad = null;
        BitmapCacheEntry [] theCache = BitmapCache.pool;
        Bitmap result = null;

        // check for cached version first
        for (int i = 0; i < 3; i++) {
            // A cache hit matches only on the exact file path and returns that bitmap whatever
            // size it was made at.
            if (theCache[i] == null || ((String)theCache[i].path).compareTo(filePath) != 0 || theCache[i].bitmap == null)
                continue;
            result = (Bitmap)theCache[i].bitmap;

            break;
        }
        if (result == null && (bmLoad = BitmapFactory.decodeFile(filePath)) != null) {
            int widthNew = (int)(height * widthMax);
            Bitmap bmScale = bmLoad;

            // The image is redrawn only when its size differs, with bitmap filtering for a
            // smoother resize. Otherwise the decoded bitmap itself is used.
            if (bmScale.getHeight() != height || bmScale.getWidth() != widthNew) {
                bmScale = AppUtils.ensureMutable(Bitmap.createBitmap(widthNew, height, bmLoad.getConfig()));
                Canvas canvas = new Canvas(bmScale);
                Paint paint = new Paint();

                paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                canvas.drawBitmap(bmLoad, new Rect(0, 0, bmLoad.getWidth(), bmLoad.getHeight()), new Rect(0, 0, widthNew, height), paint);
            }
            bmScale = AppUtils.ensureMutable(bmScale);

            // Save it in the cache
            BitmapCacheEntry entry = new BitmapCacheEntry();

            entry.path = filePath;
            entry.bitmap = bmScale;
            // The new entry goes in front and the others shift down one slot, so the entry in the
            // last of the three slots is dropped.
            theCache[2] = theCache[1];
            theCache[1] = theCache[0];
            theCache[0] = entry;
            result = bmScale;
        }

        return result;
    }

// Crop adjustments

    /**
     * <p>scale.</p>
     *
     * @param factor a float
     * @param whole a boolean
     * @param undo a boolean
     * @return a boolean
     */
    public final boolean scale(float factor, boolean whole, boolean undo) {
        // Whole-face scaling has three cases. An incomplete crop needs undo or pending, then
        // scales the bounds and all rows about the bounds centre. A complete crop with pending
        // resizes only the bounds and leaves the landmarks alone. Otherwise it needs undo and
        // scales the landmarks about the oval centre. A false return means nothing changed.
        if (whole) {
            if (incomplete) {
                if (!undo && !pending)
                    return false;
                scaleBounds(factor);
                Path path = buildPartPaths(false).get(FaceRegion.OVAL);
                if (path == null)
                    return true;
                PointF ptCenter = new PointF(bounds.centerX(), bounds.centerY());
                for (int i = 0; i < features.length; i++)
                    if (features[i] != null)
                        scaleFeature(i, factor, ptCenter);
                modified = true;
                return true;
            }
            if (pending) {
                scaleBounds(factor);
                return true;
            }
            if (!undo)
                return false;
            // scale whole face
            scaleFace(factor);
            modified = true;
            return true;
        }

        // scale part
        FaceRegion facePart = activePart;
        // With no region selected, a part scale falls back to a whole-face landmark scale, but
        // only when undo is true.
        if (facePart == null) {
            if (!undo)
                return false;
            // scale whole face
            scaleFace(factor);
            modified = true;
            return true;
        }

        Path path = buildPartPaths(false).get(facePart);
        if (path == null)
            return true;
        RectF rect = new RectF();
        path.computeBounds(rect, true);
        // The path is built relative to the crop, so adding bounds.left and bounds.top turns its
        // centre back into the absolute coordinates the features use.
        PointF ptCenter = new PointF(rect.centerX() + bounds.left, rect.centerY() + bounds.top);

        // Region indices are feature numbers that pointIndexMap turns into row positions. Numbers
        // with no mapping or rows that are null are skipped.
        Integer[] indices = FaceRegionIndices.regionIndices.get(facePart);
        if (indices == null)
            return true;
        // Each point p becomes centre + factor * (p - centre). For example, factor 1.1 about
        // (200,300) moves (210,300) to (211,300).
        for (int idx : indices) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(-ptCenter.x, -ptCenter.y);
            matrix.postScale(factor, factor);
            matrix.postTranslate(ptCenter.x, ptCenter.y);

            Integer pi = LandmarkIndexMap.pointIndexMap.get(idx);
            if (pi == null)
                continue;
            SerializablePointF [] pts = features[pi];
            if (pts == null)
                continue;
            float [] ptsFlat = new float[pts.length * 2];
            for (int j = 0; j < ptsFlat.length; j++) ptsFlat[j] = 0;
            int last = pts.length - 1;
            for (int i = 0; i <= last; i++) {
                ptsFlat[i * 2] = pts[i].x;
                ptsFlat[i * 2 + 1] = pts[i].y;
            }
            matrix.mapPoints(ptsFlat);
            for (int i = 0; i <= last; i++) {
                pts[i].x = ptsFlat[i * 2];
                pts[i].y = ptsFlat[i * 2 + 1];
            }
        }
        modified = true;
        return true;
    }

    /**
     * Scales every landmark row about the centre of the face oval's bounding box, leaving the crop
     * bounds unchanged. For example, an oval centred at (150,200) in crop space with bounds
     * starting at (100,50) pivots at (250,250).
     */
    public final void scaleFace(float factor) {
        Path path = buildPartPaths(false).get(FaceRegion.OVAL);
        if (path == null)
            return;
        RectF rect = new RectF();
        path.computeBounds(rect, true);
        PointF ptCenter = new PointF(rect.centerX() + bounds.left, rect.centerY() + bounds.top);
        for (int i = 0; i < features.length; i++)
            if (features[i] != null)
                scaleFeature(i, factor, ptCenter);

        modified = true;
    }

    /**
     * Scales one row about the given absolute centre, using the same translate, scale and
     * translate back steps as the part scaling. Every point in the row must be non-null here,
     * since each one is read into the flat x,y array for mapPoints.
     */
    public final void scaleFeature(int fi, float factor, PointF ptCenter) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-ptCenter.x, -ptCenter.y);
        matrix.postScale(factor, factor);
        matrix.postTranslate(ptCenter.x, ptCenter.y);
        SerializablePointF [] pts = features[fi];
        if (pts == null)
            return;

        float [] ptsFlat = new float[pts.length * 2];
        for (int j = 0; j < ptsFlat.length; j++) ptsFlat[j] = 0;
        int last = pts.length - 1;
        for (int i = 0; i <= last; i++) {
            ptsFlat[i * 2] = pts[i].x;
            ptsFlat[i * 2 + 1] = pts[i].y;
        }
        matrix.mapPoints(ptsFlat);
        for (int i = 0; i <= last; i++) {
            pts[i].x = ptsFlat[i * 2];
            pts[i].y = ptsFlat[i * 2 + 1];
        }
        modified = true;
    }

    /**
     * <p>rotate.</p>
     *
     * @param degrees a float
     */
    public final void rotate(float degrees) {
        Path path = buildPartPaths(false).get(FaceRegion.OVAL);
        if (path == null)
            return;
        RectF rect = new RectF();
        path.computeBounds(rect, true);
        PointF ptCenter = new PointF(rect.centerX() + bounds.left, rect.centerY() + bounds.top);
        for (int i = 0; i < features.length; i++)
            if (features[i] != null) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(-ptCenter.x, -ptCenter.y);
                matrix.postRotate(degrees);
                matrix.postTranslate(ptCenter.x, ptCenter.y);
                SerializablePointF [] pts = features[i];
                if (pts == null)
                    continue;
                float [] ptsFlat = new float[pts.length * 2];
                for (int j = 0; j < ptsFlat.length; j++) ptsFlat[j] = 0;
                int last = pts.length - 1;
                for (int j = 0; j <= last; j++) {
                    ptsFlat[j * 2] = pts[j].x;
                    ptsFlat[j * 2 + 1] = pts[j].y;
                }
                matrix.mapPoints(ptsFlat);
                for (int j = 0; j <= last; j++) {
                    pts[j].x = ptsFlat[j * 2];
                    pts[j].y = ptsFlat[j * 2 + 1];
                }
            }
        modified = true;
    }

    /**
     * Scales the bounds about their own centre, so factor 2 turns (100,100,200,300) into
     * (50,0,250,400). The result is not clamped to the bitmap.
     */
    public final void scaleBounds(float factor) {
        PointF ptCenter = new PointF(bounds.centerX(), bounds.centerY());
        Matrix matrix = new Matrix();
        matrix.postTranslate(-ptCenter.x, -ptCenter.y);
        matrix.postScale(factor, factor);
        matrix.postTranslate(ptCenter.x, ptCenter.y);
        float [] in = { bounds.left, bounds.top, bounds.right, bounds.bottom };
        matrix.mapPoints(in);
        bounds.left = in[0];
        bounds.top = in[1];
        bounds.right = in[2];
        bounds.bottom = in[3];
        modified = true;
    }

    /** Flag indicating if modified */
    public boolean modified = false;
    /**
     * When set, scale() resizes bounds or changes an incomplete crop without the undo flag. Being
     * transient, it comes back false after deserialization.
     */
    public transient boolean pending = false;

// Rendering methods

    public final void addFeaturePath(Path pathFeature, int indexFeature, boolean prepend, boolean absolute) {
        // Adds one landmark row to the path, with offsets that make the coordinates relative to
        // the crop unless absolute is set. It does nothing when the feature number has no row.
        float deltaX = 0f;
        float deltaY = 0f;

        Integer pi = LandmarkIndexMap.pointIndexMap.get(indexFeature);
        if (pi == null)
            return;
        SerializablePointF [] pts = features[pi];
        if (pts == null)
            return;

        if (!absolute) {
            deltaX = bounds.left;
            deltaY = bounds.top;
        }

        if (pts.length == 1) {  // A single point is drawn as a small circle
            // A one-point row becomes a circle whose radius is a twentieth of the crop width, for
            // example 15 for a 300-wide crop.
            float radius = bounds.width() / 20;

            pathFeature.addOval(new RectF(pts[0].x - deltaX - radius, pts[0].y - deltaY - radius, pts[0].x - deltaX + radius, pts[0].y - deltaY + radius), Path.Direction.CW);
            return;
        }

        // moveTo runs only on an empty path, so a second call continues from where the first one
        // ended. Prepend walks the row from last to first so that two rows join into one loop.
        if (prepend) {
            if (pathFeature.isEmpty())
                pathFeature.moveTo(pts[pts.length - 1].x - deltaX, pts[pts.length - 1].y - deltaY);
            for (int i = 1; i <= pts.length - 1; i++)
                pathFeature.quadTo(pts[pts.length - i].x - deltaX, pts[pts.length - i].y - deltaY, pts[pts.length - i - 1].x - deltaX, pts[pts.length - i - 1].y - deltaY);
        }
        else {
            if (pathFeature.isEmpty())
                pathFeature.moveTo(pts[0].x - deltaX, pts[0].y - deltaY);
            // Each quadTo uses the segment's start point as its control point, which makes every
            // segment a straight line between consecutive landmarks.
            for (int i = 1; i <= pts.length - 1; i++)
                pathFeature.quadTo(pts[i - 1].x - deltaX, pts[i - 1].y - deltaY, pts[i].x - deltaX, pts[i].y - deltaY);
        }
    }

    // Dictionary of parts
    public final HashMap<FaceRegion, Path> buildPartPaths(boolean absolute) {
        // Maps each region to its outline. The oval, brows, eyes, lip and cheeks always get an
        // entry, which may be an empty Path. Feature pairs 2 and 3, 4 and 5, and 8 and 11 are
        // joined into single closed loops, with the second row walked backwards. Cheek paths are
        // left open.
        HashMap<FaceRegion, Path> facePartPaths = new HashMap<>();

        Path path = new Path();
        addFeaturePath(path, 1, false, absolute);
        path.close();
        facePartPaths.put(FaceRegion.OVAL, path);
        path = new Path();
        addFeaturePath(path, 2, false, absolute);
        addFeaturePath(path, 3, true, absolute);
        path.close();
        facePartPaths.put(FaceRegion.LEFT_EYEBROW, path);
        path = new Path();
        addFeaturePath(path, 4, false, absolute);
        addFeaturePath(path, 5, true, absolute);
        path.close();
        facePartPaths.put(FaceRegion.RIGHT_EYEBROW, path);
        path = new Path();
        addFeaturePath(path, 6, false, absolute);
        path.close();
        facePartPaths.put(FaceRegion.LEFT_EYE, path);
        path = new Path();
        addFeaturePath(path, 7, false, absolute);
        path.close();
        facePartPaths.put(FaceRegion.RIGHT_EYE, path);
        path = new Path();
        addFeaturePath(path, 8, false, absolute);
        addFeaturePath(path, 11, false, absolute);
        path.close();
        facePartPaths.put(FaceRegion.LIP, path);
        // Nose: from the midpoint through the three points of feature 13 and back
        path = new Path();
        // The nose is added only when both rows exist. It uses the first point of feature 12 and
        // the first three points of feature 13, so row 13 must hold at least three points.
        Integer pi = LandmarkIndexMap.pointIndexMap.get(12);
        SerializablePointF[] pts = pi == null ? null : features[pi];
        if (pts != null) {
            // SerializablePointF is assigned straight to a PointF here, so it serves as one.
            PointF midpoint = pts[0];

            pi = LandmarkIndexMap.pointIndexMap.get(13);
            pts = pi == null ? null : features[pi];
            if (pi != null && pts != null) {
                float deltaX = 0f;
                float deltaY = 0f;
                if (!absolute) {
                    deltaX = bounds.left;
                    deltaY = bounds.top;
                }

                path.moveTo(midpoint.x - deltaX, midpoint.y - deltaY);
                path.quadTo(midpoint.x - deltaX, midpoint.y - deltaY, pts[0].x - deltaX, pts[0].y - deltaY);
                path.quadTo(pts[0].x - deltaX, pts[0].y - deltaY, pts[1].x - deltaX, pts[1].y - deltaY);
                path.quadTo(pts[1].x - deltaX, pts[1].y - deltaY, pts[2].x - deltaX, pts[2].y - deltaY);
                path.quadTo(pts[2].x - deltaX, pts[2].y - deltaY, midpoint.x - deltaX, midpoint.y - deltaY);
                facePartPaths.put(FaceRegion.NOSE, path);
            }
        }
        path = new Path();
        addFeaturePath(path, 14, false, absolute);

        facePartPaths.put(FaceRegion.LEFT_CHEEK, path);
        path = new Path();
        addFeaturePath(path, 15, false, absolute);

        facePartPaths.put(FaceRegion.RIGHT_CHEEK, path);
        return facePartPaths;
    }
}
