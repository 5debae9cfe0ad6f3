// Stands in for com.mukesh.imageproccessing.filters.Temperature of mukeshsolanki's photofilter (not served): a colour
// temperature on a 0 (cold) .. 0.5 (as it is) .. 1 (warm) scale, here 0.9: more red, less blue.
package com.mukesh.imageproccessing.filters;

public class Temperature extends Filter {

    private final float scale = 0.9f;

    @Override
    public int apply(int pixel) {
        float warmth = (scale - 0.5f) / 2f;
        int red = channel(Math.round((pixel >> 16 & 0xff) * (1f + warmth)));
        int blue = channel(Math.round((pixel & 0xff) * (1f - warmth)));
        return pixel & 0xff00ff00 | red << 16 | blue;
    }
}
