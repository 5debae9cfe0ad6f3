// Stand-in for Google Mobile Ads (play-services-ads 19.x): com.google.android.gms.ads.formats.NativeAdOptions.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
