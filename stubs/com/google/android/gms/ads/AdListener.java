// Plain stand-in for Google's ads service, which is not rebuilt here: see InterstitialAd.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
