// Stand-in for Google Mobile Ads (play-services-ads 19.x): com.google.android.gms.ads.LoadAdError.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
