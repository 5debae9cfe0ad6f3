package com.example.webelinxgallerylib.data

import android.view.View

/**
 * Callback pair: receives a ready native view, or is told that none is available.
 */
interface INativeListener {
    fun onNativeReady(nativeView: View)
    fun onNativeNotReady()
}
