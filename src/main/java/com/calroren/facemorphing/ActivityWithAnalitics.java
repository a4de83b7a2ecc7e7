/*
 * Base activity that sends Firebase Analytics SELECT_CONTENT events tagged with a per-screen id. A
 * subclass calls setFBA in onCreate, and after that either report overload logs an event. Until
 * then both overloads do nothing, because the analytics instance is still null.
 */
package com.calroren.facemorphing;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ActivityWithAnalitics extends AppCompatActivity {
    FirebaseAnalytics mFirebaseAnalytics = null;
    String mId;

    void setFBA(String id) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mId = id;
    }

    public void report(String name, String type) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    /**
     * Packs the image size into the item name. For example, name "open" with a 640x480 bitmap
     * gives "open, image, w=640, h=480", and a null bitmap is logged as "open, image = NULL"
     * instead of failing.
     */
    public void report(String name, Bitmap i) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mId);
            if (i == null)
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name + ", image = NULL");
            else
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                        name + ", image, w=" + i.getWidth() + ", h=" + i.getHeight());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

}
