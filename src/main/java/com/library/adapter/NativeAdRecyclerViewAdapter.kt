package com.library.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.zallalin.application.basemodule.adapter.NativeAdRecyclerViewAdapterBase

open class NativeAdRecyclerViewAdapter : NativeAdRecyclerViewAdapterBase {
    private val nativeLayoutId: Int

    /**
     * @param data The list of content and native ads that this adapter will display.
     * @param nativeLayoutId The resource id of the layout to be used to display native ads.
     * @param nativeAdSettings Native ad settings.
     */
    constructor(
        data: List<Any>,
        nativeLayoutId: Int,
        nativeAdSettings: NativeAdSettings
    ) : super(data, nativeAdSettings) {
        this.nativeLayoutId = nativeLayoutId
    }

    /**
     * Creates the [RecyclerView.ViewHolder] used to display the native ad in your
     * [RecyclerView.Adapter]. Override this method to customize the view holder's look and feel.
     *
     * @param parent A reference to the parent [ViewGroup] that the native ad's view holder
     * will be contained in.
     * @param viewType An integer representing the view type.
     * @return a [RecyclerView.ViewHolder] to display your native ad.
     */
    override fun createNativeAdItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Inflate the layout for the native ad.
        val adView = LayoutInflater.from(parent.context).inflate(
            nativeLayoutId, null
        )

        // Create a NativeViewHolder to adView.
        val nativeViewHolder = NativeViewHolder(adView)

        // Setup custom native ad holder.
        setupNativeAdHolder(nativeViewHolder, adView)

        // adContainer is the root ViewGroup for your native ad layout. When it is a
        // UnifiedNativeAdView, the headline, call-to-action and media views are mapped onto it.
        val adContainer = nativeViewHolder.adContainer
        // setupNativeAdHolder has already run here, so a subclass can fill in the holder's views
        // before they are mapped. The mapping happens once per holder, before any bind calls
        // setNativeAd on this container.
        if (adContainer is UnifiedNativeAdView) {
            adContainer.setBackgroundColor(nativeAdSettings.bgdColor)
            adContainer.headlineView = nativeViewHolder.adTitle
            adContainer.callToActionView = nativeViewHolder.adCta
            val adMedia = nativeViewHolder.adMedia
            // Only a MediaView can be registered as the media view; any other view in that slot is
            // left unmapped.
            if (adMedia is MediaView) {
                adContainer.mediaView = adMedia
            }
        }

        //Set padding, background color of Title and CTA button
        nativeViewHolder.setTitleAndCtaStyle(adView.context, nativeAdSettings)
        return nativeViewHolder
    }

    /**
     * Displays the native ad's content in the native `RecyclerView.ViewHolder` that's
     * created by your implementation of
     * [NativeAdRecyclerViewAdapterBase.createNativeAdItemViewHolder].
     *
     * @param viewHolder A view holder for a native ad.
     * @param position The position of `viewHolder` within the `RecyclerView`,
     * as determined by an `RecyclerView` method.
     */
    override fun onBindNativeItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindNativeItemViewHolder(viewHolder, position)
        // Cast NativeAd and NativeViewHolder to their respective classes.
        val nativeAd: UnifiedNativeAd =
            data[position] as UnifiedNativeAd
        // Precondition: data at position is a UnifiedNativeAd and the holder came from
        // createNativeAdItemViewHolder. Otherwise these casts throw ClassCastException.
        val nativeViewHolder = viewHolder as NativeViewHolder

        // Set the call-to-action text.
        val adCta = nativeViewHolder.adCta
        // A layout without a call-to-action or headline view leaves these null, and the text is
        // skipped.
        adCta?.text = nativeAd.callToAction
        // Set the headline text.
        val adTitle = nativeViewHolder.adTitle
        adTitle?.text = nativeAd.headline
        // adContainer is the root ViewGroup for your native ad layout; bind the ad to it
        // when it is a UnifiedNativeAdView.
        val adContainer = nativeViewHolder.adContainer
        if (adContainer is UnifiedNativeAdView) {
            // Runs after the texts are set and on every bind, so a recycled holder switches to the
            // ad at its new position.
            adContainer.setNativeAd(nativeAd)
        }
    }

    /**
     * Performs any additional setup required for a newly created native ad holder. As its name
     * suggests, `setupNativeAdHolder` is only called when a new native ad holder is created,
     * unlike [NativeAdRecyclerViewAdapterBase.onBindNativeItemViewHolder].
     *
     * @param nativeAdHolder The [NativeViewHolder] with the ad view.
     * @param view The parent view of the native ad.
     */
    open fun setupNativeAdHolder(
        nativeAdHolder: NativeViewHolder,
        view: View
    ) {
    }
}
