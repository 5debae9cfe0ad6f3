/*
 * Connects the gallery's native-ad request to AdsHelper. getInstance lazily creates one instance
 * and hands it out, and init stores that instance in ourInstance. requestNativeAd passes the ad id
 * to AdsHelper and relays its ready and not-ready results back to the gallery listener.
 */
package com.example.webelinxgallerylibext.utils

import android.app.Activity
import android.view.View
import com.example.webelinxgallerylib.Utils.BaseNativeCreator
import com.example.webelinxgallerylib.data.INativeListener
import com.library.ads.AdsHelper

/** Fills the gallery's native ad cells through AdsHelper. */
class NativeAdsCreator private constructor() : BaseNativeCreator() {
    companion object {
        private var instance: NativeAdsCreator? = null

        fun getInstance(): NativeAdsCreator {
            if (instance == null) {
                instance = NativeAdsCreator()
            }
            return instance!!
        }
    }

    fun init(activity: Activity) {
        ourInstance = this
    }

    override fun requestNativeAd(nativeAdId: String, listener: INativeListener) {
        AdsHelper.getInstance().nativeAdId = nativeAdId
        // AdsHelper expects its own INativeListener type rather than the gallery's, so this object
        // adapts one to the other.
        AdsHelper.getInstance().requestNativeAd(object : com.zallalin.application.basemodule.ads.INativeListener {
            override fun onNativeReady(nativeView: View) {
                listener.onNativeReady(nativeView)
            }

            // Batch results are dropped here, so only a single ready view reaches the gallery
            // listener.
            override fun onNativeAdsReady(ads: List<*>) {}

            override fun onNativeNotReady() {
                listener.onNativeNotReady()
            }
        })
    }
}
