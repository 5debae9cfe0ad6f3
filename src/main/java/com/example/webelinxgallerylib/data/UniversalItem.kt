/*
 * A serializable base item whose only state is a selection flag, false at creation.
 */
package com.example.webelinxgallerylib.data

import java.io.Serializable

open class UniversalItem : Serializable {
    var isSelected = false
}
