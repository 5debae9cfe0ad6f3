/*
 * Adds a read-only content Uri to the selectable base item, for media subclasses such as
 * MediaStoreVideo.
 */
package com.example.webelinxgallerylib.data

import android.net.Uri

open class UniversalMediaItem(
    val contentUri: Uri
) : UniversalItem()
