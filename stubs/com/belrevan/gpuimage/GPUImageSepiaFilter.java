// Stands in for GPUImageSepiaFilter of the app's own modified copy of GPUImage (com.belrevan.gpuimage, missing from
// the first commit): the sepia colour matrix, computed on the CPU.
package com.belrevan.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {

    private static final float[][] SEPIA = {
            {0.393f, 0.769f, 0.189f},
            {0.349f, 0.686f, 0.168f},
            {0.272f, 0.534f, 0.131f}
    };

    @Override
    void filter(float[] rgb) {
        float[] source = rgb.clone();
        for (int c = 0; c < 3; c++) {
            rgb[c] = SEPIA[c][0] * source[0] + SEPIA[c][1] * source[1] + SEPIA[c][2] * source[2];
        }
    }
}
