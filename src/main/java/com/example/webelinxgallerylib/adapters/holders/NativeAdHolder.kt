/*
 * Fills a list cell with a native ad: setData asks the shared BaseNativeCreator instance for the
 * ad by id, and once it is ready swaps the cell's children for the ad view.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.example.webelinxgallerylib.Utils.BaseNativeCreator
import com.example.webelinxgallerylib.data.INativeListener
import com.example.webelinxgallerylib.data.UniversalItem

class NativeAdHolder(context: Context, val nativeAdId: String, itemView: View) :
    UniversalHolder(itemView, {}) {
    override fun setData(postion: Int, universalItem: UniversalItem) {
        super.setData(postion, universalItem)
        // Nothing is requested when the instance is null, and a not-ready reply leaves the cell
        // unchanged.
        BaseNativeCreator.ourInstance?.requestNativeAd(nativeAdId,
            object : INativeListener {
                override fun onNativeReady(nativeView: View) {
                    (itemView as ViewGroup).removeAllViews()
                    (itemView as ViewGroup).addView(nativeView)
                }

                override fun onNativeNotReady() {}
            })
    }
}
