// Stands in for GPUImageMonochromeFilter of the app's own modified copy of GPUImage (com.belrevan.gpuimage, missing
// from the first commit): the pixel's luminance overlaid on one colour (r, g, b, a), mixed with the pixel by
// intensity, computed on the CPU.
package com.belrevan.gpuimage;

public class GPUImageMonochromeFilter extends GPUImageFilter {

    private final float intensity;
    private final float[] color;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        this.intensity = intensity;
        this.color = color;
    }

    @Override
    void filter(float[] rgb) {
        float luminance = luminance(rgb);
        for (int c = 0; c < 3; c++) {
            float tinted = luminance < 0.5f ? 2f * luminance * color[c] : 1f - 2f * (1f - luminance) * (1f - color[c]);
            rgb[c] += (tinted - rgb[c]) * intensity;
        }
    }
}
