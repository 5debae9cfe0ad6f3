/*
 * Loads the native gpuimage library when the class is first used and exposes its YUV-to-RGB pixel
 * conversion functions.
 */
package com.belrevan.gpuimage;

public class GPUImageNativeLibrary {
    static {
        System.loadLibrary("com.photostudio.gpuimage-library");
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
}
