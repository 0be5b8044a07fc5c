// Stand-in for the Google Mobile Ads SDK class of this name (the ad network cannot be reached here); see README.
package com.google.android.gms.ads.reward;

/** The reward a watched ad grants. */
public interface RewardItem {
}
