/*
 * Binds an image cell: after MediaHolder sets the selection mark, the item goes into the view tag
 * for the click listener and Glide loads its content URI.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.UniversalMediaItem

class ImageHolder(itemView: View, onClick: (universalItem: UniversalItem) -> Unit) :
    MediaHolder(itemView, onClick) {
    val imageView: ImageView = itemView.findViewById(R.id.image)
    init {
        imageView.setOnClickListener { onClick(itemView.tag as UniversalItem) }
    }

    override fun setData(postion: Int, universalItem: UniversalItem) {
        super.setData(postion, universalItem)
        val imageItem = universalItem as UniversalMediaItem
        itemView.tag = imageItem
        // The placeholder drawable shows until the thumbnail or the full image arrives, covering
        // any picture left over from recycling.
        Glide.with(imageView).load(imageItem.contentUri)
            .placeholder(R.drawable.placeholder).thumbnail(0.33f).centerCrop().into(imageView)
    }

}
