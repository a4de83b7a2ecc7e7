// Stand-in for the ads consent library (com.google.ads.consent), not the real library.
package com.google.ads.consent;

/** The location the consent information reports; only a test sets it (see ConsentInformation). */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA,
    DEBUG_GEOGRAPHY_NOT_EEA
}
