// Stands in for com.mukesh.imageproccessing.filters.Grain of mukeshsolanki's photofilter (not served): film grain of
// strength 1 (0..1), random light and dark specks added to each pixel.
package com.mukesh.imageproccessing.filters;

import java.util.Random;

public class Grain extends Filter {

    private final float strength = 1f;
    private final Random random = new Random();

    @Override
    public int apply(int pixel) {
        int noise = Math.round((random.nextFloat() - 0.5f) * 64f * strength);
        return pixel & 0xff000000 | channel((pixel >> 16 & 0xff) + noise) << 16
                | channel((pixel >> 8 & 0xff) + noise) << 8 | channel((pixel & 0xff) + noise);
    }
}
