/*
 * Builds a RecyclerView adapter base that mixes ordinary items, native ad slots and empty
 * placeholders in one list, and styles an ad's title and call-to-action views. getItemViewType
 * picks each row's type: registered ad positions are checked first, then EmptyItem entries, then
 * the overridable getItemType. onCreateViewHolder and onBindViewHolder dispatch on that type to
 * open hooks that subclasses override. Ad positions are indexes into data itself, and getItemCount
 * is just data.size, so an ad slot takes over the data entry at that index rather than adding a
 * row.
 */
package com.zallalin.application.basemodule.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * getItemViewType returns these codes and onCreateViewHolder switches on them, so each must stay
 * distinct.
 */
private const val ITEM_VIEW_TYPE = 0
private const val NATIVE_AD_VIEW_TYPE = 1
private const val EMPTY_VIEW_TYPE = 2

open class NativeAdRecyclerViewAdapterBase(
    val data: List<Any>,
    val nativeAdSettings : NativeAdSettings
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * addNativeAdPosition keeps this list free of duplicates. Neither add nor remove notifies
     * RecyclerView, so a change only appears once rows are rebound.
     */
    private val nativeAdPosition : MutableList<Int> = mutableListOf()
    fun addNativeAdPosition(position: Int) {
        if (!nativeAdPosition.contains(position)) {
            nativeAdPosition.add(position)
        }
    }

    fun removeNativeAdPosition(position: Int) {
        // On a MutableList<Int>, Kotlin's remove takes the element, not an index, so this drops
        // the matching position; an absent position is ignored.
        nativeAdPosition.remove(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE -> {
                createItemViewHolder(parent, viewType)
            }
            NATIVE_AD_VIEW_TYPE -> {
                createNativeAdItemViewHolder(parent, viewType)
            }
            EMPTY_VIEW_TYPE -> {
                // Empty slots get a bare RelativeLayout, and onBindViewHolder never binds it.
                EmptyViewHolder(RelativeLayout(parent.context))
            }
            else -> createNativeAdItemViewHolder(parent, viewType)
        }
    }

    open fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EmptyViewHolder(RelativeLayout(parent.context))
    }

    open fun createNativeAdItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return EmptyViewHolder(RelativeLayout(parent.context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // EMPTY_VIEW_TYPE, and any other code returned by getItemType, matches no branch here and
        // is left unbound.
        when (getItemViewType(position)) {
            ITEM_VIEW_TYPE -> {
                onBindItemViewHolder(holder, position)
            }
            NATIVE_AD_VIEW_TYPE -> {
                onBindNativeItemViewHolder(holder, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // The ad check runs before data is read, so an ad slot hides the data entry at that index.
        // For example, with ad positions [3] and five items, index 3 shows an ad and only four
        // data items appear.
        return when (position) {
            in nativeAdPosition -> {
                NATIVE_AD_VIEW_TYPE
            }
            else -> when (data[position]) {
                is EmptyItem -> EMPTY_VIEW_TYPE
                else -> getItemType(position)
            }
        }
    }

    open fun getItemType(position: Int): Int {
        return ITEM_VIEW_TYPE
    }

    open fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {}

    open fun onBindNativeItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {}

    class EmptyItem
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    data class NativeAdSettings(
        var radius : Boolean = true,
        var stroke : Boolean = true,
        var bgdColor : Int = Color.GRAY,
        var titleColor : Int = Color.BLACK,
        var ctaTextColor : Int = Color.WHITE,
        var ctaBgdColor : Int = Color.parseColor("#69b73f"),
        var ctaStrokeColor : Int = Color.parseColor("#4fa12a")
    )

    open class NativeViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        var adContainer : ViewGroup? = null
        var adMedia : ViewGroup? = null
        var adTitle : TextView? = null
        var adCta : TextView? = null

        fun setTitleAndCtaStyle(context: Context, nativeAdSettings : NativeAdSettings) {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            if (nativeAdSettings.radius) {
                // Each of the four corners takes an x and a y radius, which is why the array holds
                // eight copies of the 5 dp value.
                val dpToPixel = 5f.dpToPixel(context)
                shape.cornerRadii = floatArrayOf(
                    dpToPixel,
                    dpToPixel,
                    dpToPixel,
                    dpToPixel,
                    dpToPixel,
                    dpToPixel,
                    dpToPixel,
                    dpToPixel
                )
            }
            shape.setColor(nativeAdSettings.ctaBgdColor)
            if (nativeAdSettings.stroke) {
                // The stroke is 3 dp truncated to whole pixels. For example, on a 480 dpi screen
                // it is 3 * 3 = 9 px.
                shape.setStroke(3f.dpToPixel(context).toInt(), nativeAdSettings.ctaStrokeColor)
            }

            // These views start null and are styled only if a subclass assigned them before this
            // call.
            adCta?.let {
                it.background = shape
                it.setTextColor(nativeAdSettings.ctaTextColor)
            }
            adTitle?.let {
                it.setTextColor(nativeAdSettings.titleColor)
            }
        }
    }
}

fun Float.dpToPixel(
    context : Context
) : Float {
    // Scales by densityDpi over DENSITY_DEFAULT (160). For example, 5f at 320 dpi gives 10f
    // pixels.
    return this * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}
