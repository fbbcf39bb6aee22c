/*
 * Stand-in for Facebook Audience Network's full-screen ad: a load reports loaded; show() reports
 * displayed, then dismissed, and the ad has to be loaded again.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;
    private boolean adLoaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        adLoaded = true;
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Both callbacks run inside show(); a real interstitial is dismissed only when the user closes
     * it.
     */
    public boolean show() {
        if (!adLoaded) {
            return false;
        }
        adLoaded = false;
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            adListener.onInterstitialDismissed(this);
        }
        return true;
    }
}
