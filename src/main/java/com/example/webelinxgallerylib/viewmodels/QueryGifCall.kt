/*
 * Exposes the view model's GIF query as a suspend function value that callers can pass.
 */
package com.example.webelinxgallerylib.viewmodels

import com.example.webelinxgallerylib.data.MediaStoreGif

internal class QueryGifCall(private val receiver: GalleryViewModel) : suspend () -> List<MediaStoreGif> {
    override suspend fun invoke(): List<MediaStoreGif> = receiver.queryGif()
}
