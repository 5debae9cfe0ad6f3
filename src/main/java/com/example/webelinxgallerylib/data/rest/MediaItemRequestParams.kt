package com.example.webelinxgallerylib.data.rest

/** Body of the Google Photos Library search: the media items of one album. */
class MediaItemRequestParams(
    val albumId: String
)
