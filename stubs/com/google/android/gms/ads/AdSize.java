// Stand-in for the Google Mobile Ads SDK class of this name (the ad network cannot be reached here); see README.
package com.google.android.gms.ads;

/** A banner size: SMART_BANNER fills the screen's width. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
