// Stand-in for Google Mobile Ads (play-services-ads 19.x): com.google.android.gms.ads.RequestConfiguration.
// The stand-in serves every device alike, so test device ids change nothing.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        /**
         * Ignored here; the SDK keeps these ids.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
