// Stand-in for the ads SDK banner view (AdView), not the real library: a plain empty view that
// records the request it was asked to load. No network, nothing is shown.
package ads;

import android.content.Context;
import android.widget.LinearLayout;

public class BannerView extends LinearLayout {
    private String adUnitId;
    private AdDimensions adSize;
    private AdLoadRequest request;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdDimensions adSize) {
        this.adSize = adSize;
    }

    /** Records the request; the real view would fetch an ad with it. */
    public void load(AdLoadRequest request) {
        this.request = request;
    }

    /** The last request passed to load, or null. */
    public AdLoadRequest getRequest() {
        return request;
    }
}
