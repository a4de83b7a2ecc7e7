/*
 * AddImage subclass whose background step runs no detection and returns null, which onPostExecute
 * then receives as its faces argument.
 */
package com.calroren.facemorphing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;

public class AddImageHuawei extends AddImage {

    public AddImageHuawei(Activity activity, Uri uri, Bitmap b) {
        super(activity, uri, b);
    }

    @Override
    protected SparseArray<Face> doInBackground(Void... params) {
        return null;
    }
}
