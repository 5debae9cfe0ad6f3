/*
 * Describes the Google Photos Library media search as a Retrofit interface and builds a
 * Gson-backed client for it. The request params go out as a JSON body, and the reply comes back as
 * MediaItemsResponse.
 */
package com.example.webelinxgallerylib.repo.network

import com.example.webelinxgallerylib.data.rest.MediaItemRequestParams
import com.example.webelinxgallerylib.data.rest.MediaItemsResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Where the Google Photos Library API is served; the system property gallery.photos.url points it elsewhere. */
var photosLibraryUrl: String = System.getProperty("gallery.photos.url") ?: "https://photoslibrary.googleapis.com/"

interface NetworkService {
    @POST("v1/mediaItems:search")
    suspend fun searchMediaItems(
        @Body params: MediaItemRequestParams,
        @Header("Authorization") authorization: String
    ): MediaItemsResponse?
}

/**
 * Each call builds a new client from photosLibraryUrl as it is at that moment, and Retrofit
 * rejects a base URL that lacks a trailing slash.
 */
fun getNetworkService(): NetworkService = Retrofit.Builder()
    .baseUrl(photosLibraryUrl)
    .addConverterFactory(GsonConverterFactory.create())
    .build()
    .create(NetworkService::class.java)
