// Stands in for GPUImagePosterizeFilter of the app's own modified copy of GPUImage (com.belrevan.gpuimage, missing
// from the first commit): each channel rounded to the nearest of colorLevels steps, computed on the CPU.
package com.belrevan.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {

    private final int colorLevels;

    public GPUImagePosterizeFilter(int colorLevels) {
        this.colorLevels = colorLevels;
    }

    @Override
    void filter(float[] rgb) {
        for (int c = 0; c < 3; c++) {
            rgb[c] = Math.round(rgb[c] * colorLevels) / (float) colorLevels;
        }
    }
}
