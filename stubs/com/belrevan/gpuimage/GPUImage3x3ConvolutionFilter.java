// Stands in for GPUImage3x3ConvolutionFilter of the app's own modified copy of GPUImage (com.belrevan.gpuimage,
// missing from the first commit), which GPUImageEmbossFilter extends: each pixel becomes the sum of its 3x3
// neighbourhood weighted by the kernel (top row first), computed on the CPU.
package com.belrevan.gpuimage;

public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {

    private float[] convolutionKernel = {0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f};

    public void setConvolutionKernel(float[] convolutionKernel) {
        this.convolutionKernel = convolutionKernel;
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        int[] source = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float[] rgb = new float[3];
                for (int k = 0; k < 9; k++) {
                    int yk = Math.max(0, Math.min(height - 1, y + k / 3 - 1));
                    int xk = Math.max(0, Math.min(width - 1, x + k % 3 - 1));
                    for (int c = 0; c < 3; c++) {
                        rgb[c] += convolutionKernel[k] * (source[yk * width + xk] >> (16 - 8 * c) & 0xff) / 255f;
                    }
                }
                int i = y * width + x;
                pixels[i] = source[i] & 0xff000000 | channel(rgb[0]) << 16 | channel(rgb[1]) << 8 | channel(rgb[2]);
            }
        }
    }
}
