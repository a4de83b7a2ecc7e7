/*
 * Background task base that runs face detection for one picked image and, back on the UI thread,
 * adds each detected face to the MorphDoc singleton. Subclasses supply doInBackground. If the
 * activity implements Progress, its indicator is shown before the task and hidden after it, and if
 * it implements StateListener it is told the outcome.
 */
package com.calroren.facemorphing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.google.android.gms.vision.face.Face;

public abstract class AddImage extends AsyncTask<Void, Void, SparseArray<Face>> {
    Activity mActivity;
    Uri mUri;
    Bitmap mBitmap = null;
    CircularProgressDrawable mProgress = null;

    public AddImage(Activity activity, Uri uri, Bitmap b) {
        mBitmap = b;
        mActivity = activity;
        mUri = uri;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mActivity instanceof Progress)
            ((Progress) mActivity).ShowProgress();
    }

    @Override
    protected void onPostExecute(SparseArray<Face> faces) {
        super.onPostExecute(faces);

        if (mActivity instanceof Progress)
            ((Progress) mActivity).HideProgress();

        int number = 0;
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.valueAt(i);

            // Null entries in the result are skipped and not counted, so only real faces decide
            // which branch runs below.
            if (face != null) {
                number++;
                MorphDoc.getInstance().addFace(mActivity, face, mUri);
            }
        }

        if (number > 0) {
            if (mActivity instanceof StateListener)
                ((StateListener)mActivity).stateChanged();
        } else {
            // With no face found, a face-size preference below 2 adds the image without a face and
            // reports noFace. Otherwise askReduceSize is called with the bitmap to ask the user
            // about reducing that size.
            if (Prefs.getFaceSize(mActivity) < 2) {
                MorphDoc.getInstance().addFace(mUri, mActivity);
                if (mActivity instanceof StateListener)
                    ((StateListener) mActivity).noFace();
            } else
                MorphDoc.getInstance().askReduceSize(mActivity, mUri, mBitmap);
        }
    }

}
