package com.example.webelinxgallerylib.data

import android.graphics.Color
import java.io.Serializable

/**
 * Serializable button settings: visibility, a max-reached display flag, label, text color and
 * optional background bytes, so they can travel inside GalleryConfiguration.
 */
class ButtonSetup(
    val visible: Boolean = true,
    val showBtnOnlyWhenMaxReached: Boolean = false,
    val text: String = "Save",
    val textColor: Int = Color.BLACK,
    val bgdBitmapArray: ByteArray? = null
): Serializable
