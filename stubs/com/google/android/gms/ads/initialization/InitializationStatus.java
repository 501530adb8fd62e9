// Stand-in for Google Mobile Ads: the status handed over when initialising completes.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
