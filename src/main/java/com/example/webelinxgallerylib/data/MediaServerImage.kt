package com.example.webelinxgallerylib.data

import android.net.Uri

/**
 * Wraps an image's Uri as a UniversalMediaItem by passing it to the parent constructor.
 */
class MediaServerImage (
    id: String? = null,
    uri: Uri
) : UniversalMediaItem(uri)
