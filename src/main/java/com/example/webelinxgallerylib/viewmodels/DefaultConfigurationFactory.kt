/*
 * Builds a new live-data holder that already holds a default gallery configuration, for use as a
 * no-argument factory function.
 */
package com.example.webelinxgallerylib.viewmodels

import androidx.lifecycle.MutableLiveData
import com.example.webelinxgallerylib.data.GalleryConfiguration

internal object DefaultConfigurationFactory : () -> MutableLiveData<GalleryConfiguration> {
    override fun invoke(): MutableLiveData<GalleryConfiguration> {
        return MutableLiveData<GalleryConfiguration>().apply { value = GalleryConfiguration() }
    }
}
