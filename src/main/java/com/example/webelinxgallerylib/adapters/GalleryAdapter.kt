/*
 * Binds gallery items to a RecyclerView, choosing a holder class by each item's runtime type and a
 * native ad holder for anything unmatched. Each non-ad holder gets the shared click lambda, which
 * asks onItemClick and, on true, flips the item's selection and redraws that cell. showSelector is
 * copied into each holder as it is created, and binding hands the holder its position and item.
 */
package com.example.webelinxgallerylib.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.adapters.holders.CustomItemHolder
import com.example.webelinxgallerylib.adapters.holders.FolderHolder
import com.example.webelinxgallerylib.adapters.holders.GifHolder
import com.example.webelinxgallerylib.adapters.holders.ImageHolder
import com.example.webelinxgallerylib.adapters.holders.NativeAdHolder
import com.example.webelinxgallerylib.adapters.holders.UniversalHolder
import com.example.webelinxgallerylib.adapters.holders.VideoHolder
import com.example.webelinxgallerylib.data.CustomItem
import com.example.webelinxgallerylib.data.FolderItem
import com.example.webelinxgallerylib.data.MediaStoreGif
import com.example.webelinxgallerylib.data.MediaStoreVideo
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.UniversalMediaItem

/** The gallery grid: one holder per item kind; a plain [UniversalItem] marks a native ad cell. */
class GalleryAdapter(
    val data: ArrayList<UniversalItem>,
    val galleryAdId: String,
    val showSelector: Boolean,
    val onItemClick: (UniversalItem) -> Boolean
) : RecyclerView.Adapter<UniversalHolder>() {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        const val IMAGE = 0
        const val VIDEO = 1
        const val GIF = 2
        const val FOLDER = 3
        const val CUSTOM_ITEM = 4
        const val NATIVE_AD = 5
    }

    /**
     * Selection changes only when onItemClick returns true, and indexOf locates the first matching
     * item to redraw.
     */
    private val onClick: (UniversalItem) -> Unit = { item ->
        if (onItemClick(item)) {
            item.isSelected = !item.isSelected
            notifyItemChanged(data.indexOf(item))
        }
    }

    /**
     * The first matching branch wins, and an item matching none becomes a native ad cell.
     */
    override fun getItemViewType(position: Int): Int = when (data[position]) {
        is FolderItem -> FOLDER
        is CustomItem -> CUSTOM_ITEM
        is MediaStoreVideo -> VIDEO
        is MediaStoreGif -> GIF
        is UniversalMediaItem -> IMAGE
        else -> NATIVE_AD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UniversalHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = when (viewType) {
            // Folder and custom items share the folder layout, while videos, GIFs and images share
            // the media layout.
            FOLDER -> FolderHolder(inflater.inflate(R.layout.item_gallery_folder, parent, false), onClick)
            CUSTOM_ITEM -> CustomItemHolder(inflater.inflate(R.layout.item_gallery_folder, parent, false), onClick)
            VIDEO -> VideoHolder(inflater.inflate(R.layout.item_gallery_media, parent, false), onClick)
            GIF -> GifHolder(inflater.inflate(R.layout.item_gallery_media, parent, false), onClick)
            IMAGE -> ImageHolder(inflater.inflate(R.layout.item_gallery_media, parent, false), onClick)
            else -> NativeAdHolder(parent.context, galleryAdId, FrameLayout(parent.context).apply {
                // Full width and as tall as its content, since no inflated layout supplies these
                // sizes.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })
        }
        // Set once per created holder, so every cell gets the same value.
        holder.showSelector = showSelector
        return holder
    }

    override fun onBindViewHolder(holder: UniversalHolder, position: Int) {
        // The holder receives its position together with the item.
        holder.setData(position, data[position])
    }

    override fun getItemCount(): Int = data.size
}
