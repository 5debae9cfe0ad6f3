/*
 * A data request is either started, succeeded with data of any type, or failed with an exception.
 */
package com.example.webelinxgallerylib.Utils

sealed class DataRequestState {
    object Start : DataRequestState()
    class Success<T>(val data: T) : DataRequestState()
    class Error(val e: Exception) : DataRequestState()
}
