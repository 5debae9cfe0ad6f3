/*
 * Native ad callbacks for one ready view, a list of ads, or not ready.
 */
package com.zallalin.application.basemodule.ads

import android.view.View

interface INativeListener {
    fun onNativeReady(nativeView: View)
    fun onNativeAdsReady(ads: List<*>)
    fun onNativeNotReady()
}
