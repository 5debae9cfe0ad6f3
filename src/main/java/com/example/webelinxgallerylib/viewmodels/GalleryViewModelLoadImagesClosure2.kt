package com.example.webelinxgallerylib.viewmodels

import com.example.webelinxgallerylib.data.MediaStoreImage

internal class GalleryViewModelLoadImagesClosure2(private val receiver: GalleryViewModel) : suspend () -> List<MediaStoreImage> {
    override suspend fun invoke(): List<MediaStoreImage> = receiver.queryImages()
}
