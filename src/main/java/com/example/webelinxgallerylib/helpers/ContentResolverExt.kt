/*
 * Turns a plain callback into a ContentObserver whose changes arrive on the main thread; the
 * caller keeps the returned observer to unregister it later.
 */
package com.example.webelinxgallerylib.helpers

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper

fun ContentResolver.registerObserver(uri: Uri, observer: (selfChange: Boolean) -> Unit): ContentObserver {
    val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            observer(selfChange)
        }
    }
    // Passing true also reports changes to uris below the given one.
    registerContentObserver(uri, true, contentObserver)
    return contentObserver
}
