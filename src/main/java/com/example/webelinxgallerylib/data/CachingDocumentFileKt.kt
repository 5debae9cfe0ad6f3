@file:JvmName("CachingDocumentFileKt")

package com.example.webelinxgallerylib.data

import androidx.documentfile.provider.DocumentFile

fun Array<DocumentFile>.toCachingList(): List<CachingDocumentFile> {
    val list = arrayListOf<CachingDocumentFile>()
    forEach {
        list.add(CachingDocumentFile(it))
    }
    return list
}
