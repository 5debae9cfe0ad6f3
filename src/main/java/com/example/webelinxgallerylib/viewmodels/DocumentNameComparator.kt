package com.example.webelinxgallerylib.viewmodels

import com.example.webelinxgallerylib.data.CachingDocumentFile

class DocumentNameComparator<T>() :
    Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as CachingDocumentFile).name, (o2 as CachingDocumentFile).name)
    }
}
