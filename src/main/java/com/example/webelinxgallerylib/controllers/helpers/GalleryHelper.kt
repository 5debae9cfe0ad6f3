/*
 * Declares an empty GalleryHelper object and a top-level TAG string constant.
 */
@file:JvmName("GalleryHelperKt")

package com.example.webelinxgallerylib.controllers.helpers

@Suppress("unused")
object GalleryHelper

val TAG = "GalleryHelperTAG"
