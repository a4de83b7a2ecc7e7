/*
 * Handles the result of a consent information update. It stores in the gdpr preference whether the
 * request location is in the EEA or unknown. Only in that case does it build a consent form with
 * personalized and non-personalized options and a GdprConsentFormListener, keep it in
 * ConsentHolder and start loading it. A failed update writes nothing.
 */
package app.animation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.calroren.facemorphing.ConsentHolder;

import java.net.MalformedURLException;
import java.net.URL;

public final class ConsentUpdateChecker implements ConsentInfoUpdateListener {
    public final Activity activity;
    public final View view;

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        boolean gdpr = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit.putBoolean("gdpr", gdpr);
        // commit writes synchronously, so the gdpr flag is stored before the form is built.
        edit.commit();
        if (gdpr) {
            // If the URL cannot be parsed, url stays null and the form is built with it.
            URL url = null;
            try {
                url = new URL("https://www.app-vendor.example/appprivacypolicy");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            GdprConsentFormListener fl = new GdprConsentFormListener(activity);
            ConsentForm.Builder builder = new ConsentForm.Builder(activity, url);
            builder.withListener(fl);
            builder.withPersonalizedAdsOption();
            builder.withNonPersonalizedAdsOption();
            ConsentForm consentForm = builder.build();
            // Kept in ConsentHolder so GdprConsentFormListener.onConsentFormLoaded() can reach this form later.
            ConsentHolder.consentForm = consentForm;
            consentForm.load();
        }
    }

    public ConsentUpdateChecker(Activity activity) {
        this.activity = activity;
        // view is always null here, and nothing in this class reads it.
        this.view = null;
    }

    @Override
    public void onFailedToUpdateConsentInfo(String reason) {
    }
}
