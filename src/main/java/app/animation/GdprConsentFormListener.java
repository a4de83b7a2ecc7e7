/*
 * Callbacks of the consent form. When the form has loaded, the listener shows it from
 * ConsentHolder. When the form closes with a personalised or non-personalised choice, that choice
 * is saved in the default shared preferences of the activity.
 */
package app.animation;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.calroren.facemorphing.ConsentHolder;

public final class GdprConsentFormListener extends ConsentFormListener {
    public final Activity activity;

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        // PERSONALIZED stores 1 and NON_PERSONALIZED stores 0. Any other status leaves the stored
        // "gdprconsent" value unchanged.
        if (consentStatus == ConsentStatus.PERSONALIZED) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            edit.putInt("gdprconsent", 1);
            // commit writes synchronously, so the stored choice is on disk before the callback
            // returns, and MainActivity's next launch finds it instead of -1 and skips the consent
            // request.
            edit.commit();
        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            edit.putInt("gdprconsent", 0);
            edit.commit();
        }
    }

    @Override
    public void onConsentFormError(String reason) {
    }

    @Override
    public void onConsentFormLoaded() {
        // Loading and showing are separate steps: the form is shown only after this callback
        // reports that it has finished loading.
        ConsentForm consentForm = ConsentHolder.consentForm;
        // The holder is null when ConsentUpdateChecker never built a form.
        if (consentForm != null) {
            consentForm.show();
        }
    }

    @Override
    public void onConsentFormOpened() {
    }

    public GdprConsentFormListener(Activity activity) {
        this.activity = activity;
    }
}
