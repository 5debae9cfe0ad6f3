/*
 * Describes a GIF entry by id, display name and date added, and passes its content Uri to
 * UniversalMediaItem. The companion DiffCallback lets list diffing match rows by id and then
 * compare their contents with ==.
 */
package com.example.webelinxgallerylib.data

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil
import java.util.Date

class MediaStoreGif(
    val id: Long,
    val displayName: String,
    val dateAdded: Date,
    contentUri: Uri
) : UniversalMediaItem(contentUri) {

    companion object {
        val DiffCallback = object : DiffUtil.ItemCallback<MediaStoreGif>() {
            override fun areItemsTheSame(oldItem: MediaStoreGif, newItem: MediaStoreGif): Boolean {
                // Rows with the same id count as the same entry, even if the name or date changed.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: MediaStoreGif, newItem: MediaStoreGif): Boolean {
                // DiffUtil calls this only after areItemsTheSame returned true, to decide whether
                // the row must be redrawn.
                return oldItem == newItem
            }
        }
    }
}
