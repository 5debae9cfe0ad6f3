// Stands in for com.jabistudio.androidjhlabs.filter.GlowFilter of the AndroidJhlabs port (not served), which FilterHelper
// calls on a picture's ARGB pixels: JH Labs' GlowFilter (com.jhlabs:filters) does the same work on a BufferedImage.
package com.jabistudio.androidjhlabs.filter;

import java.awt.image.BufferedImage;

public class GlowFilter extends com.jhlabs.image.GlowFilter {

    /** Applies a glow effect to width x height ARGB pixels and returns the new pixels. */
    public int[] filter(int[] pixels, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return filter(image, null).getRGB(0, 0, width, height, null, 0, width);
    }
}
