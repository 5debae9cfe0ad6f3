/*
 * Binds a custom grid cell: setData loads the item's bitmap array into the image with Glide and
 * sets its label text, and a click on the image reports the item stored in the view tag.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.data.CustomItem
import com.example.webelinxgallerylib.data.UniversalItem

class CustomItemHolder(itemView: View, onClick: (UniversalItem) -> Unit) :
    UniversalHolder(itemView, onClick) {
    val imageView: ImageView = itemView.findViewById(R.id.image)
    val folderName: TextView = itemView.findViewById(R.id.folderName)
    
    init {
        // Reads the tag at click time, so it reports whichever item setData bound last to this
        // recycled cell.
        imageView.setOnClickListener { onClick(itemView.tag as UniversalItem) }
    
    }
    
    override fun setData(postion: Int, universalItem: UniversalItem) {
        super.setData(postion, universalItem)
        val customItem = universalItem as CustomItem
        Glide.with(imageView).load(customItem.bitmapArray).thumbnail(0.33f).centerCrop().into(imageView)
        itemView.tag = customItem
        folderName.text = customItem.text
        
    }
}
