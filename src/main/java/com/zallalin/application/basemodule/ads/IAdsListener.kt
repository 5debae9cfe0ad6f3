/*
 * Interstitial callbacks in which loaded and closed carry a name and error carries a message.
 */
package com.zallalin.application.basemodule.ads

interface IAdsListener {
    fun interstitialLoaded(name: String)
    fun interstitialError(error: String)
    fun interstitialClosed(name: String)
}
