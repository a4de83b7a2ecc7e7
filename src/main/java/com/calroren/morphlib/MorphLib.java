/*
 * Collects face landmark coordinates from a source and a target bitmap into flat x,y integer
 * arrays and hands both to a native morphing renderer. start fills each array in the same order:
 * eight points for each of three ovals (full face, left eye, right eye), then both point arrays,
 * then one derived midpoint. It keeps the returned native handle and the source bitmap's size.
 * renderFace uses these to fill a fresh bitmap per frame, and stop frees the handle, so start must
 * run before renderFace yields anything.
 */
package com.calroren.morphlib;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class MorphLib {
    /**
     * Native renderer handle; zero means none is active.
     */
    private long nativeObj = 0l;

    /**
     * Set from bmOrig, not bmOut, and used as the size of every bitmap renderFace creates.
     */
    int mWOut = 0;
    int mHOut = 0;

    static
    {
        // Must load before any native method runs; a missing library fails class initialisation.
        System.loadLibrary("stmorphlib");
    }

    public void start(Bitmap bmOrig, Rect rectOrigFaceFull, Rect rectOrigLeftEye, Rect rectOrigRightEye, Point[] origFaceLeftMouthRight, Point[] origFacePointsLeftNoseRight,
                      Bitmap bmOut, Rect rectOutFaceFull, Rect rectOutLeftEye, Rect rectOutRightEye, Point[] outFaceLeftMouthRight, Point[] outFacePointsLeftNoseRight)
    {
        // Returns before stop, so a previous renderer and its size stay in use.
        if(bmOrig == null || bmOut == null)
        {
            return;
        }

        // Each list holds x then y for every point, so the native side gets pairs in a fixed
        // order.
        ArrayList<Integer> origList = new ArrayList<>();
        ArrayList<Integer> outList = new ArrayList<>();
        int i;

        addOval(origList, rectOrigFaceFull);
        addOval(origList, rectOrigLeftEye);
        addOval(origList, rectOrigRightEye);

        addPoints(origList, origFaceLeftMouthRight);
        addPoints(origList, origFacePointsLeftNoseRight);

        // Midpoint between the second and third points
        origList.add( ( origFacePointsLeftNoseRight[1].x + origFacePointsLeftNoseRight[2].x ) / 2 );
        // Needs at least three points and non-null rects and arrays, or this throws; integer
        // division truncates, e.g. (3 + 6) / 2 = 4.
        origList.add( ( origFacePointsLeftNoseRight[1].y + origFacePointsLeftNoseRight[2].y ) / 2 );

        int iSize = origList.size();

        int[] orig = new int[iSize];

        for(i = 0; i < iSize; i++)
        {
            orig[i] = origList.get(i);
        }

        addOval(outList, rectOutFaceFull);
        addOval(outList, rectOutLeftEye);
        addOval(outList, rectOutRightEye);

        addPoints(outList, outFaceLeftMouthRight);
        addPoints(outList, outFacePointsLeftNoseRight);

        // Midpoint between the second and third points
        outList.add( ( outFacePointsLeftNoseRight[1].x + outFacePointsLeftNoseRight[2].x ) / 2 );
        outList.add( ( outFacePointsLeftNoseRight[1].y + outFacePointsLeftNoseRight[2].y ) / 2 );

        iSize = outList.size();

        int[] out = new int[iSize];

        for(i = 0; i < iSize; i++)
        {
            out[i] = outList.get(i);
        }

        mWOut = bmOrig.getWidth();
        mHOut = bmOrig.getHeight();

        // The handle is reused by renderFace and stop; zero means no native renderer, so
        // renderFace then returns null. A renderer from an earlier start is freed first.
        stop();
        nativeObj = startRenderFace(bmOrig, orig, bmOut, out, mWOut, mHOut);
    }

    // Adds eight points approximating the ellipse inscribed in the rect
    private void addOval(ArrayList<Integer> list, Rect r)
    {
        int w = r.width();
        int h = r.height();

        // Offset to the 45-degree point on the ellipse: w = 100 gives 100 / 1.414 / 2 = 35.35,
        // truncated to 35.
        int offW = (int)( (double)w / Math.sqrt(2.0) / 2 );
        int offH = (int)( (double)h / Math.sqrt(2.0) / 2 );

        // Points run left, upper-left, top, upper-right, right, lower-right, bottom, lower-left,
        // clockwise on screen where y grows downward.
        list.add(r.left);
        list.add(r.top + h / 2);

        list.add(r.left + w / 2 - offW);
        list.add(r.top + h / 2 - offH);

        list.add(r.left + w / 2);
        list.add(r.top);

        list.add(r.left + w / 2 + offW);
        list.add(r.top + h / 2 - offH);

        list.add(r.right);
        list.add(r.top + h / 2);

        // For odd widths right - w/2 is one more than left + w/2, e.g. w = 101 gives left + 51
        // against left + 50.
        list.add(r.right - w / 2 + offW);
        list.add(r.top + h / 2 + offH);

        list.add(r.left + w / 2);
        list.add(r.bottom);

        list.add(r.left + w / 2 - offW);
        list.add(r.bottom - h / 2 + offH);
    }

    private void addPoints(ArrayList<Integer> list, Point[] points)
    {
        int i;
        int iSize = points.length;
        for(i = 0; i < iSize; i++)
        {
            list.add(points[i].x);
            list.add(points[i].y);
        }
    }
    /**
     * Adds the four corners clockwise from top-left.
     */
    private void addRect(ArrayList<Integer> list, Rect rect)
    {
        list.add(rect.left);
        list.add(rect.top);

        list.add(rect.right);
        list.add(rect.top);

        list.add(rect.right);
        list.add(rect.bottom);

        list.add(rect.left);
        list.add(rect.bottom);
    }

    public Bitmap renderFace(boolean front, int frameNo, int frameTotal, double alpha, double dAlphaY)
    {
        if (nativeObj == 0)
        {
            return null;
        }

        // A zero-sized source bitmap would make createBitmap fail, so null is returned instead.
        if(mHOut <= 0 || mWOut <= 0)
        {
            return null;
        }

        // A new bitmap is allocated on every call and handed to the caller.
        Bitmap outBitmap = Bitmap.createBitmap(mWOut, mHOut, Bitmap.Config.ARGB_8888);

        renderFace(nativeObj, outBitmap, front ? 1 : 0, frameNo, frameTotal, alpha, dAlphaY);

        return outBitmap;
    }

    public void stop()
    {
        if(nativeObj == 0l)
        {
            return;
        }

        stopRenderFace(nativeObj);
        // Clearing the handle makes a second stop, or a later renderFace, a no-op.
        nativeObj = 0l;
    }

    private native long startRenderFace(Bitmap bmOrig, int[] orig, Bitmap bmOut, int[] out, int wOut, int hOut);
    private native int renderFace(long nativeObjLong, Bitmap bmOut, int front, int frameNo, int frameTotal, double alpha, double dAlphaY);
    private native int stopRenderFace(long nativeObjLong);
}
