// Stand-in for the mobile ads SDK initialisation status, not the real library.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
