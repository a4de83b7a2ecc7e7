package app.animation;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.calroren.facemorphing.ConsentHolder;

public final class ConsentFormListener2 extends ConsentFormListener {
    public final Activity activity;

    @Override
    public void a(ConsentStatus consentStatus) {
        Activity activity2 = this.activity;

        // PERSONALIZED stores 1 and NON_PERSONALIZED stores 0. Any other status leaves the stored
        // "gdprconsent" value unchanged.
        if (consentStatus == ConsentStatus.PERSONALIZED) {
            SharedPreferences.Editor edit = l1.a.a(activity2).edit();
            edit.putInt("gdprconsent", 1);
            edit.commit();
        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            SharedPreferences.Editor edit = l1.a.a(activity2).edit();
            edit.putInt("gdprconsent", 0);
            edit.commit();
        }
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
        ConsentForm consentForm = ConsentHolder.consentForm;
        // The holder is null when ConsentUpdateChecker never built a form.
        if (consentForm != null) {
            consentForm.h();
        }
    }

    @Override
    public void d() {
    }

    public ConsentFormListener2(Activity activity2) {
        this.activity = activity2;
    }
}
