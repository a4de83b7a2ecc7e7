/*
 * Static helper that drives AdMob banners, interstitials and the GDPR consent flow, all sharing
 * static fields. initOnStart runs the consent check when the stored consent is -1, then
 * initializes the Mobile Ads SDK and calls the listener when that finishes. startAdsInView builds
 * a banner and asks for non-personalized ads when the stored consent is 0. Consent is stored only
 * when the form closes, so banners requested before that use the earlier value.
 */
package com.calroren.facemorphing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;

public class AdsManager {
    static final int ADMOB_ID = 1;
    /**
     * Selects the ad network. ADMOB_ID is the only value these methods act on, and any other value
     * makes startAdsInView return null.
     */
    static int useAds = ADMOB_ID;
    /**
     * Identifiers for the app, the banner unit, the interstitial unit and the publisher passed to
     * the consent lookup.
     */
    static String adMobAppID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    static String adMobBannerID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    static String adMobFullScreenID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    static String adMobPublisherID = "pub-XXXXXXXXXXXXXXXX";

    /**
     * Held statically so the form's loaded callback can show the same instance that showConsent
     * built.
     */
    static ConsentForm mForm;
    static InterstitialAd interstitialAd;

    public static abstract class OnInitializationCompleteListener {
        public abstract void onInitializationComplete();
    }

    /**
     * Any throwable from the consent check or SDK initialization is caught here, so startup goes
     * on without ad setup.
     */
    public static void initOnStart(Activity activity, OnInitializationCompleteListener listener) {
        try {
            if (Prefs.getGDPRConsent(activity) == -1) {
                checkGDPRDataUsage(activity, null);
            }

            if (useAds == ADMOB_ID) {
                MobileAds.initialize(activity, (initializationStatus) -> listener.onInitializationComplete());
            }
        } catch (Throwable th) {
            th.getMessage();
        }
    }

    public static View startAdsInView(Activity activity) {
        if (useAds == ADMOB_ID) {
            AdView adView = new AdView(activity);
            adView.setAdUnitId(adMobBannerID);
            adView.setAdSize(AdSize.BANNER);
            // The banner is attached only if the layout has a view with id adsplace, but it is
            // loaded and returned either way.
            LinearLayout layout = activity.findViewById(R.id.adsplace);
            if (layout != null)
                layout.addView(adView);

            AdRequest adRequest;

            if (Prefs.getGDPRConsent(activity) == 0) {
                Bundle extras = new Bundle();
                // The npa extra set to 1 asks AdMob for non-personalized ads, matching a stored
                // consent of 0.
                extras.putString("npa", "1");

                adRequest =
                        new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();

            } else {
                adRequest = new AdRequest.Builder().build();
            }

            adView.loadAd(adRequest);
            return adView;
        }
        return null;
    }

    /**
     * Loads a new interstitial on each call, replacing the static one, and shows it as soon as it
     * loads. The caller's listener gets a null view both when loading fails and when the ad is
     * closed, so the caller resumes in either case.
     */
    public static void showFullScreenAd(Activity activity, View.OnClickListener listener) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adMobFullScreenID);

        AdListener listener1 = new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                listener.onClick(null);
            }

            @Override
            public void onAdClosed() {
                listener.onClick(null);
            }

        };

        interstitialAd.setAdListener(listener1);

        AdRequest adRequest;

        adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    public static void initFullScreenAd(Activity activity) {
    }

    /**
     * Requests the consent status for the publisher id and stores whether the request location is
     * in the EEA or unknown. Only in that case is the consent form shown. A failed request leaves
     * the stored consent unchanged, so at -1 initOnStart tries again on the next start.
     */
    public static void checkGDPRDataUsage(Activity activity, View view) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {AdsManager.adMobPublisherID};

        ConsentInfoUpdateListener listener = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                boolean inEea = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
                Prefs.setGDPRValid(activity, inEea);
                if (inEea) {
                    showConsent(activity, view);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        };

        consentInformation.requestConsentInfoUpdate(publisherIds, listener);

    }

    private static void showConsent(Activity activity, View view) {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.app.example/appprivacypolicy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The form offers both the personalized and the non-personalized choice. It is shown from
        // onConsentFormLoaded because loading completes asynchronously.
        mForm = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        if (mForm != null) {
                            mForm.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
// Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {
                        // Only the two explicit choices are stored: 1 for personalized and 0 for
                        // non-personalized. Any other status leaves the stored value as it was.
                        switch (consentStatus) {
                            case PERSONALIZED:
                                Prefs.setGDPRConsent(activity, 1);
                                break;
                            case NON_PERSONALIZED:
                                Prefs.setGDPRConsent(activity, 0);
                                break;
                            default:
                                break;
                        }                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
// Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        mForm.load();

    }
}
