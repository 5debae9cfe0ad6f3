package com.example.webelinxgallerylib.data

import java.io.Serializable

/**
 * Holds every gallery option with its defaults: three columns, single select, images only, folders
 * shown, and at most 10 selections in multi-select. It is Serializable so the builder can put it
 * in an Intent. Serializing it also serializes customItems and buttonSetup.
 */
class GalleryConfiguration(
    var spanCount: Int = 3,
    var firstBannerAt: Int = 2,
    var bannerSpan: Int = 5,
    var isSingleSelect: Boolean = true,
    var showSelector: Boolean = true,
    var maxItemSelected: Int = 10,
    var nativeAdId: String = "",
    var bannerAdId: String = "",
    var type: Type = Type.IMAGE,
    var showFolders: Boolean = true,
    var googlePhotosClientId: String? = null,
    var googlePhotosSecretKey: String? = null,
    var customItems: ArrayList<CustomItem>? = null,
    var buttonSetup: ButtonSetup? = null
): Serializable
