/*
 * Stand-in for Play Services' ad listener, which no package registry serves.
 */
package com.google.android.gms.ads;

/**
 * Only two callbacks exist here; Play Services' AdListener also has onAdOpened, onAdClosed and
 * onAdLeftApplication.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
