/*
 * Holds a video's id, display name and date added, plus its content Uri.
 */
package com.example.webelinxgallerylib.data

import android.net.Uri
import java.util.Date

class MediaStoreVideo(
    val id: Long,
    val displayName: String,
    val dateAdded: Date,
    contentUri: Uri
) : UniversalMediaItem(contentUri)
