// Stand-in for the Google Mobile Ads SDK class of this name (the ad network cannot be reached here); see README.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad; loadAd makes it loaded. */
public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
