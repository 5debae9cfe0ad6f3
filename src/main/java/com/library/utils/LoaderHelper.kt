/*
 * Shows a timed loader and ties its end to the "start" interstitial ad. showLoader registers
 * startListener with AdsHelper and, one second later, ends the loader if that ad is already
 * loaded. onLoaderFinished shows the ad if it is loaded and ends the loader otherwise.
 * finishLoader unregisters the listener before the base cleanup and then notifies the public
 * listener.
 */
package com.library.utils

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.library.ads.AdsHelper
import com.zallalin.application.basemodule.ads.IAdsListener
import com.zallalin.application.basemodule.utils.LoaderBase

class LoaderHelper(
    activity: Activity,
    rootLayout: ViewGroup,
    image: Bitmap,
    duration: Long = 10000L,
    progressType: LoaderBase.ProgressType = LoaderBase.ProgressType.MIX,
    publicListener: LoaderBase.IPublicLoaderListener? = null,
) : LoaderBase(activity,
    rootLayout,
    image,
    duration,
    progressType,
    publicListener
), LoaderBase.ILoaderListener {

    /**
     * Cleared once the delayed check in showLoader has ended the loader, so a later
     * interstitialLoaded call does not end it a second time.
     */
    private var showAd = true

    private val startListener: IAdsListener = object: IAdsListener {

        override fun interstitialLoaded(name: String) {
            if (showAd) {  //start ad is loaded before loader finishes
                finishLoader(this@LoaderHelper)
            }
        }

        override fun interstitialError(error: String) {}

        override fun interstitialClosed(name: String) {  //ad has been closed
            finishLoader()
        }
    }

    public override fun showLoader() {
        super.showLoader()
        // Registered so AdsHelper's ad callbacks reach this loader; finishLoader sets it back to
        // null.
        AdsHelper.getInstance().mStartListener = startListener

        //start ad may already be loaded when the loader is shown
        Handler(Looper.getMainLooper()).postDelayed({
            if (AdsHelper.getInstance().isAdLoaded("start")) {
                showAd = false
                finishLoader(this)
            }
        }, 1000)
    }

    fun getListener() = startListener

    override fun onLoaderFinished() {
        if (AdsHelper.getInstance().isAdLoaded("start")) {
            // A false result from showAd ends the loader at once instead of waiting for
            // interstitialClosed.
            if (!AdsHelper.getInstance().showAd("start")) {
                finishLoader()
            }
        }
        else finishLoader()
    }

    override fun finishLoader() {
        AdsHelper.getInstance().mStartListener = null
        super.finishLoader()
        mPublicListener?.onLoaderFinished()
    }
}
