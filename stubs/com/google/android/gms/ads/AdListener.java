/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service not served here): the stand-in never
 * loads an ad, so it never calls onAdLoaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
