/*
 * Declares one back-press callback whose Boolean answer goes to its caller.
 */
package com.example.webelinxgallerylib

interface IOnBackPressed {
    fun onBackPressed(): Boolean
}
