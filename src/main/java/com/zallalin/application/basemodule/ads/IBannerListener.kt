/*
 * Banner callbacks in which loaded carries a name and error carries a message.
 */
package com.zallalin.application.basemodule.ads

interface IBannerListener {
    fun bannerLoaded(name: String)
    fun bannerError(error: String)
}
