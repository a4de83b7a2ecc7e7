package com.calroren.facemorphing;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Receives the consent status callback; the status is not used.
 */

public final class ConsentCallback implements OnInitializationCompleteListener {

    /**
     * The empty body leaves all state unchanged for any status.
     */
    @Override
    public void onInitializationComplete(final InitializationStatus status) {
    }
}
