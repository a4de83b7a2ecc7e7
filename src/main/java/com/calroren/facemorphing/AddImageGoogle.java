/*
 * Runs the Play Services Vision face detector once over the stored bitmap as a single still frame,
 * so tracking is off and all landmarks are requested. The face-size preference is a percentage: 20
 * becomes a minimum face size of 0.2 of the image width.
 */
package com.calroren.facemorphing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

class AddImageGoogle extends AddImage {
    public AddImageGoogle(Activity activity, Uri uri, Bitmap b) {
        super(activity, uri, b);
    }

    @Override
    protected SparseArray<Face> doInBackground(Void... params) {
        int faceSize = Prefs.getFaceSize(mActivity);
        FaceDetector detector = new FaceDetector.Builder(mActivity)
                .setTrackingEnabled(false)
                .setMinFaceSize((float) (faceSize / 100.0f))
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();
        SafeFaceDetector safeDetector = new SafeFaceDetector(detector);

        Frame frame = new Frame.Builder().setBitmap(mBitmap).build();
        try {
            return safeDetector.detect(frame);
        } finally {
            detector.release();
        }
    }
}
