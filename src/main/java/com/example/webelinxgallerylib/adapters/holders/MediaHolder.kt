/*
 * Adds the selection mark used by the image, GIF and video holders, which call this setData before
 * their own binding.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import android.widget.ImageView

import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.data.UniversalItem

open class MediaHolder(itemView: View, onClick: ((universalItem: UniversalItem) -> Unit)) :
    UniversalHolder(itemView, onClick) {
    val selectedImg: ImageView = itemView.findViewById(R.id.selectedImg)
    override fun setData(postion: Int, universalItem: UniversalItem) {
        super.setData(postion, universalItem)
        // The mark is set to GONE unless the item is selected and showSelector is on, so recycled
        // cells drop old marks.
        if (universalItem.isSelected && showSelector) {
            selectedImg.visibility = View.VISIBLE
        } else {
            selectedImg.visibility = View.GONE
        }
    }
}
