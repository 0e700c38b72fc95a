// Plain stand-in for Google's ads service, which is not rebuilt here: see InterstitialAd.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
