// Stand-in for Google Mobile Ads (play-services-ads 19.x): com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
