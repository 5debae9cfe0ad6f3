/*
 * Holds static pixel and checked-flag arrays with a mask width and height, none of them allocated
 * here. It also has a private helper that walks a view tree and detaches and recycles its
 * drawables.
 */
package com.belrevan.helpers.collage;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CollageHelper {

	public static int numOfBitmaps = 0;
	public static int[] pixels;
	public static boolean[] pixelsChecked;
	public static int maskWidth;
	public static int maskHeight;

	public Point dot;

    /**
     * Works depth-first. It drops the background's callback, recycles an ImageView's bitmap and
     * empties its image, then recurses into each child of a ViewGroup. A non-BitmapDrawable in an
     * ImageView makes the cast throw ClassCastException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView img = ((ImageView)view);
            if (img.getDrawable() != null) {
                ((BitmapDrawable)img.getDrawable()).getBitmap().recycle();
            }
            img.setImageDrawable(null);
            img.setImageResource(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
    }

}
