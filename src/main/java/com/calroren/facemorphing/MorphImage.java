/*
 * Holds one source image's face geometry in that image's pixel coordinates: a crop rectangle, a
 * face oval, two eye boxes, and three-point nose and lips shapes. Either a detected face or a
 * synthesized default seeds it. The bitmap getters decode the image, crop it to mRect and draw it
 * centered at one of three output sizes. The landmark getters use the same scale and shift, so
 * overlays line up with the drawn pixels. Editing works in two steps: startEdit copies every shape
 * into the *Old fields, and later scale, move, rotate and editRect calls rebuild the shapes from
 * those copies. writeObject and readObject store the shapes as flagged float runs.
 */
package com.calroren.facemorphing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * All geometry below is kept in source-image pixels. Only the getters convert it to output-bitmap
 * coordinates.
 */
public class MorphImage implements Serializable {
	private static final long serialVersionUID = 0l;

	/**
	 * Crop region of the source image. getImageRect truncates it to ints, and every render and
	 * mapping method reads it through that call.
	 */
	RectF mRect = null;
	/**
	 * Face outline bounds. The constructor clips them to mRect, and correctFace slides the whole
	 * face so the oval stays inside mRect.
	 */
	RectF mOval = null;

	/**
	 * Square box around the left eye point, sized with the half-side lr from the constructor or
	 * setDefaulFace.
	 */
	RectF mLE = null;

	RectF mRE = null;

	/**
	 * Exactly three points. Every loop over this array and mLips assumes length 3.
	 */
	PointF[] mNose = null;

	PointF[] mLips = null;

	/**
	 * Snapshot written by startEdit. editRect resets mRect from it on every call, so each drag
	 * delta is measured from the gesture start, not from the previous call.
	 */
	RectF mRectOld = null;

	RectF mOvalOld = null;

	RectF mLEOld = null;

	RectF mREOld = null;

	PointF[] mNoseOld = null;

	PointF[] mLipsOld = null;

	/**
	 * Excluded from default serialization, but writeObject stores it explicitly as its string
	 * form.
	 */
	transient Uri mFile = null;

	/**
	 * Error value supplied by the detecting caller, or 15 for the synthesized default face.
	 * getError returns it.
	 */
	int mFaceDetectionError = 0;

	/**
	 * Builds the crop and landmarks from a detected face box. It grows the box, clamps it to the
	 * image, pads it to the output aspect, then slides it back inside the image.
	 */
	MorphImage(Context context, Uri uri, RectF faceInBitmap, PointF le,
			PointF re, PointF[] nose, PointF[] lips, int error) {
		mFile = uri;
		BitmapFactory.Options o = new BitmapFactory.Options();
		int width = 0;
		int height = 0;
		// If the bounds decode fails, width and height stay 0 and the right and bottom clamps
		// below are skipped.
		if (Utils.decodeBounds(uri, context, o)) {
			width = o.outWidth;
			height = o.outHeight;
		}

		mRect = new RectF(faceInBitmap);
		int dstW = MorphDoc.getInstance().getOutputWidth(context, true);
		int dstH = MorphDoc.getInstance().getOutputHeight(context, true);
		int dW = 0;
		int dH = 0;
		// A negative inset grows the box by a quarter of its size on each side. A 200x200 face
		// becomes 300x300.
		mRect.inset(-mRect.width() / 4, -mRect.height() / 4);
		if (mRect.left < 0) {
			mRect.left = 0;
		}
		if (width > 0) {
			if (mRect.right > width) {
				mRect.right = width;
			}
		}
		if (mRect.top < 0) {
			mRect.top = 0;
		}
		if (height > 0) {
			if (mRect.bottom > height) {
				mRect.bottom = height;
			}
		}

		// Crop-to-fill trims the dimension that is too long for the output aspect, giving a
		// negative dW or dH. Fit mode grows the short dimension instead. Example with a 300x300
		// rect and 400x600 output: fill gives newW 200 and dW -50, for 200x300. Fit gives newH 450
		// and dH 75, for 300x450.
		if (Prefs.getCropToFill(context)) {
			if (mRect.width() * dstH >= mRect.height() * dstW) {
				int newW = (int) (mRect.height() * dstW / dstH);
				dW = (int) ((newW - mRect.width()) / 2);
			} else {
				int newH = (int) (mRect.width() * dstH / dstW);
				dH = (int) ((newH - mRect.height()) / 2);
			}
		} else {
			if (mRect.width() * dstH <= mRect.height() * dstW) {
				int newW = (int) (mRect.height() * dstW / dstH);
				dW = (int) ((newW - mRect.width()) / 2);
			} else {
				int newH = (int) (mRect.width() * dstH / dstW);
				dH = (int) ((newH - mRect.height()) / 2);
			}
		}
		mRect.inset(-dW, -dH);

		// offset slides the rect without resizing it. Only one side per axis is corrected, so a
		// rect larger than the image still overhangs the other side.
		if (mRect.left < 0) {
			mRect.offset(-mRect.left, 0);
		} else {
			if (mRect.right > width) {
				mRect.offset(width - mRect.right, 0);
			}
		}
		if (mRect.top < 0) {
			mRect.offset(0, -mRect.top);
		} else {
			if (mRect.bottom > height) {
				mRect.offset(0, height - mRect.bottom);
			}
		}

		// The oval starts as the raw detected box, before the quarter growth, clipped to the final
		// crop.
		mOval = new RectF(faceInBitmap);
		if (mOval.top < mRect.top) {
			mOval.top = mRect.top;
		}
		if (mOval.bottom > mRect.bottom) {
			mOval.bottom = mRect.bottom;
		}
		if (mOval.left < mRect.left) {
			mOval.left = mRect.left;
		}
		if (mOval.right > mRect.right) {
			mOval.right = mRect.right;
		}

		// Eye box half-size is 1/32 of the face width, with a minimum of 1 pixel. A 320-wide face
		// gives lr 10 and 20x20 boxes.
		float lr = Math.max(faceInBitmap.width() / 32, 1.0f);
		mLE = new RectF(le.x - lr, le.y - lr, le.x + lr, le.y + lr);
		mRE = new RectF(re.x - lr, re.y - lr, re.x + lr, re.y + lr);

		// The points are copied so later edits never modify the caller's arrays. Only the first
		// three entries of nose and lips are read.
		mNose = new PointF[3];
		for (int i = 0; i < 3; i++) {
			mNose[i] = new PointF(nose[i].x, nose[i].y);
		}
		mLips = new PointF[3];
		for (int i = 0; i < 3; i++) {
			mLips[i] = new PointF(lips[i].x, lips[i].y);
		}

		mFaceDetectionError = error;
	}

