/*
 * On creation the activity sets up its layout and toolbar, starts a consent check only while no
 * choice is stored, and initialises the mobile ads SDK on every launch. A back press goes first to
 * the visible navigation screen when that screen implements ValidityCheck.
 */
package com.calroren.facemorphing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.MobileAds;

import app.animation.ConsentUpdateChecker;
import app.animation.ValidityCheck;

/**
 * Launcher activity: the toolbar as action bar above the navigation host (res/xml/nav_graph),
 * and the ads place below it.
 */
public final class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Consent is asked while no choice is stored (-1); then the ads are initialised.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("gdprconsent", -1) == -1) {
            // ConsentUpdateChecker receives the update result; once the form closes with a choice,
            // GdprConsentFormListener stores 0 or 1, and later launches skip this request.
            ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentUpdateChecker(this));
        }
        MobileAds.initialize(this, new ConsentCallback());
    }

    @Override
    public void onBackPressed() {
        // A screen with unsaved changes asks first: check() is true while its dialog shows.
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The visible screen is the host's primary navigation fragment; with no host it is null,
        // and the back press goes through.
        Fragment current = host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
        if (current instanceof ValidityCheck && ((ValidityCheck) current).check()) {
            return;
        }
        super.onBackPressed();
    }
}
