/* Stand-in for the Google Mobile Ads SDK (not served here): no ad ever loads, so no call comes. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
