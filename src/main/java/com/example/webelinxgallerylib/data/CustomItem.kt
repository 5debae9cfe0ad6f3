package com.example.webelinxgallerylib.data

/**
 * Caller-supplied gallery entry: numeric id, image bytes, and an optional label that is empty by
 * default.
 */
class CustomItem (
    val id: Int,
    val bitmapArray: ByteArray,
    val text: String = ""
): UniversalItem()
