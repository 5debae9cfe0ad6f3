/*
 * Exposes the view model's folder query as a suspend function value for passing around.
 */
package com.example.webelinxgallerylib.viewmodels

import com.example.webelinxgallerylib.data.FolderItem

internal class QueryFoldersCall(private val receiver: GalleryViewModel) : suspend () -> List<FolderItem> {
    override suspend fun invoke(): List<FolderItem> = receiver.queryFolders()
}
