// Stands in for GPUImageRGBFilter of the app's own modified copy of GPUImage (com.belrevan.gpuimage, missing from
// the first commit): red, green and blue each scaled by its factor, computed on the CPU.
package com.belrevan.gpuimage;

public class GPUImageRGBFilter extends GPUImageFilter {

    private final float[] factors;

    public GPUImageRGBFilter(float red, float green, float blue) {
        factors = new float[]{red, green, blue};
    }

    @Override
    void filter(float[] rgb) {
        for (int c = 0; c < 3; c++) {
            rgb[c] *= factors[c];
        }
    }
}
