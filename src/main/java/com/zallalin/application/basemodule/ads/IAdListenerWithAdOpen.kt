/*
 * An interstitial listener that is also told when an interstitial, given by name, opens.
 */
package com.zallalin.application.basemodule.ads

interface IAdListenerWithAdOpen : IAdsListener {
    fun interstitialOpened(name: String)
}
