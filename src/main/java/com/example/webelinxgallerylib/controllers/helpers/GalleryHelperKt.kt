@file:JvmName("GalleryHelperKt")

package com.example.webelinxgallerylib.controllers.helpers

val TAG = "GalleryHelperTAG"
