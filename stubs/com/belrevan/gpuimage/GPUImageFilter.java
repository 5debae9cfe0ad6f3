// Stands in for GPUImageFilter of the app's own modified copy of GPUImage (com.belrevan.gpuimage, missing from the
// first commit): the base of the filters, which leaves the picture as it is. Its subclasses work on the CPU.
package com.belrevan.gpuimage;

public class GPUImageFilter {

    public void onInit() {
    }

    /** Filters width x height ARGB pixels in place, one pixel at a time through {@link #filter(float[])}. */
    void apply(int[] pixels, int width, int height) {
        float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            for (int c = 0; c < 3; c++) {
                rgb[c] = (pixels[i] >> (16 - 8 * c) & 0xff) / 255f;
            }
            filter(rgb);
            pixels[i] = pixels[i] & 0xff000000 | channel(rgb[0]) << 16 | channel(rgb[1]) << 8 | channel(rgb[2]);
        }
    }

    /** Changes one pixel's red, green and blue, each 0..1. */
    void filter(float[] rgb) {
    }

    static float luminance(float[] rgb) {
        return 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
    }

    static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255);
    }
}
