// Stands in for com.mukesh.imageproccessing.PhotoFilter of mukeshsolanki's photofilter (not served), which renders a
// filter with GL on its GLSurfaceView and hands the result to its OnProcessingCompletionListener: here the filter is
// computed on the CPU, shown as the view's background and handed on at once, on the calling thread.
package com.mukesh.imageproccessing;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;

import com.mukesh.imageproccessing.filters.Filter;

public class PhotoFilter {

    private final GLSurfaceView effectsView;
    private final OnProcessingCompletionListener onProcessingCompletionListener;

    public PhotoFilter(GLSurfaceView effectsView, OnProcessingCompletionListener onProcessingCompletionListener) {
        this.effectsView = effectsView;
        this.onProcessingCompletionListener = onProcessingCompletionListener;
    }

    /** Filters the (mutable) bitmap in place and hands it to the listener. */
    public void applyEffect(Bitmap bitmap, Filter filter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = filter.apply(pixels[i]);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        effectsView.post(() -> effectsView.setBackground(new BitmapDrawable(effectsView.getResources(), bitmap)));
        onProcessingCompletionListener.onProcessingComplete(bitmap);
    }
}
