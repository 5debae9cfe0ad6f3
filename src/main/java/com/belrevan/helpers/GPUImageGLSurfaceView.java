/*
 * A GLSurfaceView whose measured size can be pinned: when mForceSize is set, the parent's
 * constraints are ignored and the view measures to exactly that width and height.
 */
package com.belrevan.helpers;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

import com.belrevan.gpuimage.GPUImageView;

public class GPUImageGLSurfaceView extends GLSurfaceView {

    /**
     * null keeps normal measuring; it is package-private, so only code in this package can set it.
     */
    GPUImageView.Size mForceSize = null;

    public GPUImageGLSurfaceView(Context context) {
        super(context);
    }

    public GPUImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mForceSize != null) {
            // EXACTLY specs make the superclass take these sizes as final.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(mForceSize.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mForceSize.height, View.MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
