/*
 * Image view for editing one face crop: it draws the crop's region outlines over the picture and
 * turns taps, drags, pinches and rotate calls into changes on the shared FaceCrop. In full mode
 * the whole source image is shown and gestures select and move the face frame (bounds). Otherwise
 * the cropped bitmap is shown and gestures select one FaceRegion and move or rotate its landmark
 * points. A region's points are found through FaceRegionIndices, then LandmarkIndexMap, then the
 * features array. Edits set modified, postInvalidate schedules a redraw, and updateButtons is told
 * when the mode or the selection changes.
 */
package com.calroren.facemorphing;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Map;

import app.animation.FaceCrop;
import app.animation.FaceRegion;
import app.animation.FaceRegionIndices;
import app.animation.LandmarkIndexMap;
import app.animation.SerializablePointF;
import app.animation.Updatable;
import app.animation.BitmapCache;

public final class EditImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {

    /**
     * True while the whole image and the face frame are edited, false while single regions of the
     * crop are edited; toggleFullMode swaps the shown bitmap along with it.
     */
    public boolean fullMode;
    /**
     * The crop being edited; while it is null every gesture returns false and draw adds nothing
     * over the image.
     */
    public FaceCrop morphImage;
    /**
     * Optional callback told after mode or selection changes; null is allowed and skipped.
     */
    public Updatable updateButtons;

    /**
     * Rotates by dir times 5 degrees, so dir 1 turns 5 degrees and dir -1 turns -5. In full mode,
     * or with no active region, the whole crop is turned by FaceCrop.rotate; otherwise only the
     * active region's landmark points turn about the centre of that region's outline.
     */
    public void rotateFeatures(int dir) {
        if (morphImage != null) {
            if (fullMode) {
                float angle = dir * 5.0F;
                morphImage.rotate(angle);
                morphImage.modified = true;
            } else if (morphImage.activePart == null) {
                float angle = dir * 5.0F;
                morphImage.rotate(angle);
            } else {
                Map<FaceRegion, Path> paths = morphImage.buildPartPaths(false);
                Path path = paths.get(morphImage.activePart);
                if (path != null) {
                    RectF bounds = new RectF();
                    path.computeBounds(bounds, true);

                    // The outline bounds are shifted by the crop's left and top into the
                    // coordinates the feature points use.
                    final PointF center = new PointF(bounds.centerX() + morphImage.bounds.left, bounds.centerY() + morphImage.bounds.top);
                    Integer[] lms = FaceRegionIndices.regionIndices.get(morphImage.activePart);
                    if (lms != null) {
                        for (int lm : lms) {
                            float angle = dir * 5.0F;
                            // Translate to the origin, rotate, translate back: a rotation about
                            // center. With center (100, 100) and a 90 degree turn, the point (110,
                            // 100) maps to (100, 110), since y grows downwards.
                            Matrix m = new Matrix();
                            m.postTranslate(-center.x, -center.y);
                            m.postRotate(angle);
                            m.postTranslate(center.x, center.y);

                            // Landmarks with no entry in the index map, or with no point array,
                            // are skipped.
                            Integer ptIdx = LandmarkIndexMap.pointIndexMap.get(lm);
                            if (ptIdx == null) {
                                continue;
                            }
                            SerializablePointF[] pts = morphImage.features[ptIdx];
                            if (pts == null) {
                                continue;
                            }
                            float[] src = new float[pts.length * 2];
                            float[] dst = new float[pts.length * 2];

                            for (int i = 0; i < dst.length; i++) {
                                dst[i] = 0;
                            }

                            // k is always even, so k % 2 is 0 and the points are packed into src
                            // as x0, y0, x1, y1 and so on.
                            int k = 0;
                            for (PointF f : pts) {
                                src[k - (k % 2)] = f.x;
                                src[k + 1 - (k % 2)] = f.y;
                                k += 2;
                            }

                            // dst receives the rotated coordinates in the same order, and the next
                            // loop writes them back into the same point objects.
                            m.mapPoints(dst, src);

                            k = 0;
                            for (PointF f : pts) {
                                f.x = dst[k - (k % 2)];
                                f.y = dst[k + 1 - (k % 2)];
                                k += 2;
                            }
                            morphImage.modified = true;
                        }
                        morphImage.modified = true;
                    }
                }
                morphImage.modified = true;
            }
        }
        this.postInvalidate();
    }

    /**
     * Entering full mode shows the whole decoded image and marks the frame as pending. Leaving it
     * clears the BitmapCache and shows the cropped bitmap.
     */
    public void toggleFullMode() {
        fullMode = !fullMode;
        if (fullMode) {
            // The full image is decoded from the crop's source path; setting pending makes the
            // frame the target of drags right away.
            this.setImageBitmap(morphImage != null ? BitmapFactory.decodeFile(morphImage.imagePath) : null);
            if (morphImage != null) {
                morphImage.pending = true;
            }
        } else {
            BitmapCache.clearPool();
            if (morphImage != null) {
                this.setImageBitmap(morphImage.loadCroppedBitmap());
            } else {
                this.setImageBitmap(null);
            }
        }
        // Both directions notify the buttons, so controls that depend on the mode are refreshed.
        if (updateButtons != null) {
            updateButtons.update();
        }
        this.postInvalidate();
    }

