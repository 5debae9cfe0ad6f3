/*
 * Wraps a DocumentFile so that name, type and directory flag are each read once, on first access,
 * and then reused. uri is read through on every access. rename returns a fresh wrapper so the new
 * name is not served from the old cache. toCachingList wraps a whole array.
 */
@file:JvmName("CachingDocumentFileKt")

package com.example.webelinxgallerylib.data

import android.net.Uri
import androidx.documentfile.provider.DocumentFile

/**
 * As a data class, equality and hashCode depend only on the wrapped documentFile.
 */
data class CachingDocumentFile(private val documentFile: DocumentFile) : UniversalItem() {
    val name: String? by lazy {
        documentFile.name
    }
    val type: String? by lazy {
        documentFile.type
    }
    val isDirectory by lazy {
        documentFile.isDirectory
    }

    val uri: Uri
        get() {
            return documentFile.uri
        }

    /** Null when the provider refuses the rename (or the name is taken). */
    fun rename(newName: String) : CachingDocumentFile? {
        if (!documentFile.renameTo(newName)) return null
        // A new wrapper is needed because this instance's lazy name may already hold the old
        // value.
        return CachingDocumentFile(documentFile)
    }
}

/**
 * Keeps the array's order. An empty array gives an empty list.
 */
fun Array<DocumentFile>.toCachingList(): List<CachingDocumentFile> {
    val list = arrayListOf<CachingDocumentFile>()
    forEach {
        list.add(CachingDocumentFile(it))
    }
    return list
}
