/*
 * Orders cached document files by name in natural string order; a null name sorts before any
 * non-null name.
 */
package com.example.webelinxgallerylib.viewmodels

import com.example.webelinxgallerylib.data.CachingDocumentFile

class DocumentNameComparator :
    Comparator<CachingDocumentFile> {
    override fun compare(o1: CachingDocumentFile, o2: CachingDocumentFile): Int {
        return compareValues(o1.name, o2.name)
    }
}
