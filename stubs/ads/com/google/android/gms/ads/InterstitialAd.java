// Stand-in for the Google Mobile Ads SDK, which is not served here: no network, no real ads. loadAd makes the ad
// loaded and tells the listener; show() tells it the ad opened and closed, after which a new load is needed.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            // Closed at once here; the real ad closes only when the user dismisses it.
            adListener.onAdClosed();
        }
    }
}
