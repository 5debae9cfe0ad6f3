package com.example.webelinxgallerylib.data.rest

/** Answer of the Google Photos Library search. */
class MediaItemsResponse(
    val mediaItems: List<MediaItem>?
) {
    class MediaItem(
        val id: String?,
        val baseUrl: String
    )
}
