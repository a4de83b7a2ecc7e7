// Stand-in for the ads consent library (com.google.ads.consent), not the real library: no network.
// The request location is not looked up; it is in the EEA only when a test has called
// setDebugGeography(DEBUG_GEOGRAPHY_EEA). That setting is kept in the app's private
// SharedPreferences, so it lasts as long as the app's data.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String PREFS_NAME = "mobileads_consent";
    private static final String KEY_GEOGRAPHY = "debug_geography";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        prefs.edit().putString(KEY_GEOGRAPHY, debugGeography.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return DebugGeography.DEBUG_GEOGRAPHY_EEA.name().equals(prefs.getString(KEY_GEOGRAPHY, null));
    }

    /** Answers on the main thread, as the real update does once its request returns. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // The publisher ids are ignored and the status is always UNKNOWN, whereas the real update
        // can report a status the user chose earlier.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }
}
