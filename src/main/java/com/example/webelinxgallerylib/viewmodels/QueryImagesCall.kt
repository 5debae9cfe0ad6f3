/*
 * Exposes the view model's image query as a suspend function value that callers can pass along.
 */
package com.example.webelinxgallerylib.viewmodels

import com.example.webelinxgallerylib.data.MediaStoreImage

internal class QueryImagesCall(private val receiver: GalleryViewModel) : suspend () -> List<MediaStoreImage> {
    override suspend fun invoke(): List<MediaStoreImage> = receiver.queryImages()
}
