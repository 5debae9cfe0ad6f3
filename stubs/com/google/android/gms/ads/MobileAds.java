// Stand-in for Google Mobile Ads (play-services-ads 19.x): com.google.android.gms.ads.MobileAds.
// Only the request configuration AdsHelper sets; the stand-in serves every device alike, so it changes nothing.
package com.google.android.gms.ads;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * Ignored here, unlike the SDK, which applies it to later requests.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