    @Override
    public void draw(final Canvas canvas) {
        // The image is drawn first so the outlines land on top of it.
        super.draw(canvas);
        if (morphImage != null) {
            canvas.save();
            if (morphImage != null) {
                boolean full = fullMode;
                // The outline paths are in image coordinates; the image matrix maps them to where
                // the drawable is shown, and restore puts the canvas back afterwards.
                canvas.setMatrix(this.getImageMatrix());
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStrokeWidth(4.0F);
                paint.setStyle(Paint.Style.STROKE);
                // In full mode the paths come from buildPartPaths(true); outside full mode the
                // active region is drawn red and every other region blue.
                for (Map.Entry<FaceRegion, Path> entry : morphImage.buildPartPaths(full).entrySet()) {
                    FaceRegion part = entry.getKey();
                    Path partPath = entry.getValue();
                    if (full) {
                        // template features (incomplete) follow the frame: red while it is
                        // selected; detected features stay gray
                        int color = Color.BLUE;
                        if (morphImage.incomplete) {
                            if (morphImage.pending) {
                                color = Color.RED;
                            }
                        } else {
                            color = Color.LTGRAY;
                        }
                        paint.setColor(color);
                    } else if (morphImage.activePart == part) {
                        paint.setColor(Color.RED);
                    } else {
                        paint.setColor(Color.BLUE);
                    }
                    canvas.drawPath(partPath, paint);
                }
                if (full) {
                    // The frame color depends only on pending, not on incomplete.
                    paint.setColor(!morphImage.pending ? Color.BLUE : Color.RED);
                    canvas.drawRect(morphImage.bounds, paint);
                }
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector sgd) {
        if (morphImage == null) {
            return false;
        }
        // The detector's factor is relative to the last handled event; returning false lets it
        // keep accumulating until FaceCrop.scale accepts a step, while returning true starts the
        // next step from the current span.
        if (morphImage.scale(sgd.getScaleFactor(), fullMode, false)) {
            this.postInvalidate();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // e1 can be null for an incomplete event stream; the scroll is then ignored.
        if (e1 == null) {
            return false;
        }
        float[] mValues = new float[9];
        this.getImageMatrix().getValues(mValues);
        if (morphImage == null) {
            return false;
        }
        // convert the scroll distance to image coordinates
        float dx = distanceX / mValues[Matrix.MSCALE_X];
        // Distances are previous minus current position, so subtracting them moves points with the
        // finger: a 40 pixel drag at image scale 2 moves them 20 image pixels.
        float dy = distanceY / mValues[Matrix.MSCALE_Y];
        boolean res;
        if (fullMode) {
            // Only a frame selected by a tap (pending) moves; otherwise the drag is reported as
            // unhandled.
            if (morphImage.pending) {
                morphImage.bounds.offset(-dx, -dy);
                // Template landmarks (incomplete) shift with the frame so the points stay aligned
                // with it. A frame that is not pending does not move.
                if (morphImage.incomplete) {
                    morphImage.modified = true;
                    for (SerializablePointF[] pts : morphImage.features) {
                        if (pts != null) {
                            for (PointF f : pts) {
                                if (f != null) {
                                    f.x -= dx;
                                    f.y -= dy;
                                }
                            }
                        }
                    }
                }
                morphImage.modified = true;
                res = true;
            } else {
                res = false;
            }
        } else {
            // Outside full mode only the active region's points move, through the same lookup as
            // rotateFeatures; with no active region the drag is unhandled.
            FaceRegion part = morphImage.activePart;
            if (part != null) {
                Integer[] lms = FaceRegionIndices.regionIndices.get(part);
                if (lms != null) {
                    for (int lm : lms) {
                        Integer ptIdx = LandmarkIndexMap.pointIndexMap.get(lm);
                        if (ptIdx != null) {
                            SerializablePointF[] pts = morphImage.features[ptIdx];
                            if (pts != null) {
                                for (PointF f : pts) {
                                    if (f != null) {
                                        f.x -= dx;
                                        f.y -= dy;
                                    }
                                }
                            }
                        }
                    }
                    morphImage.modified = true;
                }
                // The drag counts as handled whenever a region is active, even when that region
                // has no landmark list.
                res = true;
            } else {
                res = false;
            }
        }
        if (res) {
            this.postInvalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (morphImage == null) {
            return false;
        }
        // The tap is mapped through the inverted image matrix into image coordinates, the space
        // that bounds and the outlines use.
        float x = e.getX();
        float y = e.getY();

        Matrix mx = new Matrix();
        getImageMatrix().invert(mx);

        float[] pts = new float[2];
        pts[0] = x - this.getX();
        pts[1] = y - this.getY();

        mx.mapPoints(pts);

        x = pts[0];
        y = pts[1];

        assert (morphImage != null);

        boolean res;

        if (fullMode) {
            // check whether the tap hits an edge or a corner of the face frame
            float cursz = morphImage.bounds.width() / 4;
            int modeFlags = 0;
            if ((y < morphImage.bounds.top + cursz) && (y > morphImage.bounds.top - cursz)) {
                if (x > morphImage.bounds.left - cursz && x < morphImage.bounds.right + cursz) {

                    if (x < morphImage.bounds.left + cursz) {
                        modeFlags = 1;
                    } else if (x > morphImage.bounds.right - cursz) {
                        modeFlags = 3;
                    } else {
                        modeFlags = 7;
                    }
                }
            }
            if ((y < morphImage.bounds.bottom + cursz) && (y > morphImage.bounds.bottom - cursz)) {
                if (x > morphImage.bounds.left - cursz && x < morphImage.bounds.right + cursz) {

                    if (x < morphImage.bounds.left + cursz) {
                        modeFlags = 2;
                    } else if (x > morphImage.bounds.right - cursz) {
                        modeFlags = 4;
                    } else {
                        modeFlags = 8;
                    }
                }
            }
            // Later tests overwrite earlier ones, so a tap near a corner ends as 5 or 6; only
            // whether the result is zero is used.
            if (x < morphImage.bounds.left + cursz && (x > morphImage.bounds.left - cursz)) {
                modeFlags = 5;
            } else if (x < morphImage.bounds.right + cursz && (x > morphImage.bounds.right - cursz)) {
                modeFlags = 6;
            }

            // A tap on the frame selects it for dragging and a tap elsewhere releases it; either
            // way the tap counts as handled.
            if (modeFlags != 0) {
                morphImage.pending = true;
            } else {
                morphImage.pending = false;
            }
            res = true;
        } else {
            // Regions other than the oval are tested first by their bounding rectangles, so a
            // feature inside the face wins over the oval; the first match in the map's iteration
            // order is taken.
            Map<FaceRegion, Path> regions = morphImage.buildPartPaths(false);

            for (Map.Entry<FaceRegion, Path> entry : regions.entrySet()) {
                FaceRegion part = entry.getKey();
                Path partPath = entry.getValue();
                if (part == FaceRegion.OVAL) {
                    continue;
                }
                RectF region = new RectF();
                partPath.computeBounds(region, true);
                if (region.contains(x, y)) {
                    morphImage.activePart = part;
                    res = true;
                    this.postInvalidate();
                    if (updateButtons != null) {
                        updateButtons.update();
                    }
                    return res;
                }
            }
            // A tap outside every region clears an active selection; if nothing was selected, or
            // there is no oval path, the tap is unhandled.
            Path ovalp = regions.get(FaceRegion.OVAL);

            if (ovalp != null) {
                RectF oval = new RectF();
                ovalp.computeBounds(oval, true);
                if (oval.contains(x, y)) {
                    morphImage.activePart = FaceRegion.OVAL;
                    res = true;
                    this.postInvalidate();
                    if (updateButtons != null) {
                        updateButtons.update();
                    }
                    return res;
                } else if (morphImage.activePart != null) {
                    morphImage.activePart = null;
                    res = true;
                    this.postInvalidate();
                    if (updateButtons != null) {
                        updateButtons.update();
                    }
                    return res;
                }
            }
            res = false;
        }
        // Only full mode reaches here with res true, since the other branch returns early on every
        // hit.
        if (res) {
            this.postInvalidate();
            if (updateButtons != null) {
                updateButtons.update();
            }
        }
        return res;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector sgd) {
        // Returning true is needed for the detector to deliver onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector sgd) {
    }

    public EditImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public boolean getMFullMode() {
        return fullMode;
    }

    /**
     * setMImage and setMorphImage set the same field, as do setUpdateBtn and setMUpdateButtons;
     * none of these setters redraws the view.
     */
    public void setMImage(FaceCrop mi) {
        morphImage = mi;
    }

    public void setUpdateBtn(Updatable ub) {
        updateButtons = ub;
    }

    public Updatable getMUpdateButtons() {
        return updateButtons;
    }

    public void setMUpdateButtons(Updatable updatebtns) {
        this.updateButtons = updatebtns;
    }

    public FaceCrop getMorphImage() {
        return morphImage;
    }

    public void setMorphImage(FaceCrop morphImage) {
        this.morphImage = morphImage;
    }

    /**
     * Unlike toggleFullMode, this only sets the flag: the bitmap, pending and the buttons stay as
     * they are.
     */
    public void setMFullMode(boolean val) {
        fullMode = val;
    }
}
