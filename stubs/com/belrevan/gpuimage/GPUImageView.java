// Stands in for GPUImageView of the app's own modified copy of GPUImage (com.belrevan.gpuimage, missing from the
// first commit): only its Size (read by GPUImageGLSurfaceView) and OnPictureSavedListener (EditorActivity) are used.
package com.belrevan.gpuimage;

import android.net.Uri;

public class GPUImageView {

    public static class Size {
        public int width;
        public int height;
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}
