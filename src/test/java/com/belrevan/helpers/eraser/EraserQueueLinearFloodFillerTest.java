/*
 * Runs EraserQueueLinearFloodFiller over a 5 by 3 pixel grid held in the static fields of
 * EraserController. The flood starts on a red pixel and uses tolerance 10, with a green mask and
 * an empty bitmap beside the image. The result must erase only the red C-shape joined to the
 * start, both in the mask and in the bitmap, while the separate red pixels in the right column
 * stay as they were.
 */
package com.belrevan.helpers.eraser;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserQueueLinearFloodFillerTest {

    /**
     * ERASED is 0, which is fully transparent black in ARGB.
     */
    private static final int R = 0xFFFF0000, B = 0xFF0000FF, KEEP = 0xFF00FF00, ERASED = 0;

    @Test
    public void floodErasesOnlyTheConnectedRegionOfTheTouchedColour() {
        // a red C-shape around a blue pocket, and a red island that the C does not touch
        int[] image = {
                R, R, R, B, B,
                R, B, B, B, R,
                R, R, R, B, R};
        // The filler reads the image size, the pixels and the visited flags from these static
        // fields, so they must be set before it is built.
        EraserController.floodWidth = 5;
        EraserController.floodHeight = 3;
        EraserController.pixels = image;
        EraserController.pixelsChecked = new boolean[image.length];
        int[] mask = new int[image.length];
        Arrays.fill(mask, KEEP);
        Bitmap onliFlood = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);

        EraserQueueLinearFloodFiller filler = new EraserQueueLinearFloodFiller(null, onliFlood, R, ERASED, mask);
        filler.setTolerance(10);
        // The flood starts at (1, 0), a red pixel in the top row of the C.
        filler.floodFill(1, 0);

        int[] expected = {
                ERASED, ERASED, ERASED, KEEP, KEEP,
                ERASED, KEEP, KEEP, KEEP, KEEP,
                ERASED, ERASED, ERASED, KEEP, KEEP};
        assertArrayEquals(expected, mask);
        int[] shown = new int[image.length];
        // The bitmap must show the same erase pattern as the mask.
        onliFlood.getPixels(shown, 0, 5, 0, 0, 5, 3);
        assertArrayEquals(expected, shown);
    }
}
