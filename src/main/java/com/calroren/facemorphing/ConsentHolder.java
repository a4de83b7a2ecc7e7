package com.calroren.facemorphing;

import com.google.ads.consent.ConsentForm;

/*- Holds the consent form in a static field so that it can be shared.
 */

public final class ConsentHolder {
    public static abstract class ConsentHolderBase {
    }

    /**
     * Starts null, so readers must check before using it.
     */
    public static ConsentForm consentForm = null;
}
