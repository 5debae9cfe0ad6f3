package com.belrevan.gpuimage;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {

    /** sets intensity of the effect to 100% */
    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    /** sets intensity of the effect
     * @param intensity strength of the emboss kernel
     * */
    public GPUImageEmbossFilter(final float intensity) {
        super();
        // Only stored here; the kernel is built from this value in onInit.
        mIntensity = intensity;
    }

    private float mIntensity;

    @Override
    public void onInit() {
        super.onInit();
        setIntensity(mIntensity);
    }

    public void setIntensity(final float intensity) {
        mIntensity = intensity;

        // For intensity 1 the kernel is -2,-1,0 / -1,1,1 / 0,1,2. The centre stays 1, so intensity
        // 0 gives the identity.
        setConvolutionKernel(new float[]{
                intensity * (-2.0f), -intensity, 0.0f,
                -intensity, 1.0f, intensity,
                0.0f, intensity, intensity * 2.0f
        });
    }

    public float getIntensity(){
        return mIntensity;
    }
}
