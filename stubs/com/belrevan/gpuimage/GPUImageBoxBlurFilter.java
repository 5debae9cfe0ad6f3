// Stands in for GPUImageBoxBlurFilter of the app's own modified copy of GPUImage (com.belrevan.gpuimage, missing
// from the first commit): each pixel becomes the mean of the 9 x 9 box around it, computed on the CPU.
package com.belrevan.gpuimage;

public class GPUImageBoxBlurFilter extends GPUImageFilter {

    private static final int RADIUS = 4;

    @Override
    void apply(int[] pixels, int width, int height) {
        blur(pixels, width, height, 1, width);
        blur(pixels, height, width, width, 1);
    }

    /** Averages along `lines` lines of `length` pixels, `step` apart within a line and `lineStep` between lines. */
    private static void blur(int[] pixels, int length, int lines, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                int pixel = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    int sum = 0;
                    for (int k = -RADIUS; k <= RADIUS; k++) {
                        sum += line[Math.max(0, Math.min(length - 1, i + k))] >>> shift & 0xff;
                    }
                    pixel |= Math.round(sum / (2f * RADIUS + 1)) << shift;
                }
                pixels[l * lineStep + i * step] = pixel;
            }
        }
    }
}
