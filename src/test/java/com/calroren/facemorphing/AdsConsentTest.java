/*
 * Robolectric tests that start MainActivity and check what the consent check at start writes to
 * the default preferences, and which AdMob network extras the banner request of the video screen
 * carries for a stored consent value. In the tests, preference "gdpr" records whether the EEA
 * rules apply, "gdprconsent" holds the user's choice (-1 while unset), and a stored 0 leads to a
 * banner request with "npa" set to "1".
 */
package com.calroren.facemorphing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import app.animation.MorphDocument;
import app.animation.SessionHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent check at start (stand-in consent library) and the banner of the video screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void consentAtStartStoresGdprAndTheNonPersonalisedChoice() {
        // The EEA debug geography makes the consent check treat the device as inside the EEA, so
        // the form is shown and "gdpr" is stored as true.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication())
                .setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the callbacks the consent check posted before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("gdpr", false));
        assertEquals(-1, prefs.getInt("gdprconsent", -1));

        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button stores 0, the non-personalised choice, in place of -1.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("gdprconsent", -1));
    }

    @Test
    public void outsideTheEeaNoFormIsShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // contains tells a stored false apart from an absent key, which would also read false with
        // another default.
        assertTrue(prefs.contains("gdpr"));
        assertFalse(prefs.getBoolean("gdpr", true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Two faces, the stored consent, then "create video": the banner request of the video screen. */
    private Bundle bannerExtrasWithConsent(int consent) throws Exception {
        SessionHolder.currentSession = new MorphDocument();
        // Session state is reset first because SessionHolder.currentSession is static and shared
        // by every test in the process.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreenTest.pickTwoFaces(activity, tmp.getRoot());
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("Videoduration", 1).putInt("gdprconsent", consent).apply();
        shadowOf(activity).clickMenuItem(R.id.id_create_video);
        shadowOf(Looper.getMainLooper()).idle();
        VideoFragment video = (VideoFragment) MainScreenTest.firstFragment(activity);

        LinearLayout adsplace = activity.findViewById(R.id.adsplace);
        assertEquals(1, adsplace.getChildCount());
        // The request is read from the banner as soon as the video screen shows it, before
        // generation finishes.
        AdRequest request = ((AdView) adsplace.getChildAt(0)).getRequest();

        // Polls every 20 ms, for at most 120 s, while the video is still generating; the assertion
        // after the loop fails the test if it timed out.
        for (long end = System.currentTimeMillis() + 120000; video.isGenerating && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(video.isGenerating);
        return request.getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void bannerAsksNonPersonalisedAdsWhenConsentIs0() throws Exception {
        assertEquals("1", bannerExtrasWithConsent(0).getString("npa"));
    }

    @Test
    public void bannerRequestIsPlainWhenConsentIsPersonalised() throws Exception {
        // With consent 1 the request has no AdMob extras bundle at all, so the lookup returns
        // null.
        assertNull(bannerExtrasWithConsent(1));
    }
}
