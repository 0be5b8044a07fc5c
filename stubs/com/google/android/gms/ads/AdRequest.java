// Stand-in for the Google Mobile Ads SDK class of this name (the ad network cannot be reached here); see README.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
