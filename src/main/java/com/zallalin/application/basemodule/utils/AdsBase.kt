/*
 * Shared base for ad providers: init stores the Application, prepareAds replaces the held ad list,
 * and each subclass answers whether an ad is loaded by name.
 */
package com.zallalin.application.basemodule.utils

import android.app.Application

import com.zallalin.application.basemodule.ads.IAdsListener
import com.zallalin.application.basemodule.data.AdModel

abstract class AdsBase{
    /**
     * Only set by init, so reading it before init throws.
     */
    protected lateinit var appInstance: Application
    protected val adsList: ArrayList<AdModel> = arrayListOf()
    protected var mListener: IAdsListener? = null
    var mStartListener: IAdsListener? = null

    open fun prepareAds(ads: ArrayList<AdModel>){
        adsList.clear()
        adsList.addAll(ads)
    }

    open fun init(application: Application) {
        appInstance = application
    }

    abstract fun isAdLoaded(name: String): Boolean
}
