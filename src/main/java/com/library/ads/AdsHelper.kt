/*
 * Loads and shows Google Mobile Ads interstitial, rewarded, banner and native ads for the ad list
 * held by AdsBase, through one shared instance. init must run first, because it builds the single
 * AdRequest that every load reuses. prepareAds loads an interstitial named "start" on its own, and
 * only after that load succeeds or fails does it call loadRestOfAds for the other entries.
 * Interstitials are kept by name in adMobInterstitials, and showAd picks one into
 * currentInterstitialAd, which the shared mAdListener uses to map open and close events back to a
 * name. Native ads are bound into a UnifiedNativeAdView by populateUnifiedNativeAdView, which
 * keeps only the latest ad alive.
 */
package com.library.ads

import android.app.Activity
import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.zallalin.application.basemodule.ads.IAdListenerWithAdOpen
import com.zallalin.application.basemodule.ads.IAdsListener
import com.zallalin.application.basemodule.ads.IBannerListener
import com.zallalin.application.basemodule.ads.INativeListener
import com.zallalin.application.basemodule.ads.RewardListener
import com.zallalin.application.basemodule.data.AD_TYPE
import com.zallalin.application.basemodule.data.AdModel
import com.zallalin.application.basemodule.utils.AdsBase

@Suppress("MemberVisibilityCanBePrivate", "unused")
class AdsHelper private constructor(): AdsBase() {
    /**
     * Replaced by the id of a NATIVE entry in loadRestOfAds; with several NATIVE entries the last
     * one wins, and native requests made before that use this value.
     */
    var nativeAdId = "ca-app-pub-3940256099942544/2247696110"
    /**
     * Holds only one rewarded ad: each REWARD entry in loadRestOfAds replaces the previous one, so
     * the last entry is the one shown.
     */
    var mRewardedVideoAd: RewardedAd? = null
    /**
     * Set by every showVideoReward call, even one that returns false, and read by mAdLoadCallback
     * to report a failed rewarded load.
     */
    private var currentCallback: RewardListener? = null
    private var currentVideoRewardUnitId: String? = null
    /**
     * The interstitial picked by the last showAd call with a known name; mAdListener compares
     * against it to find the name to report.
     */
    var currentInterstitialAd: InterstitialAd? = null
    /**
     * Assigned in requestNativeAds before loading starts, and read from inside its ad callback to
     * tell whether more ads are still on the way.
     */
    lateinit var adLoader: AdLoader
    var currentNativeAd: UnifiedNativeAd? = null
    /**
     * Keyed by AdModel name; a later entry with the same name replaces the earlier ad in the map.
     */
    private val adMobInterstitials = HashMap<String, InterstitialAd>()
    /**
     * Built once in init; reading it before init throws UninitializedPropertyAccessException, so
     * every load method depends on init having run.
     */
    internal lateinit var adRequest: AdRequest

    companion object {
        private var ourInstance: AdsHelper? = null

        /**
         * Creates the instance on the first call and returns that same one until destroy clears
         * it.
         */
        fun getInstance(): AdsHelper {
            if (ourInstance == null) {
                ourInstance = AdsHelper()
            }
            return ourInstance!!
        }

        /**
         * After this, getInstance builds a fresh instance, whose adRequest is set only when init
         * runs on it again.
         */
        fun destroy() {
            ourInstance = null
        }

        val prefix = "g_"
    }

    /**
     * Shared by the non-start interstitials, whose own listeners forward failure, open and close
     * here; it gets no ad name, so it finds the name by searching the map for
     * currentInterstitialAd.
     */
    var mAdListener: AdListener = object : AdListener() {
        override fun onAdOpened() {
            super.onAdOpened()
            mListener?.let { listener ->
                if (listener is IAdListenerWithAdOpen) {
                    currentInterstitialAd?.let { currentAd ->
                        adMobInterstitials.keys.forEach { key ->
                            if (adMobInterstitials[key] == currentAd) {
                                listener.interstitialOpened(key)
                            }
                        }
                    }
                }
            }
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            mListener?.interstitialError(error.message)
        }

        override fun onAdClosed() {
            // Reloads the ad that was just closed so it can be shown again under the same name
            // once the new load finishes; this happens before the listener hears of the close.
            currentInterstitialAd?.loadAd(adRequest)
            mListener?.let { listener ->
                currentInterstitialAd?.let { currentAd ->
                    adMobInterstitials.keys.forEach { key ->
                        if (adMobInterstitials[key] == currentAd) {
                            listener.interstitialClosed(key)
                        }
                    }
                }
            }
        }
    }

