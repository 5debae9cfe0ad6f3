/*
 * Fetches the media items of one remote photo album and publishes them to the gallery view model's
 * data stream. It runs as a suspend function that takes a coroutine scope, and it sends the album
 * id with a bearer token read from the view model. Each returned item is wrapped as a server image
 * before the view model mixes in native ads.
 */
package com.example.webelinxgallerylib.viewmodels

import android.net.Uri
import com.example.webelinxgallerylib.Utils.DataRequestState
import com.example.webelinxgallerylib.data.FolderItem
import com.example.webelinxgallerylib.data.MediaServerImage
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.rest.MediaItemRequestParams
import com.example.webelinxgallerylib.repo.network.getNetworkService
import kotlinx.coroutines.CoroutineScope
import java.util.LinkedList

internal class GooglePhotoAlbumSearchTask(
    private val folderItem: FolderItem,
    private val viewModel: GalleryViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val media = getNetworkService().searchMediaItems(
                MediaItemRequestParams(folderItem.folderId),
                authorization = "Bearer ${viewModel.googlePhotosAccessToken}"
            )
                ?.let { response ->
                    LinkedList<MediaServerImage>().apply {
                        // A null response or a null item list gives an empty result, not an error.
                        response.mediaItems?.forEach {
                            add(MediaServerImage(it.id, Uri.parse(it.baseUrl)))
                        }
                    }
                } ?: emptyList()

            val newList = ArrayList<UniversalItem>().apply {
                addAll(media)
            }

            // postValue lets this update come from a background coroutine instead of the main
            // thread.
            viewModel._data.postValue(DataRequestState.Success(viewModel.createListWithNativeAds(newList)!!))

        } catch (e: Exception) {
            // Any exception, including a network failure, is posted as an error state and is not
            // rethrown to the caller.
            viewModel._data.postValue(DataRequestState.Error(e))
        }
    }
}
