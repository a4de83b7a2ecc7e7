// Stand-in for the ads SDK's AdMob adapter class, not the real library: only its class is used,
// as the key of an ad request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
