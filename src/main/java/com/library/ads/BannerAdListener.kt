/*
 * AdMob listener for a banner AdView that passes load results to an optional IBannerListener and
 * reloads the banner with the helper's request whenever the ad is closed.
 */
package com.library.ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.zallalin.application.basemodule.ads.IBannerListener
import com.zallalin.application.basemodule.data.AdModel

class BannerAdListener internal constructor(
    private val listener: IBannerListener?,
    private val bannerAd: AdModel?,
    private val adView: AdView,
    private val helper: AdsHelper
) : AdListener() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        listener?.bannerError(error.message)
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        // Loaded is reported only when both the ad model and its name are non-null; otherwise the
        // event is dropped.
        bannerAd?.let { adModel ->
            adModel.name?.let { name ->
                listener?.bannerLoaded(name)
            }
        }
    }

    override fun onAdClosed() {
        // Reload the banner after it has been closed
        adView.loadAd(helper.adRequest)
    }
}
