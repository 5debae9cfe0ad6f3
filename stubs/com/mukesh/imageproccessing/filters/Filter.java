// Stands in for com.mukesh.imageproccessing.filters.Filter of mukeshsolanki's photofilter (not served): the effect
// that PhotoFilter.applyEffect applies, here to one ARGB pixel at a time on the CPU.
package com.mukesh.imageproccessing.filters;

public abstract class Filter {

    public abstract int apply(int pixel);

    static int channel(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
