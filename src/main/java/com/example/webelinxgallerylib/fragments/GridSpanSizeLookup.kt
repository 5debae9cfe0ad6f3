package com.example.webelinxgallerylib.fragments

import androidx.recyclerview.widget.GridLayoutManager
import com.example.webelinxgallerylib.adapters.GalleryAdapter

/** Native ad cells take a whole row, every other item one cell. */
class GridSpanSizeLookup(private val galleryFragment: GalleryFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
        if (galleryFragment.galleryAdapter.getItemViewType(position) == GalleryAdapter.NATIVE_AD) galleryFragment.gridLayoutManager.spanCount else 1
}