	/**
	 * Uses the synthesized default face for an image of the given size instead of detection
	 * results.
	 */
	public MorphImage(Uri uri, int w, int h) {
		mFile = uri;
		setDefaulFace(w, h);
	}

	/**
	 * Places every landmark proportionally inside a centered oval, and the crop covers the whole
	 * image.
	 */
	private void setDefaulFace(int width, int height) {
		mRect = new RectF(0, 0, width, height);

		// For an 600x800 image: ovalHR is 200 and ovalHW is 150, so the oval is
		// (150,200)-(450,600).
		float ovalHR = height / 4.0f;
		float ovalHW = 3 * ovalHR / 4;
		mOval = new RectF(width / 2 - ovalHW, height / 2 - ovalHR, width / 2
				+ ovalHW, height / 2 + ovalHR);

		PointF le = new PointF();
		PointF re = new PointF();

		// Eyes sit on the oval's vertical center, a quarter of the oval width either side of it.
		// In the example, le.x is 375 and re.x is 225.
		le.y = re.y = (mOval.top + mOval.bottom) / 2;
		le.x = (mOval.left + mOval.right) / 2 + (mOval.width() / 4);
		re.x = (mOval.left + mOval.right) / 2 - (mOval.width() / 4);

		PointF[] nose = new PointF[3];
		nose[0] = new PointF((le.x + re.x) / 2, (le.y + re.y) / 2);
		// noseF is (225-375)/4 = -37.5, and noseBase sits oval height/6 (about 66.7) below
		// nose[0]. Because noseBase.x equals nose[0].x, ratio is 0, so nose[1] and nose[2] lie
		// level at x 337.5 and 262.5.
		float noseF = (re.x - le.x) / 4;
		PointF noseBase = new PointF(nose[0].x, nose[0].y + mOval.height() / 6);
		float ratio = (noseBase.x - nose[0].x) * noseF
				/ (noseBase.y - nose[0].y);
		nose[1] = new PointF(noseBase.x - noseF, noseBase.y + ratio);
		nose[2] = new PointF(noseBase.x + noseF, noseBase.y - ratio);
		// The lip corners take the eye x values, halfway between the nose base and the oval
		// bottom, at about 533.3. The center point drops a further oval height/24, to about 550.
		PointF lips0 = new PointF(le.x, (noseBase.y + mOval.bottom) / 2);
		PointF lips1 = new PointF(re.x, (noseBase.y + mOval.bottom) / 2);
		float lipsF = mOval.height() / 24;
		PointF lips2 = new PointF((lips0.x + lips1.x) / 2,
				(lips0.y + lips1.y) / 2 + lipsF);

		// Order is center point first, then the two corners.
		PointF[] lips = new PointF[3];
		lips[0] = new PointF(lips2.x, lips2.y);
		lips[1] = new PointF(lips0.x, lips0.y);
		lips[2] = new PointF(lips1.x, lips1.y);

		// The eye half-size comes from the oval width, not the image width: 300/32 = 9.375 in the
		// example.
		float lr = Math.max(mOval.width() / 32, 1.0f);
		mLE = new RectF(le.x - lr, le.y - lr, le.x + lr, le.y + lr);
		mRE = new RectF(re.x - lr, re.y - lr, re.x + lr, re.y + lr);

		mNose = new PointF[3];
		for (int i = 0; i < 3; i++) {
			mNose[i] = new PointF(nose[i].x, nose[i].y);
		}
		mLips = new PointF[3];
		for (int i = 0; i < 3; i++) {
			mLips[i] = new PointF(lips[i].x, lips[i].y);
		}
		mFaceDetectionError = 15;
	}

	public Bitmap getWholeBitmap(Context context) {
		return Utils.decodeUri(mFile, context);
	}

