/*
 * Exposes the view model's video query as a suspend function value that callers can pass along.
 */
package com.example.webelinxgallerylib.viewmodels

import com.example.webelinxgallerylib.data.MediaStoreVideo

internal class QueryVideosCall(private val receiver: GalleryViewModel) : suspend () -> List<MediaStoreVideo> {
    override suspend fun invoke(): List<MediaStoreVideo> = receiver.queryVideos()
}
