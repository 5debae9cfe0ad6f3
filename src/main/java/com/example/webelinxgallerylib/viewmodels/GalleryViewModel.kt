/*
 * Loads gallery items and publishes them through data as DataRequestState values. Each load method
 * posts Start, then launches LoadDataTask in viewModelScope with one of the suspend queries. The
 * MediaStore queries share queryMedia, which reads on the IO dispatcher, newest first.
 * loadDirectory reads the tree that loadDocuments stored just before. Folder and album navigation
 * push the current state onto previousData before replacing it, and showPreviousData brings the
 * most recent one back. createListWithNativeAds needs galleryConfiguration to hold a value before
 * it runs. onCleared unregisters any contentObserver that has been set.
 */
@file:JvmName("GalleryViewModelKt")

package com.example.webelinxgallerylib.viewmodels

import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.webelinxgallerylib.Utils.DataRequestState
import com.example.webelinxgallerylib.data.CachingDocumentFile
import com.example.webelinxgallerylib.data.FolderItem
import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.MediaStoreGif
import com.example.webelinxgallerylib.data.MediaStoreImage
import com.example.webelinxgallerylib.data.MediaStoreVideo
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.UniversalMediaItem
import com.example.webelinxgallerylib.data.toCachingList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.reflect.KSuspendFunction0

val TAG = "MAViewModelTAG"

class GalleryViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built on first access by DefaultConfigurationFactory; setGalleryConfiguration replaces its
     * value.
     */
    private val _galleryConfiguration by lazy(DefaultConfigurationFactory)
    val galleryConfiguration: LiveData<GalleryConfiguration>
        get() = _galleryConfiguration

    /**
     * Internal rather than private, so other classes in the same module can post states to it.
     */
    internal val _data = MutableLiveData<DataRequestState>()
    val data: LiveData<DataRequestState>
        get() = _data

    val googleIntent: LiveData<Intent> = MutableLiveData()
    var googlePhotosAccessToken: String? = null
    /**
     * Set from outside; onCleared unregisters it if it is not null.
     */
    var contentObserver: ContentObserver? = null
    /**
     * Written by loadDocuments and read by loadDirectory; while it is null, the listing is empty.
     */
    private var documentsTree: DocumentFile? = null
    /**
     * Used as a stack: push and poll both work at the head, so the state pushed last comes back
     * first.
     */
    private val previousData = LinkedList<DataRequestState>()

    fun setGalleryConfiguration(galleryConfiguration: GalleryConfiguration) {
        _galleryConfiguration.value = galleryConfiguration
    }

    fun loadImages(showFolders: Boolean) {
        // Folder mode groups images by bucket; otherwise the list is flat and newest first.
        if (showFolders) {
            loadData(QueryFoldersCall(this)::invoke)
        } else {
            loadData(QueryImagesCall(this)::invoke)
        }
    }

    fun loadVideos() {
        loadData(QueryVideosCall(this)::invoke)
    }

    fun loadGifs() {
        loadData(QueryGifCall(this)::invoke)
    }

    fun loadDocuments(directoryUri: Uri) {
        // Set before the load starts because the launched coroutine reads it on the IO thread.
        documentsTree = DocumentFile.fromTreeUri(getApplication(), directoryUri)
        loadData(LoadDirectoryCall(this)::invoke)
    }

    /**
     * Start goes out before the work is launched, so observers see loading first; viewModelScope
     * cancels the task when the view model is cleared.
     */
    fun loadData(whatToLoad: KSuspendFunction0<List<UniversalItem>>) {
        _data.postValue(DataRequestState.Start)
        viewModelScope.launch(block = LoadDataTask(whatToLoad, this))
    }

    suspend fun queryImages(): List<MediaStoreImage> {
        val images = ArrayList<MediaStoreImage>()
        queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) { id, name, date, uri, _ ->
            images.add(MediaStoreImage(id, name, date, uri))
        }
        return images
    }

    suspend fun queryFolders(): List<FolderItem> {
        // LinkedHashMap keeps first-seen order, and rows come newest first, so folders are ordered
        // by their newest image; a null bucket goes to a folder keyed "".
        val folders = LinkedHashMap<String, ArrayList<UniversalMediaItem>>()
        queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) { id, name, date, uri, bucket ->
            folders.getOrPut(bucket ?: "") { ArrayList() }.add(MediaStoreImage(id, name, date, uri))
        }
        return folders.mapTo(ArrayList()) { FolderItem(it.key, it.value) }
    }

    suspend fun queryVideos(): List<MediaStoreVideo> {
        val videos = ArrayList<MediaStoreVideo>()
        queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) { id, name, date, uri, _ ->
            videos.add(MediaStoreVideo(id, name, date, uri))
        }
        return videos
    }

    suspend fun queryGif(): List<MediaStoreGif> {
        val gifs = ArrayList<MediaStoreGif>()
        // Only rows whose MIME type is exactly image/gif are returned.
        queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "${MediaStore.MediaColumns.MIME_TYPE} = ?", arrayOf("image/gif")) { id, name, date, uri, _ ->
            gifs.add(MediaStoreGif(id, name, date, uri))
        }
        return gifs
    }

    /** Reads a MediaStore collection, newest first, on the IO dispatcher: id, name, date added, content uri, folder. */
    private suspend fun queryMedia(
        collection: Uri,
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        onItem: (Long, String, Date, Uri, String?) -> Unit
    ) = withContext(Dispatchers.IO) {
        // The cursor below reads these columns by position 0 to 3, so reordering them means
        // changing those indexes too.
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        )
        // A null cursor yields no items and no error; use closes the cursor after the loop.
        getApplication<Application>().contentResolver.query(
            collection, projection, selection, selectionArgs, "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // The row id both identifies the item and is appended to the collection uri to
                // build its content uri.
                val id = cursor.getLong(0)
                // DATE_ADDED is in seconds, so it is scaled to milliseconds (5 becomes 5000); a
                // null display name becomes "".
                onItem(
                    id, cursor.getString(1) ?: "", Date(TimeUnit.SECONDS.toMillis(cursor.getLong(2))),
                    ContentUris.withAppendedId(collection, id), cursor.getString(3)
                )
            }
        }
    }

    /**
     * Returns an empty list when no tree is set or the listing returns null; otherwise it returns
     * the tree's files sorted by DocumentNameComparator, copied into a fresh ArrayList.
     */
    suspend fun loadDirectory(): List<CachingDocumentFile> = withContext(Dispatchers.IO) {
        ArrayList(
            documentsTree?.listFiles()?.toCachingList()
                ?.sortedWith(DocumentNameComparator()) ?: emptyList()
        )
    }

    /** Puts a native ad cell after the first [GalleryConfiguration.firstBannerAt] rows, then every bannerSpan rows. */
    fun createListWithNativeAds(list: ArrayList<UniversalItem>): List<UniversalItem>? {
        // galleryConfiguration must already hold a value here.
        val configuration = galleryConfiguration.value!!
        // With no native ad id, the same list instance comes back unchanged.
        if (configuration.nativeAdId.isEmpty()) return list
        // Counts are in rows scaled to items: firstBannerAt 2, spanCount 3 and bannerSpan 4 give
        // firstAt 6 and every 12, so ad cells go before items 6, 18, 30 and so on; spanCount and
        // bannerSpan must be positive for the modulo.
        val firstAt = configuration.firstBannerAt * configuration.spanCount
        val every = configuration.bannerSpan * configuration.spanCount
        val withAds = ArrayList<UniversalItem>()
        list.forEachIndexed { index, item ->
            if (index >= firstAt && (index - firstAt) % every == 0) withAds.add(UniversalItem())
            withAds.add(item)
        }
        return withAds
    }

    fun folderSelected(folderItem: FolderItem) {
        // The folder list is saved so that showPreviousData can return to it.
        _data.value?.let { previousData.push(it) }
        _data.postValue(DataRequestState.Success(createListWithNativeAds(ArrayList(folderItem.files))!!))
    }

    fun onGooglePhotoAlbumClick(folderItem: FolderItem) {
        _data.value?.let { previousData.push(it) }
        // Start is shown while GooglePhotoAlbumSearchTask runs.
        _data.postValue(DataRequestState.Start)
        viewModelScope.launch(block = GooglePhotoAlbumSearchTask(folderItem, this))
    }

    fun showPreviousData() {
        // On an empty stack, poll returns null and nothing is posted.
        previousData.poll()?.let { _data.postValue(it) }
    }

    override fun onCleared() {
        // Unregistered here so the resolver stops calling back into a cleared view model.
        contentObserver?.let { getApplication<Application>().contentResolver.unregisterContentObserver(it) }
        super.onCleared()
    }
}
