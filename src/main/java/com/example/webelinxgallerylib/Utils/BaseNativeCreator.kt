package com.example.webelinxgallerylib.Utils

import com.example.webelinxgallerylib.data.INativeListener

/** Supplies the gallery's native ad cells; the app's ad module registers one as [ourInstance]. */
abstract class BaseNativeCreator {
    companion object {
        var ourInstance: BaseNativeCreator? = null
    }

    abstract fun requestNativeAd(nativeAdId: String, listener: INativeListener)
}
