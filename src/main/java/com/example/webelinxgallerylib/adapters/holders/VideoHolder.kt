/*
 * Binds a video cell: MediaHolder's setData sets the selection mark, then the item is stored in
 * the tag and Glide loads its content URI into the image.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.data.MediaStoreVideo
import com.example.webelinxgallerylib.data.UniversalItem

class VideoHolder(itemView: View, onClick: (universalItem: UniversalItem) -> Unit) : MediaHolder(itemView, onClick) {
    val imageView: ImageView = itemView.findViewById(R.id.image)
    init {
        // The cast needs setData to have run first, since the tag holds the item only after
        // binding.
        imageView.setOnClickListener {onClick(itemView.tag as UniversalItem)  }
    }

    override fun setData(postion: Int, universalItem: UniversalItem) {
        super.setData(postion, universalItem)
        val videoItem = universalItem as MediaStoreVideo
        itemView.tag = videoItem
        Glide.with(imageView)
            .load(videoItem.contentUri)
            .thumbnail(0.33f)
            .centerCrop()
            .into(imageView)
    }
}
