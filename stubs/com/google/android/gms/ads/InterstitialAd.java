// Plain stand-in for Google's ads service, which is not rebuilt here: no network; an ad counts as
// loaded once loadAd was called, and showing it logs the ad unit and closes it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", String.format("Showing interstitial ad %s", adUnitId));

        loaded = false;

        if (adListener != null)
            adListener.onAdClosed();
    }
}
