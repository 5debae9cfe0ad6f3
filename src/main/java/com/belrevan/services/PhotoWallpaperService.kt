/*
 * Live wallpaper engine that paints a stored bitmap onto the wallpaper surface from a main-thread
 * loop, redrawing every 40 ms while visible. Both bitmaps live in the companion object, so all
 * engines of the service share them. prevBitmap is snapshotted when an engine is created and is
 * what the preview shows. bitmap is filled only when setWallpaper copies prevBitmap. Hiding,
 * surface loss and destruction each cancel the pending frame, and destruction also unregisters the
 * receiver registered at construction.
 */
package com.belrevan.services

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.belrevan.R
import com.belrevan.helpers.appHelpers.PhotoStudio
import com.belrevan.interfaces.WallpaperInterface
import com.belrevan.receivers.WallpaperBroadcastReceiver

class PhotoWallpaperService: WallpaperService() {

    companion object{
        /**
         * Drawn outside preview; it stays null, so nothing is painted, until setWallpaper runs.
         */
        private var bitmap: Bitmap? = null
        private var prevBitmap: Bitmap? = null
    }

    override fun onCreateEngine(): Engine {
        return PhotoWallpaperEngine()
    }

    inner class PhotoWallpaperEngine : Engine(),WallpaperInterface {

        private val wallpaperBroadcastReceiver = WallpaperBroadcastReceiver(this)

        private val handler = Handler(Looper.getMainLooper())
        private val runnable = Runnable { onDraw() }

        init{
            if(PhotoStudio.finishBitmap != null){
                // This mutable copy is taken once per engine, so later changes to
                // PhotoStudio.finishBitmap are not seen here.
                prevBitmap = PhotoStudio.finishBitmap.copy(PhotoStudio.finishBitmap.config!!,true)
            }
            LocalBroadcastManager.getInstance(baseContext)
                .registerReceiver(
                    wallpaperBroadcastReceiver, IntentFilter().apply {
                        addAction(
                            getString(R.string.set_wallpaper_action)
                        )
                    }
                )
        }

        override fun setWallpaper() {
            // Cancelling the queued frame before posting again keeps a single draw loop, and the
            // immediate post shows the new image without waiting 40 ms.
            handler.removeCallbacks(runnable)
            bitmap = prevBitmap?.copy(prevBitmap?.config!!,true)
            handler.post(runnable)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                handler.post(runnable)
            } else {
                handler.removeCallbacks(runnable)
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder?) {
            super.onSurfaceDestroyed(holder)
            handler.removeCallbacks(runnable)
        }

        override fun onDestroy() {
            super.onDestroy()

            handler.removeCallbacks(runnable)

            LocalBroadcastManager.getInstance(baseContext)
                .unregisterReceiver(wallpaperBroadcastReceiver)
        }

        private fun onDraw() {
            val canvas = surfaceHolder.lockCanvas()
            if (canvas == null) { // no surface yet, or none any more: try again on the next frame
                if (isVisible) handler.postDelayed(runnable, 40)
                return
            }
            canvas.save()

            if(isPreview){
                prevBitmap?.let {wallpaperBitmap ->
                    if (canvas.height > canvas.width) {
                        canvas.drawBitmap(wallpaperBitmap, 0f, 0f, Paint())
                    }else{
                        // Landscape canvas: rotate the preview by 90 degrees
                        val matrix = Matrix()
                        matrix.postRotate(90f)
                        // Rotating about the origin maps a point (x, y) to (-y, x), and this shift
                        // then moves it right by the canvas width. On a 1920-wide canvas, (0, 0)
                        // lands at (1920, 0) and (0, 1080) at (840, 0).
                        matrix.postTranslate(canvas.width.toFloat(), 0f)

                        canvas.drawBitmap(
                            wallpaperBitmap,
                            matrix,
                            Paint()
                        )
                    }
                }
            }else{
                bitmap?.let {
                    canvas.drawBitmap(it, 0f, 0f, Paint())
                }
            }

            canvas.restore()
            surfaceHolder.unlockCanvasAndPost(canvas)
            
            // Dropping any frame already queued by setWallpaper or onVisibilityChanged leaves just
            // the one posted below, so draws stay 40 ms apart, about 25 per second.
            handler.removeCallbacks(runnable)

            if (isVisible) {
                handler.postDelayed(runnable, 40)
            }
        }

    }

}
