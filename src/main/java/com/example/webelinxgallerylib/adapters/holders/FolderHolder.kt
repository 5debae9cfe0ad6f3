/*
 * Binds a folder cell and picks its cover by folder type: storage and Google Photos folders show
 * their first file, and the Google Photos entry shows a fixed icon. The bound item goes into the
 * view tag, which the image click listener passes to onClick.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.data.FolderItem
import com.example.webelinxgallerylib.data.UniversalItem

class FolderHolder(itemView: View, onClick: (UniversalItem) -> Unit) :
    UniversalHolder(itemView, onClick) {
    val imageView: ImageView = itemView.findViewById(R.id.image)
    val folderName: TextView = itemView.findViewById(R.id.folderName)
    
    init {
        imageView.setOnClickListener { onClick(itemView.tag as UniversalItem) }
    
    }
    
    override fun setData(postion: Int, universalItem: UniversalItem) {
        super.setData(postion, universalItem)
        
        val folderItem = universalItem as FolderItem
        // Stored before drawing, so a click on the image reports the folder now bound to this
        // recycled cell.
        itemView.tag = folderItem
        when (folderItem.folderType) {
            FolderItem.FolderType.STORAGE -> {
    
                // An empty folder clears the image, so a reused cell does not keep another
                // folder's cover.
                if (folderItem.files.isNotEmpty())
                    Glide.with(imageView).load(
                        folderItem.files[0].contentUri
                    ).thumbnail(0.33f).centerCrop().into(imageView)
                else
                    imageView.setImageResource(0)
    
            }
            FolderItem.FolderType.GOOGLE_PHOTOS_FOLDER -> {
                if (folderItem.files.isNotEmpty())
                    Glide.with(imageView).load(
                        folderItem.files[0].contentUri
                    ).thumbnail(0.33f).centerCrop().into(imageView)
                else
                    imageView.setImageResource(0)
    
            }
            // Loads the bundled icon without a thumbnail pass; folder types not listed here leave
            // the image as it was.
            FolderItem.FolderType.GOOGLE_PHOTOS -> {
                Glide.with(imageView).load(R.drawable.google_photos_icon).centerCrop().into(imageView)
            }
            else -> {}
        }
        
        folderName.text = folderItem.folderName
        
    }
}