    override fun init(application: Application) {
        super.init(application)
        adRequest = AdRequest.Builder().build()
        // Registers the listed device id as a test device for every later request; the id is
        // passed as it stands.
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder()
                .setTestDeviceIds(mutableListOf("BD42B7B3FD9A1D62DAAD4553F6740357")).build())
    }

    override fun prepareAds(ads: ArrayList<AdModel>) {
        super.prepareAds(ads)
        // Checks the passed list by name only, so an entry named "start" is loaded as an
        // interstitial whatever its type.
        val startAd = ads.any { it.name == "start" }
        if (startAd) {
            // The "start" interstitial loads first; the other ads load once it has finished.
            adsList.forEach {
                if (it.name == "start") {
                    val interstitialAd = InterstitialAd(appInstance)
                    interstitialAd.adUnitId = it.id
                    interstitialAd.adListener = object: AdListener() {
                        // Both failure and success go on to loadRestOfAds, so the other ads still
                        // load when the start ad fails.
                        override fun onAdFailedToLoad(error: LoadAdError?) {
                            super.onAdFailedToLoad(error)
                            // The start ad reports to mStartListener rather than to mListener.
                            mStartListener?.interstitialError("start")
                            loadRestOfAds()
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            mStartListener?.interstitialLoaded("start")
                            loadRestOfAds()
                        }

                        // Unlike the other interstitials, closing the start ad does not reload it.
                        override fun onAdClosed() {
                            super.onAdClosed()
                            mStartListener?.interstitialClosed("start")
                        }
                    }
                    interstitialAd.loadAd(adRequest)
                    adMobInterstitials[it.name] = interstitialAd
                    // A non-local return out of forEach: it ends prepareAds after the first
                    // "start" entry, so the rest load only through the callbacks above.
                    return
                }
            }
        } else {
            loadRestOfAds()
        }
    }

    private fun loadRestOfAds() {
        adsList.forEach {
            // BANNER entries fall to the else branch here, because loadBanner reads them from
            // adsList itself.
            when(it.type) {
                AD_TYPE.INTERSTITIAL -> {
                    // Skipped because prepareAds has already loaded the start interstitial;
                    // without a start entry this check excludes nothing.
                    if (it.name != "start") {
                        val interstitialAd = InterstitialAd(appInstance)
                        interstitialAd.adUnitId = it.id
                        val name = it.name
                        // each ad reports its own load: the listener they share cannot tell which one loaded
                        interstitialAd.adListener = object: AdListener() {
                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                mListener?.interstitialLoaded(name)
                            }

                            // Failure, open and close forward to mAdListener, which reports them
                            // through mListener.
                            override fun onAdFailedToLoad(error: LoadAdError) = mAdListener.onAdFailedToLoad(error)

                            override fun onAdOpened() = mAdListener.onAdOpened()

                            override fun onAdClosed() = mAdListener.onAdClosed()
                        }
                        interstitialAd.loadAd(adRequest)
                        adMobInterstitials[it.name] = interstitialAd
                    }
                }
                AD_TYPE.REWARD -> {
                    // Each REWARD entry builds and loads a new RewardedAd, dropping any earlier
                    // one held here.
                    mRewardedVideoAd = RewardedAd(appInstance, it.id)
                    mRewardedVideoAd?.loadAd(adRequest, mAdLoadCallback)
                    currentVideoRewardUnitId = it.id
                }
                AD_TYPE.NATIVE -> {
                    nativeAdId = it.id
                }
                else -> {}
            }
        }

    }

    /**
     * Returns false when no REWARD entry has been loaded, and also while the loaded ad is still in
     * flight or has failed.
     */
    fun isVideoRewardLoaded(): Boolean {
        return if (mRewardedVideoAd != null) {
            mRewardedVideoAd!!.isLoaded
        } else {
            false
        }
    }

    /**
     * Returns true only when a loaded rewarded ad was shown; rewardStarted is called right after
     * show is invoked, and on false the callback gets no call.
     */
    fun showVideoReward(activity: Activity, callback: RewardListener): Boolean {
        currentCallback = callback
        if (mRewardedVideoAd != null) {
            if (mRewardedVideoAd!!.isLoaded) {
                mRewardedVideoAd!!.show(activity, RewardedAdCallbackImpl(callback))
                callback.rewardStarted()
                return true
            }
        }
        return false
    }

    /**
     * The callback reported is the one last passed to showVideoReward; before any show call it is
     * null and the failure goes unreported.
     */
    var mAdLoadCallback: RewardedAdLoadCallback = object: RewardedAdLoadCallback() {
        override fun onRewardedAdFailedToLoad(error: LoadAdError) {
            super.onRewardedAdFailedToLoad(error)
            currentCallback?.rewardInterrupted()
        }
    }

    /**
     * Returns false for a name never loaded, as well as for one still loading or whose load
     * failed.
     */
    override fun isAdLoaded(name: String): Boolean {
        return if (adMobInterstitials.containsKey(name)) {
            adMobInterstitials[name]!!.isLoaded
        } else {
            false
        }
    }

    /**
     * The listener argument defaults to the current mListener and, when non-null, replaces it, so
     * later interstitial events from mAdListener go to it. A name missing from the map leaves
     * currentInterstitialAd as an earlier call set it, and that ad is the one checked and shown.
     */
    fun showAd(name: String, listener: IAdsListener? = mListener): Boolean {
        if (listener != null) {
            mListener = listener
        }
        if (adMobInterstitials.containsKey(name)) {
            currentInterstitialAd = adMobInterstitials[name]
        }
        val currentAd = currentInterstitialAd
        return if (currentAd != null && currentAd.isLoaded) {
            currentAd.show()
            true
        } else {
            false
        }
    }

    /**
     * Only a RelativeLayout is filled, and any other view or null is ignored. The first BANNER
     * entry supplies the unit id; without one, adModel stays null and no unit id is set.
     */
    fun loadBanner(view: View?, listener: IBannerListener? = null) {
        if (view != null && view is RelativeLayout) {
            val adView = AdView(view.context)
            var adModel: AdModel? = null
            for (it in adsList) {
                if (it.type == AD_TYPE.BANNER) {
                    adView.adUnitId = it.id
                    adModel = it
                    break
                }
            }
            adView.adListener = BannerAdListener(listener, adModel, adView, this)
            adView.adSize = AdSize.SMART_BANNER

            // Removing existing children makes repeated calls replace the banner rather than stack
            // banners.
            view.removeAllViews()
            view.addView(adView, RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            adView.loadAd(adRequest)
        }
    }

    /**
     * Every delivered ad is added to one list, and onNativeAdsReady fires from an ad callback only
     * once adLoader reports it is no longer loading, passing the whole list gathered so far.
     */
    fun requestNativeAds(numberOfAds: Int = 5, callback: INativeListener) {
        val nativeAds = ArrayList<UnifiedNativeAd>()
        val builder = AdLoader.Builder(appInstance, nativeAdId).forUnifiedNativeAd { ad ->
            nativeAds.add(ad)
            if (!adLoader.isLoading) {
                callback.onNativeAdsReady(nativeAds)
            }
        }.withAdListener(NativeAdLoaderListener(callback)).withNativeAdOptions(NativeAdOptions.Builder().build())

        adLoader = builder.build()
        adLoader.loadAds(adRequest, numberOfAds)
    }

    /**
     * Fills the supplied view, or else inflates R.layout.ad_unified. R.id.ad_container is looked
     * up within that view, which itself matches if it has that id, and it must be a
     * UnifiedNativeAdView or the cast throws.
     */
    fun requestNativeAd(callback: INativeListener, nativeView: View? = null){
        val builder = AdLoader.Builder(appInstance, nativeAdId)

        builder.forUnifiedNativeAd {
            val view = nativeView ?: LayoutInflater.from(appInstance).inflate(R.layout.ad_unified, null)
            val adView = view.findViewById<View>(R.id.ad_container) as UnifiedNativeAdView
            populateUnifiedNativeAdView(it, adView)
            callback.onNativeReady(adView)
        }
                .withAdListener(NativeAdLoaderListener(callback))
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build().loadAd(adRequest)
    }

    /**
     * Destroys the previous native ad before taking the new one, so only the most recent ad stays
     * alive.
     */
    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView){
        if (currentNativeAd != null) {
            currentNativeAd?.destroy()
        }
        currentNativeAd = nativeAd

        // Each asset view is registered only when the layout contains it, so a layout may leave
        // out any of these ids.
        adView.findViewById<MediaView>(R.id.ad_media)?.let {
            adView.mediaView = it
        }

        adView.findViewById<View>(R.id.ad_title)?.let {
            adView.headlineView = it
        }

        adView.findViewById<View>(R.id.ad_body)?.let {
            adView.bodyView = it
        }

        adView.findViewById<View>(R.id.ad_call_to_action)?.let {
            adView.callToActionView = it
        }

        adView.findViewById<View>(R.id.ad_app_icon)?.let {
            adView.iconView = it
        }

        adView.findViewById<View>(R.id.ad_price)?.let {
            adView.priceView = it
        }

        adView.findViewById<View>(R.id.ad_stars)?.let {
            adView.starRatingView = it
        }

        adView.findViewById<View>(R.id.ad_store)?.let {
            adView.storeView = it
        }

        adView.findViewById<View>(R.id.ad_advertiser)?.let {
            adView.advertiserView = it
        }

        // Registered views are cast to fixed types: headline, body, price, store and advertiser to
        // TextView, call to action to Button, icon to ImageView and stars to RatingBar; a layout
        // with other view types throws ClassCastException.
        if (adView.headlineView != null) {
            (adView.headlineView as TextView).text = nativeAd.headline
        }

        if (adView.mediaView != null) {
            adView.mediaView.setMediaContent(nativeAd.mediaContent)
        }

        if (adView.bodyView != null) {
            // A missing text asset makes its view INVISIBLE, which keeps its space in the layout;
            // only the icon below uses GONE.
            if (nativeAd.body == null) {
                adView.bodyView.visibility = View.INVISIBLE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }
        }

        if (adView.callToActionView != null) {
            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = nativeAd.callToAction
            }
        }

        if (adView.iconView != null) {
            if (nativeAd.icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }
        }

        if (adView.priceView != null) {
            if (nativeAd.price == null) {
                adView.priceView.visibility = View.INVISIBLE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = nativeAd.price
            }
        }

        if (adView.storeView != null) {
            if (nativeAd.store == null) {
                adView.storeView.visibility = View.INVISIBLE
            } else {
                adView.storeView.visibility = View.VISIBLE
                (adView.storeView as TextView).text = nativeAd.store
            }
        }

        if (adView.starRatingView != null) {
            if (nativeAd.starRating == null) {
                adView.starRatingView.visibility = View.INVISIBLE
            } else {
                (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }
        }

        if (adView.advertiserView != null) {
            if (nativeAd.advertiser == null) {
                adView.advertiserView.visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as TextView).text = nativeAd.advertiser
                adView.advertiserView.visibility = View.VISIBLE
            }
        }

        // The ad is assigned after all asset views are registered and filled, so the SDK attaches
        // it to the finished view.
        adView.nativeAd = nativeAd
        val vc = nativeAd.videoController
        // Video lifecycle callbacks are attached only when the ad carries video content.
        if (vc != null && vc.hasVideoContent()) {
            vc.videoLifecycleCallbacks = VideoLifecycleCallbacksImpl()
        }
    }
}
