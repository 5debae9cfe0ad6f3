/*
 * Gathers gallery options into one GalleryConfiguration through chained setters, each of which
 * writes one field and returns the same builder. The configuration then goes to one of two places:
 * GalleryActivity, launched for a result with IMAGE_PICKER_CODE, or GalleryFragment.newInstance
 * together with a listener. with(context) must run before openActivity() is called without an
 * argument, because mContext is lateinit. The builder keeps one configuration object, so setters
 * called between launches change what later launches receive.
 */
package com.example.webelinxgallerylib.controllers

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.example.webelinxgallerylib.GalleryActivity
import com.example.webelinxgallerylib.data.ButtonSetup
import com.example.webelinxgallerylib.data.CustomItem
import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.Type
import com.example.webelinxgallerylib.fragments.GalleryFragment
import com.example.webelinxgallerylib.fragments.GalleryListener

class GalleryBuilder {


    companion object {
        /**
         * Request code passed to startActivityForResult, so the calling Activity gets it back in
         * onActivityResult and can recognise the gallery's result.
         */
        val IMAGE_PICKER_CODE = 293
    }

    /**
     * Set only by with(). Reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    /**
     * Created once per builder. Every setter writes into this same object instead of building a
     * new one.
     */
    val galleryConfiguration: GalleryConfiguration = GalleryConfiguration()


    fun with(context: Context): GalleryBuilder {
        this.mContext = context
        return this
    }

    fun setSpanCount(spanCount: Int): GalleryBuilder {
        galleryConfiguration.spanCount = spanCount
        return this
    }

    fun setFirstBannerAt(firstBannerAt: Int): GalleryBuilder {
        galleryConfiguration.firstBannerAt = firstBannerAt
        return this
    }

    fun setBannerSpan(bannerSpan: Int): GalleryBuilder {
        galleryConfiguration.bannerSpan = bannerSpan
        return this
    }

    @Suppress("unused")
    fun setSingleSelect(): GalleryBuilder {
        galleryConfiguration.isSingleSelect = true
        return this
    }

    @Suppress("unused")
    fun setMultiSelect(maxItemSelected: Int): GalleryBuilder {
        // Switching to multi-select also sets the cap. setSingleSelect leaves maxItemSelected at
        // its previous value (default 10).
        galleryConfiguration.isSingleSelect = false
        galleryConfiguration.maxItemSelected = maxItemSelected
        return this
    }

    @Suppress("unused")
    fun setType(type: Type): GalleryBuilder {
        galleryConfiguration.type = type
        return this
    }

    fun setBannerAdId(bannerAdId: String) : GalleryBuilder {
        galleryConfiguration.bannerAdId = bannerAdId
        return this
    }


    fun setNativeAdId(nativeAdId: String) : GalleryBuilder {
        galleryConfiguration.nativeAdId = nativeAdId
        return this
    }

    @Suppress("unused")
    fun showFolders(showFolders: Boolean) : GalleryBuilder {
        galleryConfiguration.showFolders = showFolders
        return this
    }

    fun setCustomItems(customItems: ArrayList<CustomItem>) : GalleryBuilder {
        galleryConfiguration.customItems = customItems
        return this
    }

    fun setButtonSetup(buttonSetup: ButtonSetup) : GalleryBuilder {
        galleryConfiguration.buttonSetup = buttonSetup
        return this
    }

    @Suppress("unused")
    fun showSelector(showSelector: Boolean) : GalleryBuilder {
        galleryConfiguration.showSelector = showSelector

        return this
    }


    /**
     * The default mContext is read at call time, so calling with no argument before with() throws.
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    @Suppress("unused")
    fun openActivity(context: Context = mContext) {
        val intent = Intent(context, GalleryActivity::class.java)
        // GalleryConfiguration is Serializable, so it travels under the key "config" as a
        // Serializable extra.
        intent.putExtra("config", galleryConfiguration)
        (context as Activity).startActivityForResult(intent, IMAGE_PICKER_CODE)
    }

    /**
     * Needs no context, so with() is not required on this path.
     */
    @Suppress("unused")
    fun createGalleryFragment(listener: GalleryListener): GalleryFragment {
        return GalleryFragment.newInstance(galleryConfiguration, listener)
    }
}
