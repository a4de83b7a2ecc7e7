/*
 * Shows one image of the MorphDoc fitted to the view, lets the user pan it and pinch-zoom it
 * between 1x and 3x, and draws the MorphImage's face oval, eye ovals and lip and nose triangles
 * over it. In crop mode it also draws a green crop box with four corner handles. Dragging a handle
 * or the box interior sends image-space offsets to the MorphImage instead of panning. setIndex
 * loads the bitmap and MorphImage, onMeasure fits the bitmap, and draw places the handles that the
 * next touch-down is tested against. The state field is shared by the crop editing, pan and zoom
 * code to decide which of them owns the current gesture.
 */
package com.calroren.facemorphing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CropView extends AppCompatImageView {
    /**
     * Gesture states. The crop-edit states STATE_TL to STATE_MOVE must stay above STATE_ZOOM,
     * because processTouchEventCropRect treats any state below STATE_TL as not editing.
     */
    static final int STATE_NONE = 0;
    static final int STATE_DRAG = 1;
    static final int STATE_ZOOM = 2;
    static final int STATE_TL = 3;
    static final int STATE_TR = 4;
    static final int STATE_BL = 5;
    static final int STATE_BR = 6;
    static final int STATE_MOVE = 7;
    /**
     * Current gesture owner. STATE_DRAG lets ACTION_MOVE pan, STATE_ZOOM (set by the scale
     * listener) stops panning until a pointer lifts, and the crop states route moves to the
     * MorphImage.
     */
    int state;
    boolean mDrawFace = true;
    /**
     * True selects crop mode: thin blue marks plus the crop box and handles, with touches going to
     * the crop editor first; false draws thicker green marks with no box.
     */
    boolean mOnlyCrop = true;
    /**
     * MorphImage that crop edits are sent to, set by setIndex; drawFace looks the image up again
     * by mIndex on each draw.
     */
    MorphImage mMi;
    Bitmap bmTL;
    Bitmap bmTR;
    Bitmap bmBL;
    Bitmap bmBR;
    Rect rcTL, rcTR, rcBL, rcBR; // corner handles for editing
    /**
     * Crop box in view coordinates as last drawn; a touch-down inside it starts STATE_MOVE.
     */
    Rect editRect;
    /**
     * Handle side in pixels, BM_SIZE dp converted with the display density.
     */
    int bmSize;
    Activity mActivity;
    /**
     * Image-to-view transform: fit scale and centering from onMeasure, then pans and zooms; only
     * positive scale and translation are ever applied to it.
     */
    Matrix mMatrix;
    /**
     * Inverse of mMatrix taken at a crop-edit touch-down, used to turn touch points into image
     * coordinates.
     */
    Matrix mInvertMatrix;
    /**
     * Scratch buffer for reading the nine matrix values in fixTrans.
     */
    float[] mM;
    int mViewWidth, mViewHeight;
    int mOldMeasuredWidth, mOldMeasuredHeight;
    float minScale = 1f;
    float maxScale = 3f;
    /**
     * Zoom factor on top of the fit scale, kept within minScale..maxScale; onMeasure refits only
     * while it is 1.
     */
    float mSaveScale = 1f;
    /**
     * On-screen size of the fitted image at zoom 1; multiplied by mSaveScale it gives the current
     * content size used for clamping.
     */
    protected float mOrigWidth;
    protected float mOrigHeight;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDoubleTapDetector;
    /**
     * Last pointer position, so each drag move pans only by the distance since the previous event.
     */
    PointF mLast = new PointF();
    /**
     * Touch-down position, used for click detection and as the fixed anchor of a crop edit.
     */
    PointF mStart = new PointF();
    /**
     * A touch that ends less than this many pixels from its start on both axes counts as a click.
     */
    static final int CLICK = 3;
    private int mIndex;
    /**
     * Handle size in dp.
     */
    private final int BM_SIZE = 24;

    public CropView(Context context) {
        super(context);
        mDrawFace = true;
        mOnlyCrop = true;
        bmTL = bmTR = bmBL = bmBR = null;
        rcTL = rcTR = rcBL = rcBR = null;
        editRect = null;
        construct(context);
    }

    // LayoutInflater
    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    public void setOnlyCrop(boolean bOnlyCrop) {
        mOnlyCrop = bOnlyCrop;
    }

    public void setActivity(Activity a) {
        mActivity = a;
    }

    /**
     * Setup shared by every constructor: matrix scale type so mMatrix alone positions the image, a
     * scale detector, and one touch listener that routes events.
     */
    private void construct(Context context) {
        super.setClickable(true);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        mMatrix = new Matrix();
        mInvertMatrix = new Matrix();
        mM = new float[9];
        setImageMatrix(mMatrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(

                new OnTouchListener() {
                    // return true to allow more than one move event

                    @Override
                    public boolean onTouch(View v, MotionEvent rawEvent) {

                        // handle our edit
                        if (processTouchEvent(rawEvent))
                            return true;

                        // A crop edit consumes its events before this point, so the scale detector
                        // and panning never see them. All other events reach the detector first,
                        // so onScaleBegin can switch state to STATE_ZOOM before the move case
                        // checks for STATE_DRAG.
                        mScaleDetector.onTouchEvent(rawEvent);
                        PointF curr = new PointF(rawEvent.getX(), rawEvent.getY());
                        switch (rawEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mLast.set(curr);
                                mStart.set(mLast);
                                // Every touch-down that the crop editor did not take starts a pan.
                                state = STATE_DRAG;
                                break;

                            case MotionEvent.ACTION_MOVE:
                                if (state == STATE_DRAG) {
                                    float deltaX = curr.x - mLast.x;
                                    float deltaY = curr.y - mLast.y;
                                    // Drag deltas are dropped on an axis where the zoomed image
                                    // fits inside the view; fixTrans then pulls the result back
                                    // into range.
                                    float fixTransX = getFixDragTrans(deltaX, mViewWidth, mOrigWidth * mSaveScale);
                                    float fixTransY = getFixDragTrans(deltaY, mViewHeight, mOrigHeight * mSaveScale);
                                    mMatrix.postTranslate(fixTransX, fixTransY);
                                    fixTrans();
                                    mLast.set(curr.x, curr.y);
                                }
                                break;

                            case MotionEvent.ACTION_UP:
                                state = STATE_NONE;
                                // Example: down at (100,100) and up at (102,101) give diffs 2 and
                                // 1, both below CLICK, so performClick fires; the int cast
                                // truncates, so 2.9 also counts.
                                int xDiff = (int) Math.abs(curr.x - mStart.x);
                                int yDiff = (int) Math.abs(curr.y - mStart.y);
                                if (xDiff < CLICK && yDiff < CLICK)
                                    performClick();
                                break;

                            case MotionEvent.ACTION_POINTER_UP:
                                state = STATE_NONE;
                                break;
                        }

                        // The matrix is set back on the view after every event so pans reach the
                        // drawn image.
                        setImageMatrix(mMatrix);
                        invalidate();
                        return true; // indicate event was handled
                    }
                });
    }

    /**
     * Reads the current translation and shifts it by the corrections from getFixTrans, so pans and
     * zooms cannot push the image past the limits that method sets.
     */
    void fixTrans() {
        mMatrix.getValues(mM);
        float transX = mM[Matrix.MTRANS_X];
        float transY = mM[Matrix.MTRANS_Y];
        float fixTransX = getFixTrans(transX, mViewWidth, mOrigWidth * mSaveScale);
        float fixTransY = getFixTrans(transY, mViewHeight, mOrigHeight * mSaveScale);
        if (fixTransX != 0 || fixTransY != 0)
            mMatrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Returns the shift that brings trans into the allowed range: content smaller than the view
     * must stay fully inside it, and larger content must cover it with no gap. Example: view 1000
     * and content 1500 give the range -500..0; trans 100 returns -100, trans -600 returns 100, and
     * a trans already in range returns 0.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    /**
     * Returns 0 when the content fits the view on this axis, so a small image cannot be slid
     * around; otherwise returns the delta unchanged.
     */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize)
            return 0;
        return delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes, not the measured dimensions, are taken as the view size.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //
        // Rescales image on rotation
        //
        if (mOldMeasuredWidth == mViewWidth && mOldMeasuredHeight == mViewHeight || mViewWidth == 0 || mViewHeight == 0)
            return;
        // Remembered so a later pass with an unchanged size skips the refit.
        mOldMeasuredHeight = mViewHeight;
        mOldMeasuredWidth = mViewWidth;
        // Refits only while not zoomed; a zoomed image keeps its matrix and is only clamped by
        // fixTrans.
        if (mSaveScale == 1) {
            Drawable mDrawable = getDrawable();
            if (mDrawable == null || mDrawable.getIntrinsicWidth() == 0 || mDrawable.getIntrinsicHeight() == 0)
                return;
            int bmWidth = mDrawable.getIntrinsicWidth();
            int bmHeight = mDrawable.getIntrinsicHeight();
            Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

            float scaleX = (float) (mViewWidth) / (float) bmWidth;
            float scaleY = (float) (mViewHeight) / (float) bmHeight;
            // Fit-center: the smaller ratio fits the whole bitmap. Example: view 1080x1920 and
            // bitmap 2000x1000 give ratios 0.54 and 1.92, so scale 0.54, a 1080x540 image, a
            // vertical margin of (1920-540)/2 = 690 and none horizontally; mOrigWidth becomes 1080
            // and mOrigHeight 540.
            float scale = Math.min(scaleX, scaleY);
            mMatrix.setScale(scale, scale);

            // Center the image
            float redundantYSpace = (float) mViewHeight - (scale * (float) bmHeight);
            float redundantXSpace = (float) mViewWidth - (scale * (float) bmWidth);
            redundantYSpace /= (float) 2;
            redundantXSpace /= (float) 2;

            mMatrix.postTranslate(redundantXSpace, redundantYSpace);

            mOrigWidth = mViewWidth - 2 * redundantXSpace;
            mOrigHeight = mViewHeight - 2 * redundantYSpace;
            setImageMatrix(mMatrix);
        }
        fixTrans();
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Points the view at image iIndex of the MorphDoc, taking its MorphImage for crop edits and
     * its bitmap for display. With no bitmap it shows the nomemoryforimage error through
     * mActivity, set by setActivity, and keeps the current bitmap.
     */
    public void setIndex(int iIndex) {
        mIndex = iIndex;

        mMi = MorphDoc.getInstance().getMorphImage(mIndex);
        Bitmap bm = MorphDoc.getInstance().getWholeBitmap(mIndex, getContext());
        if (bm == null) {
            Log.d("Diag", "BM == null ");
            Utils.showError(mActivity, R.string.nomemoryforimage);
            return;
        }
        // Forgets the measured size, so the measure pass that the new bitmap asks for fits it even
        // when the view was measured before, without a bitmap or with the same size.
        mOldMeasuredWidth = 0;
        setImageBitmap(bm);
    }

    @Override
    public void draw(Canvas canvas) {
        // Image first, then the overlay on top of it.
        super.draw(canvas);
        drawFace(canvas);
    }

    /**
     * Re-reads the MorphImage on each draw, so edits made through mMi show after the next
     * invalidate. Each feature is stored in image pixels and mapped through the image matrix into
     * view coordinates.
     */
    private void drawFace(Canvas canvas) {
        if (mDrawFace == false)
            return;

        MorphImage mi = MorphDoc.getInstance().getMorphImage(mIndex);
        if (mi == null)
            return;

        int color;
        if (mOnlyCrop)
            color = Color.BLUE;
        else
            color = Color.GREEN;
        // Stroke 2 px in crop mode, 10 px otherwise.
        int size = 2;
        if (!mOnlyCrop)
            size *= 5;

        Paint p = new Paint();
        p.setStrokeWidth(3);
        p.setStyle(Paint.Style.STROKE);

        mi.getError();
        float[] f;
        int i;

        // / Draw Face Rect

        Rect r = mi.getRealOval();
        f = new float[4];
        f[0] = r.left;
        f[1] = r.top;
        f[2] = r.right;
        f[3] = r.bottom;
        // mapPoints treats the four values as two points, top-left and bottom-right; with only
        // positive scale and translation in the matrix they keep that order for the RectF.
        getImageMatrix().mapPoints(f);
        p.setColor(color);
        p.setStrokeWidth(size);
        canvas.drawOval(new RectF(f[0], f[1], f[2], f[3]), p);

        // / Draw EYES
        r = mi.getRealLE();
        f = new float[4];
        f[0] = r.left;
        f[1] = r.top;
        f[2] = r.right;
        f[3] = r.bottom;
        getImageMatrix().mapPoints(f);
        p.setColor(color);
        p.setStrokeWidth(size);
        canvas.drawOval(new RectF(f[0], f[1], f[2], f[3]), p);

        r = mi.getRealRE();
        f = new float[4];
        f[0] = r.left;
        f[1] = r.top;
        f[2] = r.right;
        f[3] = r.bottom;
        getImageMatrix().mapPoints(f);
        p.setColor(color);
        p.setStrokeWidth(size);
        canvas.drawOval(new RectF(f[0], f[1], f[2], f[3]), p);

        // / Draw LIPS
        Point[] ptsL = mi.getRealLips();
        float lipsF[] = new float[6];
        // The three lip points are packed as x,y pairs for mapPoints; getRealLips must return at
        // least three.
        for (i = 0; i < 3; ++i) {
            lipsF[i * 2] = ptsL[i].x;
            lipsF[i * 2 + 1] = ptsL[i].y;
        }
        getImageMatrix().mapPoints(lipsF);
        p.setColor(color);
        p.setStrokeWidth(size);
        Path path = new Path();
        path.moveTo(lipsF[4], lipsF[5]);
        for (i = 0; i < 3; ++i)
            path.moveTo(lipsF[i * 2], lipsF[i * 2 + 1]);
        canvas.drawPath(path, p);
        // The triangle outline comes from these three lines.
        canvas.drawLine(lipsF[0], lipsF[1], lipsF[2], lipsF[3], p);
        canvas.drawLine(lipsF[2], lipsF[3], lipsF[4], lipsF[5], p);
        canvas.drawLine(lipsF[4], lipsF[5], lipsF[0], lipsF[1], p);

        // / Draw NOSE
        Point[] ptsN = mi.getRealNose();
        float noseF[] = new float[6];
        for (i = 0; i < 3; ++i) {
            noseF[i * 2] = ptsN[i].x;
            noseF[i * 2 + 1] = ptsN[i].y;
        }
        getImageMatrix().mapPoints(noseF);
        p.setColor(color);
        p.setStrokeWidth(size);
        path = new Path();
        path.moveTo(noseF[4], noseF[5]);
        for (i = 0; i < 3; ++i)
            path.moveTo(noseF[i * 2], noseF[i * 2 + 1]);
        canvas.drawPath(path, p);
        canvas.drawLine(noseF[0], noseF[1], noseF[2], noseF[3], p);
        canvas.drawLine(noseF[2], noseF[3], noseF[4], noseF[5], p);
        canvas.drawLine(noseF[4], noseF[5], noseF[0], noseF[1], p);

        // / Draw control box
        drawControl(canvas, mOnlyCrop ? mi.getImageRect() : mi.getRealOval());
    }

    /**
     * Draws the crop box in view coordinates and rebuilds editRect and the four handle rects from
     * it on every draw, so touch hit-testing always uses the positions last shown.
     */
    private void drawControl(Canvas canvas, Rect r) // world coords rect
    {
        if (mOnlyCrop == false)
            return;
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        float[] rc = new float[4];
        rc[0] = r.left;
        rc[1] = r.top;
        rc[2] = r.right;
        rc[3] = r.bottom;
        getImageMatrix().mapPoints(rc);
        p.setColor(Color.GREEN);
        p.setStrokeWidth(10);

        // draw crop marquee
        canvas.drawLine(rc[0], rc[1], rc[2], rc[1], p);
        canvas.drawLine(rc[2], rc[1], rc[2], rc[3], p);
        canvas.drawLine(rc[2], rc[3], rc[0], rc[3], p);
        canvas.drawLine(rc[0], rc[3], rc[0], rc[1], p);

        // draw corner bm and point

        // create corner bitmaps once for this view
        if (bmBR == null) {
            // One handle image is loaded and rotated by 180, 270 and 90 degrees about its center
            // for the other three corners; bmBR being non-null marks that this is done.
            bmBR = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.edit_resize);
            Matrix matrix = new Matrix();
            int wBm = bmBR.getWidth(), hBm = bmBR.getHeight();
            matrix.postRotate(180, wBm / 2, hBm / 2);
            bmTL = Bitmap.createBitmap(bmBR, 0, 0, wBm, hBm, matrix, false);
            matrix.reset();
            matrix.postRotate(270, wBm / 2, hBm / 2);
            bmTR = Bitmap.createBitmap(bmBR, 0, 0, wBm, hBm, matrix, false);
            matrix.reset();
            matrix.postRotate(90, wBm / 2, hBm / 2);
            bmBL = Bitmap.createBitmap(bmBR, 0, 0, wBm, hBm, matrix, false);
            // 24 dp to pixels, rounded to nearest; at density 2.75 this is 66.
            bmSize = (int) (BM_SIZE * getContext().getResources().getDisplayMetrics().density + 0.5f);
            editRect = new Rect((int) rc[0], (int) rc[1], (int) rc[2], (int) rc[3]);
        }
        editRect.set((int) rc[0], (int) rc[1], (int) rc[2], (int) rc[3]);

        // / Draw edit BM
        rcTL = new Rect((int) rc[0] - bmSize, (int) rc[1] - bmSize, (int) rc[0], (int) rc[1]); // bottom right of bm is left top of edit rect
        // Each handle sits just outside its corner and touches it, so no handle overlaps editRect.
        rcTR = new Rect((int) rc[2], (int) rc[1] - bmSize, (int) rc[2] + bmSize, (int) rc[1]);
        rcBL = new Rect((int) rc[0] - bmSize, (int) rc[3], (int) rc[0], (int) rc[3] + bmSize);
        rcBR = new Rect((int) rc[2], (int) rc[3], (int) rc[2] + bmSize, (int) rc[3] + bmSize);

        canvas.drawBitmap(bmTL, null, rcTL, null);
        canvas.drawBitmap(bmTR, null, rcTR, null);
        canvas.drawBitmap(bmBL, null, rcBL, null);
        canvas.drawBitmap(bmBR, null, rcBR, null);
    }

    /*
     * Dragging Edit Rect
     *  */
    private boolean processTouchEvent(MotionEvent rawEvent) {
        // Returns true when the event was used for editing, which keeps it from the pan and zoom
        // code.
        if (mOnlyCrop)
            return processTouchEventCropRect(rawEvent);
        return processTouchEventWholeImage(rawEvent);
    }

    /**
     * A touch-down on a handle or inside the box starts an edit, and later moves send the offset
     * since touch-down, in image pixels, to the MorphImage. Touch-up returns false, so the pan
     * listener still resets state to STATE_NONE.
     */
    private boolean processTouchEventCropRect(MotionEvent event) {
        boolean bRet = false;
        float[] rc;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Before the first draw placed the handles there is nothing to edit.
                if (rcTL == null)
                    state = STATE_NONE;
                else if (rcTL.contains((int) event.getX(), (int) event.getY()))
                    state = STATE_TL;
                else if (rcTR.contains((int) event.getX(), (int) event.getY()))
                    state = STATE_TR;
                else if (rcBL.contains((int) event.getX(), (int) event.getY()))
                    state = STATE_BL;
                else if (rcBR.contains((int) event.getX(), (int) event.getY()))
                    state = STATE_BR;
                else if (editRect.contains((int) event.getX(), (int) event.getY()))
                    state = STATE_MOVE;
                else
                    state = STATE_NONE;

                // A miss returns false, letting the touch-down start a pan instead.
                bRet = (state != STATE_NONE);
                if (bRet == false)
                    break;
                mMi.startEdit(MorphImageView.WHAT_EDIT.EDIT_MODE_NONE);
                // mStart becomes the fixed anchor and the inverse matrix is frozen here; consumed
                // moves never reach the pan code, so the matrix stays the same for the whole edit.
                mStart = new PointF(event.getX(), event.getY());
                mMatrix.invert(mInvertMatrix);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Pan and zoom states lie below STATE_TL, so their moves fall through to the pan
                // code.
                if (state < STATE_TL)
                    break; // not editing the crop rect
                bRet = true;
                rc = new float[4];
                rc[0] = mStart.x;
                rc[1] = mStart.y;
                rc[2] = event.getX();
                rc[3] = event.getY();
                // Maps the start and current points to image space; their difference is the total
                // offset since touch-down, not since the last move. Example: at a matrix scale of
                // 0.5, a 40 px finger move to the right gives an x offset of 80 image pixels, and
                // the translation cancels out.
                mInvertMatrix.mapPoints(rc);

                switch (state) {
                    case STATE_TL:
                        mMi.editRect(null, true, rc[2] - rc[0], rc[3] - rc[1], MorphImageView.WHAT_EDIT.EDIT_MODE_RECT_TL);
                        break;
                    case STATE_TR:
                        mMi.editRect(null, true, rc[2] - rc[0], rc[3] - rc[1], MorphImageView.WHAT_EDIT.EDIT_MODE_RECT_TR);
                        break;
                    case STATE_BL:
                        mMi.editRect(null, true, rc[2] - rc[0], rc[3] - rc[1], MorphImageView.WHAT_EDIT.EDIT_MODE_RECT_BL);
                        break;
                    case STATE_BR:
                        mMi.editRect(null, true, rc[2] - rc[0], rc[3] - rc[1], MorphImageView.WHAT_EDIT.EDIT_MODE_RECT_BR);
                        break;
                    case STATE_MOVE:
                        mMi.editRect(null, true, rc[2] - rc[0], rc[3] - rc[1], MorphImageView.WHAT_EDIT.EDIT_MODE_RECT_MOVE);
                        break;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        } // END switch
        return bRet;
    }

    /**
     * Returns false, so outside crop mode every touch goes to panning and zooming.
     */
    private boolean processTouchEventWholeImage(MotionEvent rawEvent) {
        boolean bRet = false;
        return bRet;
    }


    /**
     * Tracks the pinch: marks STATE_ZOOM so drag moves stop panning, and applies each step's
     * factor to mMatrix.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            state = STATE_ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            float origScale = mSaveScale;
            mSaveScale *= mScaleFactor;
            // Clamps the total zoom and shrinks the step so the matrix agrees. Example: mSaveScale
            // 2.8 with a factor of 1.2 gives 3.36, clamped to 3, so the step becomes 3/2.8, about
            // 1.071.
            if (mSaveScale > maxScale) {
                mSaveScale = maxScale;
                mScaleFactor = maxScale / origScale;
            } else if (mSaveScale < minScale) {
                mSaveScale = minScale;
                mScaleFactor = minScale / origScale;
            }

            // While the zoomed image fits the view on either axis it scales about the view center,
            // otherwise about the fingers' focus; fixTrans then clamps the pan.
            if (mOrigWidth * mSaveScale <= mViewWidth || mOrigHeight * mSaveScale <= mViewHeight)
                mMatrix.postScale(mScaleFactor, mScaleFactor, mViewWidth / 2, mViewHeight / 2);

            else
                mMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
            fixTrans();
            return true;
        }
    }

}
