// Stands in for GPUImageGrayscaleFilter of the app's own modified copy of GPUImage (com.belrevan.gpuimage, missing
// from the first commit): each pixel becomes the grey of its luminance, computed on the CPU.
package com.belrevan.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    void filter(float[] rgb) {
        float luminance = luminance(rgb);
        rgb[0] = luminance;
        rgb[1] = luminance;
        rgb[2] = luminance;
    }
}
