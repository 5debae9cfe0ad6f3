// Stands in for GPUImageVibranceFilter of the app's own modified copy of GPUImage (com.belrevan.gpuimage, missing
// from the first commit): saturation raised by vibrance, most where the pixel is least saturated, computed on the CPU.
package com.belrevan.gpuimage;

public class GPUImageVibranceFilter extends GPUImageFilter {

    private final float vibrance;

    public GPUImageVibranceFilter(float vibrance) {
        this.vibrance = vibrance;
    }

    @Override
    void filter(float[] rgb) {
        float max = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        float average = (rgb[0] + rgb[1] + rgb[2]) / 3f;
        float amount = (max - average) * -3f * vibrance;
        for (int c = 0; c < 3; c++) {
            rgb[c] += (max - rgb[c]) * amount;
        }
    }
}
