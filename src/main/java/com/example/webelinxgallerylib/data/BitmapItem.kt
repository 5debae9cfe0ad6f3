package com.example.webelinxgallerylib.data

import android.graphics.Bitmap

/**
 * Wraps a single Bitmap as a UniversalItem so it can sit alongside other item kinds.
 */
class BitmapItem(
    val bitmap: Bitmap
): UniversalItem()
