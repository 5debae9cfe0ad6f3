/*
 * Relays an ad load failure to the wrapped native listener as onNativeNotReady, after the base
 * handling; other AdListener events keep their default behavior.
 */
package com.library.ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.zallalin.application.basemodule.ads.INativeListener

class NativeAdLoaderListener internal constructor(private val callback: INativeListener) : AdListener() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        callback.onNativeNotReady()
    }
}
