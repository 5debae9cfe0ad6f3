/*
 * Runs a supplied loader and publishes its items, with native ads mixed in, as a success state. On
 * the first run it also registers a content observer on external images, so later changes to that
 * collection start a reload through the view model.
 */
package com.example.webelinxgallerylib.viewmodels

import android.app.Application
import android.provider.MediaStore
import com.example.webelinxgallerylib.Utils.DataRequestState
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.helpers.registerObserver
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KSuspendFunction0

internal class LoadDataTask(
    private val whatToLoad: KSuspendFunction0<List<UniversalItem>>,
    private val viewModel: GalleryViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val media = viewModel.createListWithNativeAds(whatToLoad() as ArrayList<UniversalItem>)!!
        viewModel._data.postValue(DataRequestState.Success(media))

        // The null check keeps one observer per view model, so repeated loads reuse it rather than
        // stacking observers.
        if (viewModel.contentObserver == null) {
            // Reload whenever the images collection changes
            viewModel.contentObserver =
                viewModel.getApplication<Application>().contentResolver.registerObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                    // Reloads with the same loader that first registered the observer.
                    viewModel.loadData(whatToLoad)
                }
        }
    }
}
