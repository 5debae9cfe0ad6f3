/*
 * Shows a full-screen splash over rootLayout with a progress bar and percentage text driven by a
 * 0–100 ValueAnimator. showLoader attaches the view and runs the animation for duration, and when
 * the animation ends the no-argument finishLoader detaches the view. The listener overload instead
 * swaps in a short animator from the current progress to 100 and notifies the caller without
 * removing the view. Both paths share the animator field and the single updateListener.
 */
package com.zallalin.application.basemodule.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.zallalin.application.basemodule.R

abstract class LoaderBase(val activity : Activity,
                          val rootLayout: ViewGroup,
                          val image: Bitmap,
                          val duration: Long = 10000,
                          val progressType: ProgressType = ProgressType.MIX,
                          val mPublicListener: IPublicLoaderListener? = null) {

    lateinit var loaderView: View
    lateinit var splashBgd: ImageView
    lateinit var progressText: TextView
    lateinit var progressBar: ProgressBar
    /**
     * Replaced by the listener overload of finishLoader, so the field always refers to the current
     * animation.
     */
    var animator: ValueAnimator = ValueAnimator.ofInt(0, 100)
    /**
     * The cast holds because every animator here is built with ofInt; each frame copies the value
     * to both views, so the bar and text stay in step.
     */
    val updateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val value: Int = animation.animatedValue as Int
        progressBar.progress = value
        progressText.text = "$value %"
        progressBar.invalidate()
        Log.i("PROGRESS", "$value %")
    }

    init {
        // Inflating with a null parent means the layout's root layout_* attributes are not
        // applied; the lookups must run here so the lateinit views exist before any other call.
        loaderView = LayoutInflater.from(activity).inflate(R.layout.item_splash, null)
        splashBgd = loaderView.findViewById(R.id.splashBgd)
        progressText = loaderView.findViewById(R.id.progressText)
        progressBar = loaderView.findViewById(R.id.progressBar)
    }

    open fun showLoader() {
        rootLayout.addView(loaderView)
        splashBgd.setImageBitmap(image)
        // MIX leaves both views visible; INVISIBLE keeps the hidden view's space, so the layout
        // does not shift.
        when (progressType) {
            ProgressType.MIX -> {}
            ProgressType.HORIZONTAL_BAR -> {
                progressText.visibility = View.INVISIBLE
            }
            ProgressType.NUMBER -> {
                progressBar.visibility = View.INVISIBLE
            }
        }

        // With the default 10000 ms, each percent takes about 100 ms on average.
        animator.duration = duration
        animator.addUpdateListener(updateListener)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Fires on natural completion, so the loader removes itself once progress reaches
                // 100.
                finishLoader()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        animator.start()

    }

    open fun finishLoader() {
        if(animator.isRunning){
            animator.cancel()
        }
        // Forces the final values even when the animation was stopped early.
        progressBar.progress = 100
        progressText.text = "100 %"
        rootLayout.removeView(loaderView)
        rootLayout.invalidate()
    }

    // Runs the remaining progress up to 100 quickly, then notifies the listener
    fun finishLoader(listener: ILoaderListener) {
        // Listeners are removed before cancel because cancel also triggers onAnimationEnd, which
        // would otherwise call finishLoader and remove the view.
        animator.removeAllListeners()
        animator.removeAllUpdateListeners()
        animator.cancel()
        Log.i("PROGRESS", "PAUSE")
        // Starts from the bar's current value, e.g. 37, so only the remaining 63 percent plays,
        // over 500 ms.
        animator = ValueAnimator.ofInt(progressBar.progress, 100)
        animator.duration = 500
        animator.addUpdateListener(updateListener)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The view stays attached; the listener decides what happens next.
                listener.onLoaderFinished()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    enum class ProgressType{
        HORIZONTAL_BAR, NUMBER, MIX
    }

    interface ILoaderListener {
        fun onLoaderFinished()
    }

    interface IPublicLoaderListener {
        fun onLoaderFinished()
    }

}
