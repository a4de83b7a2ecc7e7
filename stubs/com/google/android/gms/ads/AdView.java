// Stand-in for the ads SDK banner view (AdView), not the real library: a plain empty view that
// records the request it was asked to load. No network, nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        // This can be set again here, whereas the real AdView throws IllegalStateException if a
        // size is already set.
        this.adSize = adSize;
    }

    /** Records the request; the real view would fetch an ad with it. */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /** The last request passed to loadAd, or null. */
    public AdRequest getRequest() {
        return request;
    }
}
