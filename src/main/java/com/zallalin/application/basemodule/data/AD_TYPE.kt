/*
 * Ad formats: interstitial, banner, rewarded and native.
 */
package com.zallalin.application.basemodule.data

enum class AD_TYPE {
    INTERSTITIAL, BANNER, REWARD, NATIVE
}
