/*
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service not served here): it loads no ad,
 * so it is never loaded and has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // Always false; real ads load.
        return false;
    }

    public void show() {
    }
}
