/*
 * Callback that hands back a filtered bitmap together with an isImageView flag.
 */
package com.belrevan.interfaces;

import android.graphics.Bitmap;

public interface FilterInterface {
    public void onFilterFinish(Bitmap bitmap, boolean isImageView);
}
