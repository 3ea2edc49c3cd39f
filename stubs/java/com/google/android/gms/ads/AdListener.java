/*
 * Lacks the SDK's onAdFailedToLoad, onAdClicked and onAdImpression.
 */
package com.google.android.gms.ads;

/**
 * STAND-IN for the ads SDK's ad listener; not the real SDK. The stand-in AdView calls onAdLoaded
 * when it has "loaded" its placeholder.
 */
public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
