/*
 * Callbacks a gallery host implements for a single item or custom item picked, a selection list
 * that changed or is done, and the selection limit being hit.
 */
package com.example.webelinxgallerylib.fragments

import com.example.webelinxgallerylib.data.CustomItem
import com.example.webelinxgallerylib.data.UniversalItem

interface GalleryListener {
    fun singleImageSelected(item: UniversalItem)
    fun customItemSelected(item: CustomItem)
    fun selectedImagesChanges(selectedImages: ArrayList<UniversalItem>)
    fun selectionDone(selectedImages: ArrayList<UniversalItem>)
    fun maxSelectionReached()
}
