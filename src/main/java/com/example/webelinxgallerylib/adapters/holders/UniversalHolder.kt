/*
 * Base for the list holders: setData does nothing here, and showSelector, true by default, lets
 * MediaHolder hide selection marks.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.example.webelinxgallerylib.data.UniversalItem

open class UniversalHolder (itemView: View, onClick: ((universalItem: UniversalItem) -> Unit) = {}):
    RecyclerView.ViewHolder(itemView) {
    var showSelector = true
    open fun setData(postion: Int, universalItem: UniversalItem){}
}
