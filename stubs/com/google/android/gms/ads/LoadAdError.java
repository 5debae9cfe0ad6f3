// Stand-in for Google Mobile Ads (play-services-ads 19.x): com.google.android.gms.ads.LoadAdError.
// The stand-in fills every request, so it never makes one.
package com.google.android.gms.ads;

public abstract class LoadAdError {
    public abstract String getMessage();
}
