/*
 * Callback receiving the processed bitmap, possibly null, once processing completes.
 */
package com.mukesh.imageproccessing

import android.graphics.Bitmap

interface OnProcessingCompletionListener {

    fun onProcessingComplete(bitmap: Bitmap?)
}
