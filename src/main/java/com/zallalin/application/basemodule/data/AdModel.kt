/*
 * Holds one ad's id and name, with a type that defaults to INTERSTITIAL but may be null.
 */
package com.zallalin.application.basemodule.data

data class AdModel(val id: String, val name: String, val type: AD_TYPE? = AD_TYPE.INTERSTITIAL)
