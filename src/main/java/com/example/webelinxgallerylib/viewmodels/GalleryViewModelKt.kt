@file:JvmName("GalleryViewModelKt")

package com.example.webelinxgallerylib.viewmodels

val TAG = "MAViewModelTAG"