	/**
	 * Renders a crop that blends between the whole image (level 0) and mRect (level 1),
	 * letterboxed on black at the output size.
	 */
	public Bitmap getInitialBitmap(Context context, float level, boolean save) {
		Rect srcRect = getImageRect();
		Rect correctCropRect = new Rect(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
		Bitmap srcBitmap = Utils.decodeUri(mFile, context);
		if (srcBitmap == null)
			return null;

		int dstW = MorphDoc.getInstance().getOutputWidth(context, save);
		int dstH = MorphDoc.getInstance().getOutputHeight(context, save);
		int sw = srcBitmap.getWidth();
		int sh = srcBitmap.getHeight();
		int dstWNew;
		int dstHNew;

		// dstRect is the smallest output-aspect rect that holds the whole image, centered on it,
		// so it can extend past the image edges. For a 1000x500 image and 400x600 output: 1000*600
		// > 500*400, so it is 1000x1500 with top -500.
		if (sw * dstH > sh * dstW) { //wider
			dstWNew = sw;
			dstHNew = sw * dstH / dstW;
		} else {
			dstHNew = sh;
			dstWNew = sh * dstW / dstH;
		}

		int newLeft = (sw - dstWNew) / 2;
		int newTop = (sh - dstHNew) / 2;
		Rect dstRect = new Rect(newLeft, newTop, newLeft + dstWNew, newTop + dstHNew);
		
		// Linear interpolation of each edge. Level 0.5 lands halfway between the two rects, and
		// the result is truncated to int.
		correctCropRect.left = (int) (dstRect.left * (1 - level) + srcRect.left * level);
		correctCropRect.top = (int) (dstRect.top * (1 - level) + srcRect.top * level);
		correctCropRect.right = (int) (dstRect.right * (1 - level) + srcRect.right * level);
		correctCropRect.bottom = (int) (dstRect.bottom * (1 - level) + srcRect.bottom * level);
		
		// The min ratio fits the whole blended crop inside the output, and the leftover space is
		// split evenly as black bars.
		float ratio = Math.min(dstW / (float) correctCropRect.width(), dstH
				/ (float) correctCropRect.height());
		Bitmap rb = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		int drawsW = (int) (correctCropRect.width() * ratio);
		int drawsH = (int) (correctCropRect.height() * ratio);
		int left = (dstW - drawsW) / 2;
		int top = (dstH - drawsH) / 2;
		Rect dstRe = new Rect(left, top, left + drawsW, top + drawsH);
		Canvas c = new Canvas(rb);
		c.drawColor(Color.BLACK);
		if (srcBitmap != null) {
			c.drawBitmap(srcBitmap, correctCropRect, dstRe, paint);
		}
		return rb;
	}

	/**
	 * Renders mRect at output size. It shares getScale and getShift with getOval, getLE and the
	 * other landmark getters, so overlays match the pixels.
	 */
	public Bitmap getBitmap(Context context, boolean save) {
		Rect correctCropRect = getImageRect();
		float ratio = getScale(context, save);
		Bitmap rb = Bitmap.createBitmap(
				MorphDoc.getInstance().getOutputWidth(context, save),
				MorphDoc.getInstance().getOutputHeight(context, save),
				Bitmap.Config.ARGB_8888);
		Bitmap srcBitmap = Utils.decodeUri(mFile, context);
		if (srcBitmap == null)
			return null;

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		int drawsW = (int) (correctCropRect.width() * ratio);
		int drawsH = (int) (correctCropRect.height() * ratio);
		Point shift = getShift(context, save);
		Rect dstRe = new Rect(shift.x, shift.y, shift.x + drawsW, shift.y
				+ drawsH);
		Canvas c = new Canvas(rb);
		c.drawColor(Color.BLACK);
		if (srcBitmap != null) {
			c.drawBitmap(srcBitmap, correctCropRect, dstRe, paint);
		}
		return rb;
	}

	/**
	 * Same as getBitmap at the small output size, using the small scale and shift.
	 */
	public Bitmap getSmallBitmap(Context context) {
		Rect correctCropRect = getImageRect();
		float ratio = getSmallScale();
		Bitmap rb = Bitmap.createBitmap(
				MorphDoc.getInstance().getOutputWidthSmall(),
				MorphDoc.getInstance().getOutputHeightSmall(),
				Bitmap.Config.ARGB_8888);
		Bitmap srcBitmap = Utils.decodeUri(mFile, context);
		if (srcBitmap == null)
			return null;

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		int drawsW = (int) (correctCropRect.width() * ratio);
		int drawsH = (int) (correctCropRect.height() * ratio);
		Point shift = getSmallShift();
		Rect dstRe = new Rect(shift.x, shift.y, shift.x + drawsW, shift.y
				+ drawsH);
		Canvas c = new Canvas(rb);
		c.drawColor(Color.BLACK);
		if (srcBitmap != null) {
			c.drawBitmap(srcBitmap, correctCropRect, dstRe, paint);
		}
		return rb;
	}

	/**
	 * Same pipeline at the smallest output size, but on a white background instead of black.
	 */
	public Bitmap getSmallestBitmap(Context context) {
		Rect correctCropRect = getImageRect();
		float ratio = getSmallestScale();
		Bitmap rb = Bitmap.createBitmap(
				MorphDoc.getInstance().getOutputWidthSmallest(),
				MorphDoc.getInstance().getOutputHeightSmallest(),
				Bitmap.Config.ARGB_8888);
		Bitmap srcBitmap = Utils.decodeUri(mFile, context);
		if (srcBitmap == null)
			return null;

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		int drawsW = (int) (correctCropRect.width() * ratio);
		int drawsH = (int) (correctCropRect.height() * ratio);
		Point shift = getSmallestShift();
		Rect dstRe = new Rect(shift.x, shift.y, shift.x + drawsW, shift.y
				+ drawsH);
		Canvas c = new Canvas(rb);
		c.drawColor(Color.WHITE);
		if (srcBitmap != null) {
			c.drawBitmap(srcBitmap, correctCropRect, dstRe, paint);
		}
		return rb;
	}

	/**
	 * Centers the scaled crop. For a 300x300 crop and 400x600 output, ratio is min(1.333, 2), the
	 * drawn size is 400x400 and the shift is (0,100).
	 */
	private Point getShift(Context context, boolean save) {
		Rect correctCropRect = getImageRect();
		float ratio = getScale(context, save);
		int dstW = MorphDoc.getInstance().getOutputWidth(context, save);
		int dstH = MorphDoc.getInstance().getOutputHeight(context, save);
		int drawsW = (int) (correctCropRect.width() * ratio);
		int drawsH = (int) (correctCropRect.height() * ratio);
		int left = (dstW - drawsW) / 2;
		int top = (dstH - drawsH) / 2;
		return new Point(left, top);
	}

	private Point getSmallShift() {
		Rect correctCropRect = getImageRect();
		float ratio = getSmallScale();
		int dstW = MorphDoc.getInstance().getOutputWidthSmall();
		int dstH = MorphDoc.getInstance().getOutputHeightSmall();
		int drawsW = (int) (correctCropRect.width() * ratio);
		int drawsH = (int) (correctCropRect.height() * ratio);
		int left = (dstW - drawsW) / 2;
		int top = (dstH - drawsH) / 2;
		return new Point(left, top);
	}

	private Point getSmallestShift() {
		Rect correctCropRect = getImageRect();
		float ratio = getSmallestScale();
		int dstW = MorphDoc.getInstance().getOutputWidthSmallest();
		int dstH = MorphDoc.getInstance().getOutputHeightSmallest();
		int drawsW = (int) (correctCropRect.width() * ratio);
		int drawsH = (int) (correctCropRect.height() * ratio);
		int left = (dstW - drawsW) / 2;
		int top = (dstH - drawsH) / 2;
		return new Point(left, top);
	}

	/**
	 * Casting truncates toward zero, so a left edge of 99.7 becomes 99. All scale and shift math
	 * uses this int rect, not the float mRect.
	 */
	public Rect getImageRect() {
		return new Rect((int) mRect.left, (int) mRect.top, (int) mRect.right,
				(int) mRect.bottom);
	}

	/**
	 * Taking the min keeps the whole crop inside the output; the other axis gets bars.
	 */
	private float getScale(Context context, boolean save) {
		Rect correctCropRect = getImageRect();
		int dstW = MorphDoc.getInstance().getOutputWidth(context, save);
		int dstH = MorphDoc.getInstance().getOutputHeight(context, save);
		return Math.min(dstW / (float) correctCropRect.width(), dstH
				/ (float) correctCropRect.height());
	}

	private float getSmallScale() {
		Rect correctCropRect = getImageRect();
		int dstW = MorphDoc.getInstance().getOutputWidthSmall();
		int dstH = MorphDoc.getInstance().getOutputHeightSmall();
		return Math.min(dstW / (float) correctCropRect.width(), dstH
				/ (float) correctCropRect.height());
	}

	private float getSmallestScale() {
		Rect correctCropRect = getImageRect();
		int dstW = MorphDoc.getInstance().getOutputWidthSmallest();
		int dstH = MorphDoc.getInstance().getOutputHeightSmallest();
		return Math.min(dstW / (float) correctCropRect.width(), dstH
				/ (float) correctCropRect.height());
	}

	/**
	 * Maps each edge as (source - crop origin) * ratio, truncated, then adds the centering shift.
	 * With oval.left 150, crop left 100, ratio 1.333 and shift 0, the result is 66.
	 */
	public Rect getOval(Context context, boolean save) {
		Point shift = getShift(context, save);
		Rect correctCropRect = getImageRect();
		float ratio = getScale(context, save);
		return new Rect((int) ((mOval.left - correctCropRect.left) * ratio)
				+ shift.x, (int) ((mOval.top - correctCropRect.top) * ratio)
				+ shift.y, (int) ((mOval.right - correctCropRect.left) * ratio)
				+ shift.x,
				(int) ((mOval.bottom - correctCropRect.top) * ratio) + shift.y);
	}

	public Rect getLE(Context context, boolean save) {
		Point shift = getShift(context, save);
		Rect correctCropRect = getImageRect();
		float ratio = getScale(context, save);
		return new Rect((int) ((mLE.left - correctCropRect.left) * ratio)
				+ shift.x, (int) ((mLE.top - correctCropRect.top) * ratio)
				+ shift.y, (int) ((mLE.right - correctCropRect.left) * ratio)
				+ shift.x, (int) ((mLE.bottom - correctCropRect.top) * ratio)
				+ shift.y);
	}

	public Rect getRE(Context context, boolean save) {
		Point shift = getShift(context, save);
		Rect correctCropRect = getImageRect();
		float ratio = getScale(context, save);
		return new Rect((int) ((mRE.left - correctCropRect.left) * ratio)
				+ shift.x, (int) ((mRE.top - correctCropRect.top) * ratio)
				+ shift.y, (int) ((mRE.right - correctCropRect.left) * ratio)
				+ shift.x, (int) ((mRE.bottom - correctCropRect.top) * ratio)
				+ shift.y);
	}

	/**
	 * Applies the same mapping as getOval to each of the three points independently.
	 */
	public Point[] getNose(Context context, boolean save) {
		Point shift = getShift(context, save);
		Rect correctCropRect = getImageRect();
		float ratio = getScale(context, save);
		Point[] result = new Point[3];
		for (int i = 0; i < 3; i++) {
			result[i] = new Point((int) ((mNose[i].x - correctCropRect.left)
					* ratio)
					+ shift.x, (int) ((mNose[i].y - correctCropRect.top)
					* ratio)
					+ shift.y);
		}
		return result;
	}

	public Point[] getLips(Context context, boolean save) {
		Point shift = getShift(context, save);
		Rect correctCropRect = getImageRect();
		float ratio = getScale(context, save);
		Point[] result = new Point[3];
		for (int i = 0; i < 3; i++) {
			result[i] = new Point((int) ((mLips[i].x - correctCropRect.left)
					* ratio)
					+ shift.x, (int) ((mLips[i].y - correctCropRect.top)
					* ratio)
					+ shift.y);
		}
		return result;
	}

	/**
	 * Small-size counterpart of getOval. It must use the small scale and shift so it matches
	 * getSmallBitmap.
	 */
	public Rect getSmallOval() {
		Point shift = getSmallShift();
		Rect correctCropRect = getImageRect();
		float ratio = getSmallScale();
		return new Rect((int) ((mOval.left - correctCropRect.left) * ratio)
				+ shift.x, (int) ((mOval.top - correctCropRect.top) * ratio)
				+ shift.y, (int) ((mOval.right - correctCropRect.left) * ratio)
				+ shift.x,
				(int) ((mOval.bottom - correctCropRect.top) * ratio) + shift.y);
	}

	public Rect getSmallLE() {
		Point shift = getSmallShift();
		Rect correctCropRect = getImageRect();
		float ratio = getSmallScale();
		return new Rect((int) ((mLE.left - correctCropRect.left) * ratio)
				+ shift.x, (int) ((mLE.top - correctCropRect.top) * ratio)
				+ shift.y, (int) ((mLE.right - correctCropRect.left) * ratio)
				+ shift.x, (int) ((mLE.bottom - correctCropRect.top) * ratio)
				+ shift.y);
	}

	public Rect getSmallRE() {
		Point shift = getSmallShift();
		Rect correctCropRect = getImageRect();
		float ratio = getSmallScale();
		return new Rect((int) ((mRE.left - correctCropRect.left) * ratio)
				+ shift.x, (int) ((mRE.top - correctCropRect.top) * ratio)
				+ shift.y, (int) ((mRE.right - correctCropRect.left) * ratio)
				+ shift.x, (int) ((mRE.bottom - correctCropRect.top) * ratio)
				+ shift.y);
	}

	public Point[] getSmallNose() {
		Point shift = getSmallShift();
		Rect correctCropRect = getImageRect();
		float ratio = getSmallScale();
		Point[] result = new Point[3];
		for (int i = 0; i < 3; i++) {
			result[i] = new Point((int) ((mNose[i].x - correctCropRect.left)
					* ratio)
					+ shift.x, (int) ((mNose[i].y - correctCropRect.top)
					* ratio)
					+ shift.y);
		}
		return result;
	}

	public Point[] getSmallLips() {
		Point shift = getSmallShift();
		Rect correctCropRect = getImageRect();
		float ratio = getSmallScale();
		Point[] result = new Point[3];
		for (int i = 0; i < 3; i++) {
			result[i] = new Point((int) ((mLips[i].x - correctCropRect.left)
					* ratio)
					+ shift.x, (int) ((mLips[i].y - correctCropRect.top)
					* ratio)
					+ shift.y);
		}
		return result;
	}

	/**
	 * Returns the detection error value, which is 15 for a synthesized face.
	 */
	public int getError() {
		return mFaceDetectionError;
	}

	/**
	 * Stream layout: for the file, rect, oval, both eye boxes, nose and lips in that order, a
	 * presence flag followed by a UTF string, four floats or six floats. readObject must consume
	 * them in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		if (mFile != null) {
			out.writeBoolean(true);
			out.writeUTF(mFile.toString());
		} else {
			out.writeBoolean(false);
		}
		if (mRect != null) {
			out.writeBoolean(true);
			out.writeFloat(mRect.left);
			out.writeFloat(mRect.top);
			out.writeFloat(mRect.right);
			out.writeFloat(mRect.bottom);
		} else {
			out.writeBoolean(false);
		}
		if (mOval != null) {
			out.writeBoolean(true);
			out.writeFloat(mOval.left);
			out.writeFloat(mOval.top);
			out.writeFloat(mOval.right);
			out.writeFloat(mOval.bottom);
		} else {
			out.writeBoolean(false);
		}
		if (mLE != null) {
			out.writeBoolean(true);
			out.writeFloat(mLE.left);
			out.writeFloat(mLE.top);
			out.writeFloat(mLE.right);
			out.writeFloat(mLE.bottom);
		} else {
			out.writeBoolean(false);
		}
		if (mRE != null) {
			out.writeBoolean(true);
			out.writeFloat(mRE.left);
			out.writeFloat(mRE.top);
			out.writeFloat(mRE.right);
			out.writeFloat(mRE.bottom);
		} else {
			out.writeBoolean(false);
		}
		if (mNose != null) {
			out.writeBoolean(true);
			for (int i = 0; i < 3; i++) {
				out.writeFloat(mNose[i].x);
				out.writeFloat(mNose[i].y);
			}
		} else {
			out.writeBoolean(false);
		}
		if (mLips != null) {
			out.writeBoolean(true);
			for (int i = 0; i < 3; i++) {
				out.writeFloat(mLips[i].x);
				out.writeFloat(mLips[i].y);
			}
		} else {
			out.writeBoolean(false);
		}
	}

	/**
	 * Reads the layout written by writeObject. No constructor of this class runs during
	 * deserialization, so any field not in the stream, such as the Old snapshots and
	 * mFaceDetectionError, stays null or 0.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		boolean flag = in.readBoolean();
		if (flag) {
			mFile = Uri.parse(in.readUTF());
		}
		flag = in.readBoolean();
		if (flag) {
			mRect = new RectF(in.readFloat(), in.readFloat(), in.readFloat(),
					in.readFloat());
		}
		flag = in.readBoolean();
		if (flag) {
			mOval = new RectF(in.readFloat(), in.readFloat(), in.readFloat(),
					in.readFloat());
		}

		flag = in.readBoolean();
		if (flag) {
			mLE = new RectF(in.readFloat(), in.readFloat(), in.readFloat(),
					in.readFloat());
		}

		flag = in.readBoolean();
		if (flag) {
			mRE = new RectF(in.readFloat(), in.readFloat(), in.readFloat(),
					in.readFloat());
		}

		flag = in.readBoolean();
		if (flag) {
			mNose = new PointF[3];
			for (int i = 0; i < 3; i++) {
				mNose[i] = new PointF(in.readFloat(), in.readFloat());
			}
		}
		flag = in.readBoolean();
		if (flag) {
			mLips = new PointF[3];
			for (int i = 0; i < 3; i++) {
				mLips[i] = new PointF(in.readFloat(), in.readFloat());
			}
		}
	}

	/**
	 * Deep-copies every shape into its Old field. It needs all shapes non-null, and it must run
	 * before scale, move, rotate or editRect, which read these copies.
	 */
	public void startEdit(MorphImageView.WHAT_EDIT whatEdit) {
		mRectOld = new RectF(mRect);

		mOvalOld = new RectF(mOval);

		mLEOld = new RectF(mLE);

		mREOld = new RectF(mRE);

		mNoseOld = new PointF[3];
		mLipsOld = new PointF[3];
		for (int i = 0; i < 3; i++) {
			mNoseOld[i] = new PointF(mNose[i].x, mNose[i].y);
			mLipsOld[i] = new PointF(mLips[i].x, mLips[i].y);
		}
	}

	/**
	 * Each call replaces the chosen shape with its snapshot scaled by sx and sy, so factors are
	 * cumulative from startEdit. Modes not listed, such as the rect handles, change nothing.
	 */
	public void scale(float sx, float sy, MorphImageView.WHAT_EDIT whatEdit) {
		switch (whatEdit) {
		case EDIT_MODE_WHOLE_FACE:
			scaleWhole(sx, sy);
			break;
		case EDIT_MODE_OVAL:
			scaleOval(sx, sy);
			break;
		case EDIT_MODE_LE:
			scaleLE(sx, sy);
			break;
		case EDIT_MODE_RE:
			scaleRE(sx, sy);
			break;
		case EDIT_MODE_NOSE:
			scaleNose(sx, sy);
			break;
		case EDIT_MODE_LIPS:
			scaleLips(sx, sy);
			break;
		default:
			break;
		}
	}

	/**
	 * Scales about the rect's own center. For example, (0,0,10,10) with sx 2 becomes (-5,0,15,10)
	 * when sy is 1.
	 */
	private RectF scaleRect(RectF rect, float sx, float sy) {
		float pvx = rect.centerX();
		float pvy = rect.centerY();
		Matrix m = new Matrix();
		m.postScale(sx, sy, pvx, pvy);
		RectF r = new RectF();
		m.mapRect(r, rect);
		return r;
	}
	
	private RectF scaleRect(RectF rect, float sx, float sy, float pvx, float pvy) {
		Matrix m = new Matrix();
		m.postScale(sx, sy, pvx, pvy);
		RectF r = new RectF();
		m.mapRect(r, rect);
		return r;
	}

	/**
	 * The pivot is the centroid, the mean of the three points, so the triangle grows or shrinks in
	 * place.
	 */
	private PointF[] scaleTriang(PointF[] p, float sx, float sy) {
		float pvx = 0;
		float pvy = 0;
		float[] pts = new float[6];
		for (int i = 0; i < 3; i++) {
			pvx += p[i].x;
			pvy += p[i].y;
			pts[2 * i] = p[i].x;
			pts[2 * i + 1] = p[i].y;
		}
		pvx /= 3;
		pvy /= 3;
		Matrix m = new Matrix();
		m.postScale(sx, sy, pvx, pvy);
		PointF[] result = new PointF[3];
		float[] newPts = new float[6];
		m.mapPoints(newPts, pts);
		for (int i = 0; i < 3; i++) {
			result[i] = new PointF(newPts[2 * i], newPts[2 * i + 1]);
		}
		return result;
	}
	
	private PointF[] scaleTriang(PointF[] p, float sx, float sy, float pvx, float pvy) {
		float[] pts = new float[6];
		for (int i = 0; i < 3; i++) {
			pts[2 * i] = p[i].x;
			pts[2 * i + 1] = p[i].y;
		}
		Matrix m = new Matrix();
		m.postScale(sx, sy, pvx, pvy);
		PointF[] result = new PointF[3];
		float[] newPts = new float[6];
		m.mapPoints(newPts, pts);
		for (int i = 0; i < 3; i++) {
			result[i] = new PointF(newPts[2 * i], newPts[2 * i + 1]);
		}
		return result;
	}
	
	/**
	 * Every part scales about the snapshot oval's center, so the features keep their layout
	 * relative to the face. mRect is not touched.
	 */
	private void scaleWhole(float sx, float sy) {
		float pvx = mOvalOld.centerX();
		float pvy = mOvalOld.centerY();

		mOval = scaleRect(mOvalOld, sx, sy, pvx, pvy);
		mLE = scaleRect(mLEOld, sx, sy, pvx, pvy);
		mRE = scaleRect(mREOld, sx, sy, pvx, pvy);
		mNose = scaleTriang(mNoseOld, sx, sy, pvx, pvy);
		mLips = scaleTriang(mLipsOld, sx, sy, pvx, pvy);
	}

	private void scaleOval(float sx, float sy) {
		mOval = scaleRect(mOvalOld, sx, sy);
	}

	private void scaleLE(float sx, float sy) {
		mLE = scaleRect(mLEOld, sx, sy);
	}

	private void scaleRE(float sx, float sy) {
		mRE = scaleRect(mREOld, sx, sy);
	}

	private void scaleNose(float sx, float sy) {
		mNose = scaleTriang(mNoseOld, sx, sy);
	}

	private void scaleLips(float sx, float sy) {
		mLips = scaleTriang(mLipsOld, sx, sy);
	}

	/**
	 * Converts a screen-space delta into source pixels by dividing by the output scale. With ratio
	 * 1.333, a drag of 40 moves 30 source pixels.
	 */
	public void move(float dx, float dy, MorphImageView.WHAT_EDIT whatEdit) {
		dx /= getScale(null, true);
		dy /= getScale(null, true);

		switch (whatEdit) {
		case EDIT_MODE_WHOLE_FACE:
			moveWhole(dx, dy);
			break;
		case EDIT_MODE_OVAL:
			moveOval(dx, dy);
			break;
		case EDIT_MODE_LE:
			moveLE(dx, dy);
			break;
		case EDIT_MODE_RE:
			moveRE(dx, dy);
			break;
		case EDIT_MODE_NOSE:
			moveNose(dx, dy);
			break;
		case EDIT_MODE_LIPS:
			moveLips(dx, dy);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves every face part by the same delta from its snapshot. mRect is not moved.
	 */
	private void moveWhole(float dx, float dy) {
		moveOval(dx, dy);
		moveLE(dx, dy);
		moveRE(dx, dy);
		moveNose(dx, dy);
		moveLips(dx, dy);
	}

	/**
	 * Sets the edges from the snapshot plus the delta rather than adding to the current value, so
	 * repeated calls during one gesture do not accumulate.
	 */
	private void moveOval(float dx, float dy) {
		mOval.left = mOvalOld.left + dx;
		mOval.right = mOvalOld.right + dx;
		mOval.top = mOvalOld.top + dy;
		mOval.bottom = mOvalOld.bottom + dy;
	}

	private void moveLE(float dx, float dy) {
		mLE.left = mLEOld.left + dx;
		mLE.right = mLEOld.right + dx;
		mLE.top = mLEOld.top + dy;
		mLE.bottom = mLEOld.bottom + dy;
	}

	private void moveRE(float dx, float dy) {
		mRE.left = mREOld.left + dx;
		mRE.right = mREOld.right + dx;
		mRE.top = mREOld.top + dy;
		mRE.bottom = mREOld.bottom + dy;
	}

	/**
	 * Writes into the existing mNose points, which are distinct objects from mNoseOld because
	 * startEdit or scaleTriang created them.
	 */
	private void moveNose(float dx, float dy) {
		for (int i = 0; i < 3; i++) {
			mNose[i].x = mNoseOld[i].x + dx;
			mNose[i].y = mNoseOld[i].y + dy;
		}
	}

	private void moveLips(float dx, float dy) {
		for (int i = 0; i < 3; i++) {
			mLips[i].x = mLipsOld[i].x + dx;
			mLips[i].y = mLipsOld[i].y + dy;
		}
	}

	/**
	 * Returns source-pixel coordinates truncated to ints, with no output mapping, unlike getOval.
	 */
	public Rect getRealOval() {
		return new Rect((int) mOval.left, (int) (mOval.top),
				(int) mOval.right, (int) mOval.bottom);
	}

	public Rect getRealLE() {
		return new Rect((int) mLE.left, (int) (mLE.top),
				(int) mLE.right, (int) mLE.bottom);
	}

	public Rect getRealRE() {
		return new Rect((int) mRE.left, (int) (mRE.top),
				(int) mRE.right, (int) mRE.bottom);
	}

	public Point[] getRealNose() {
		Point[] result = new Point[3];
		for (int i = 0; i < 3; i++) {
			result[i] = new Point((int) mNose[i].x, (int) mNose[i].y);
		}
		return result;
	}

	public Point[] getRealLips() {
		Point[] result = new Point[3];
		for (int i = 0; i < 3; i++) {
			result[i] = new Point((int) mLips[i].x, (int) mLips[i].y);
		}
		return result;
	}

	/**
	 * Resizes or moves the crop from its snapshot using a corner handle. It enforces a 24-pixel
	 * minimum and the output aspect, then keeps the face inside the crop.
	 */
	public void editRect(Context context, boolean save, float dx, float dy, MorphImageView.WHAT_EDIT edit) {
		float minSize = 24;
		mRect.set(mRectOld);
		float curWidth = mRect.width();
		float curHeight = mRect.height();
		// The TL and BL handles drag the left edge, so a positive dx shrinks the width. TL and TR
		// drag the top edge, so a positive dy shrinks the height.
		float newWidth = (edit == MorphImageView.WHAT_EDIT.EDIT_MODE_RECT_TL || edit == MorphImageView.WHAT_EDIT.EDIT_MODE_RECT_BL) ? (curWidth - dx)
				: (curWidth + dx);
		float newHeight = (edit == MorphImageView.WHAT_EDIT.EDIT_MODE_RECT_TL || edit == MorphImageView.WHAT_EDIT.EDIT_MODE_RECT_TR) ? (curHeight - dy)
				: (curHeight + dy);
		if (newWidth < minSize) {
			newWidth = minSize;
		}
		if (newHeight < minSize) {
			newHeight = minSize;
		}

		float dstW = MorphDoc.getInstance().getOutputWidth(context, save);
		float dstH = MorphDoc.getInstance().getOutputHeight(context, save);
		// Aspect lock grows the dimension that is too short. With a 400x600 output and a 300x300
		// request, 300*600 > 300*400, so newHeight becomes 450.
		if (newWidth * dstH > newHeight * dstW) {
			newHeight = newWidth * dstH / dstW;
		} else {
			newWidth = newHeight * dstW / dstH;
		}

		// The corner opposite the dragged handle stays fixed. The move mode translates by the raw
		// dx and dy.
		switch(edit) {
		case EDIT_MODE_RECT_TL:
			mRect.left = mRect.right - newWidth;
			mRect.top = mRect.bottom - newHeight;
			break;
		case EDIT_MODE_RECT_TR:
			mRect.right = mRect.left + newWidth;
			mRect.top = mRect.bottom - newHeight;
			break;
		case EDIT_MODE_RECT_BL:
			mRect.left = mRect.right - newWidth;
			mRect.bottom = mRect.top + newHeight;
			break;
		case EDIT_MODE_RECT_BR:
			mRect.right = mRect.left + newWidth;
			mRect.bottom = mRect.top + newHeight;
			break;
		case EDIT_MODE_RECT_MOVE:
			mRect.left += dx;
			mRect.top += dy;
			mRect.right += dx;
			mRect.bottom += dy;
			break;
		default:
			break;
		}
		
		correctFace();
	}
	
	/**
	 * Computes the translation that brings the oval back inside mRect, then applies it to every
	 * feature so their layout is kept. If the oval overflows both sides of an axis, the right or
	 * bottom correction wins. An oval left of 90 against a crop left of 100 gives +10.
	 */
	private void correctFace() {
		float correction = 0;
		correction = (mOval.left < mRect.left) ? (mRect.left - mOval.left) : 0;
		correction = (mOval.right > mRect.right) ? (mRect.right - mOval.right) : correction;
		float correctionY = (mOval.top < mRect.top) ? (mRect.top - mOval.top) : 0;
		correctionY = (mOval.bottom > mRect.bottom) ? (mRect.bottom - mOval.bottom) : correctionY;
		
		if (correction != 0 || correctionY != 0) {
			mOval.left += correction;
			mOval.right += correction;
			mOval.top += correctionY;
			mOval.bottom += correctionY;
			mLE.left += correction;
			mLE.right += correction;
			mLE.top += correctionY;
			mLE.bottom += correctionY;
			mRE.left += correction;
			mRE.right += correction;
			mRE.top += correctionY;
			mRE.bottom += correctionY;
			for (int i = 0; i < 3; i++) {
				mNose[i].x += correction;
				mNose[i].y += correctionY;
			}
			for (int i = 0; i < 3; i++) {
				mLips[i].x += correction;
				mLips[i].y += correctionY;
			}
		}
	}

	/**
	 * Only the nose and lips rotate. Other modes change nothing, and the angle applies to the
	 * startEdit snapshot.
	 */
	public void rotate(float angle, MorphImageView.WHAT_EDIT whatEdit) {
		switch (whatEdit) {
		case EDIT_MODE_NOSE:
			rotateNose(angle);
			break;
		case EDIT_MODE_LIPS:
			rotateLips(angle);
			break;
		default:
			break;
		}
	}

	/**
	 * Matrix.postRotate takes degrees, and here it turns the triangle about its centroid.
	 */
	private PointF[] rotateTriang(PointF[] p, float angle) {
		float pvx = 0;
		float pvy = 0;
		float[] pts = new float[6];
		for (int i = 0; i < 3; i++) {
			pts[2 * i] = p[i].x;
			pts[2 * i + 1] = p[i].y;
			pvx += p[i].x;
			pvy += p[i].y;
		}
		pvx /= 3;
		pvy /= 3;
		Matrix m = new Matrix();
		m.postRotate(angle, pvx, pvy);
		PointF[] result = new PointF[3];
		float[] newPts = new float[6];
		m.mapPoints(newPts, pts);
		for (int i = 0; i < 3; i++) {
			result[i] = new PointF(newPts[2 * i], newPts[2 * i + 1]);
		}
		return result;
	}

	private void rotateNose(float angle) {
		mNose = rotateTriang(mNoseOld, angle);
	}

	private void rotateLips(float angle) {
		mLips = rotateTriang(mLipsOld, angle);
	}

	/**
	 * Rebuilds the crop from the current oval: grow it 25% on each side, then pad the short
	 * dimension to the output aspect. The result is not clamped to the image. A 300x400 oval
	 * becomes 450x600; with a 400x600 output, newH is 675 and dH truncates 37.5 to 37, giving
	 * 450x674.
	 */
	public void correctCropRect(Context context, boolean save) {
		int dstW = MorphDoc.getInstance().getOutputWidth(context, save);
		int dstH = MorphDoc.getInstance().getOutputHeight(context, save);
		int dW = 0;
		int dH = 0;

		mRect = new RectF(mOval);
		mRect.inset(-mRect.width() / 4, -mRect.height() / 4);
		
		if (mRect.width() * dstH > mRect.height() * dstW) {
			int newH = (int) (mRect.width() * dstH / dstW);
			dH = (int) ((newH - mRect.height()) / 2);
		} else {
			int newW = (int) (mRect.height() * dstW / dstH);
			dW = (int) ((newW - mRect.width()) / 2);
		}
		mRect.inset(-dW, -dH);
	}
}
