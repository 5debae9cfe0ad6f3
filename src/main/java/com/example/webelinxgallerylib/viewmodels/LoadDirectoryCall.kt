/*
 * Exposes the view model's directory loading as a suspend function value that callers can pass
 * around.
 */
package com.example.webelinxgallerylib.viewmodels

import com.example.webelinxgallerylib.data.CachingDocumentFile

internal class LoadDirectoryCall(private val receiver: GalleryViewModel) : suspend () -> List<CachingDocumentFile> {
    override suspend fun invoke(): List<CachingDocumentFile> = receiver.loadDirectory()
}
