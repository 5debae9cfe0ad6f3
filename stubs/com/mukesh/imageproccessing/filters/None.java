// Stands in for com.mukesh.imageproccessing.filters.None of mukeshsolanki's photofilter (not served): no effect.
package com.mukesh.imageproccessing.filters;

public class None extends Filter {

    @Override
    public int apply(int pixel) {
        return pixel;
    }
}
