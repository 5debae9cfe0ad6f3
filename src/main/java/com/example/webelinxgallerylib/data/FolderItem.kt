package com.example.webelinxgallerylib.data

/**
 * Groups media items under a folder name and tags them with a source kind. Defaults are STORAGE
 * and folderId "-1".
 */
class FolderItem (
    val folderName: String,
    val files: ArrayList<UniversalMediaItem>,
    val folderType: FolderType = FolderType.STORAGE,
    val folderId: String = "-1"
): UniversalItem() {
    enum class FolderType {
        STORAGE, GOOGLE_PHOTOS, FACEBOOK, GOOGLE_PHOTOS_FOLDER
    }
}
