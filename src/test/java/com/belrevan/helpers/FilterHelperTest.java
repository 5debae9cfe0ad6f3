/*
 * Runs FilterHelper over a small orange-and-blue test picture, one filter index at a time, and
 * catches the bitmap it returns through its callback. Each call must return a 16 by 16 picture
 * without touching the source. Further checks test the colour rules of the grey, sepia, posterize
 * and warming filters pixel by pixel. Blur and emboss are checked at the sharp vertical edge in
 * the upper rows, where the emboss goes through GPUImage directly with GPUImageGLSurfaceView.
 */
package com.belrevan.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

import com.belrevan.gpuimage.GPUImage;
import com.belrevan.gpuimage.GPUImageEmbossFilter;
import com.belrevan.helpers.appHelpers.PhotoStudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterHelperTest {

    /**
     * LEFT is (200, 80, 40) and RIGHT is (40, 120, 200), so their red channels differ by 160; the
     * edge and blur checks build on that.
     */
    private static final int W = 16, H = 16, LEFT = Color.rgb(200, 80, 40), RIGHT = Color.rgb(40, 120, 200);

    private Context context;
    private Bitmap source;
    private Bitmap result;
    /**
     * Boxed, so that null means the callback never ran, which is apart from a false answer.
     */
    private Boolean success;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // an orange left half and a blue right half with a sharp edge between x = 7 and x = 8, above a checkerboard
        source = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < W; x++) {
            for (int y = 0; y < H; y++) {
                // For example, (3, 5) is in the upper rows and left of x = 8, so it is LEFT; (3,
                // 12) has an odd sum of 15, so it is RIGHT; and (4, 12) has an even sum of 16, so
                // it is LEFT.
                source.setPixel(x, y, (y < 12 ? x < W / 2 : (x + y) % 2 == 0) ? LEFT : RIGHT);
            }
        }
        // The shared static PhotoStudio.finishBitmap is pointed at this test's source before every
        // test.
        PhotoStudio.finishBitmap = source;
    }

    private Bitmap filter(int index) {
        // Both fields are cleared before each run so that a value from the previous index cannot
        // pass for this one.
        result = null;
        success = null;
        FilterHelper helper = new FilterHelper(context, new GLSurfaceView(context), source, (bitmap, isImageView) -> {
            result = bitmap;
            success = isImageView;
        });
        // The result is asserted right after this call, so the callback must run before
        // createBitmapWithFilterByIndex returns.
        helper.createBitmapWithFilterByIndex(index);
        assertNotNull("filter " + index + " delivered nothing", result);
        assertEquals(W, result.getWidth());
        assertEquals(H, result.getHeight());
        return result;
    }

    @Test
    public void eachFilterOfTheStripDeliversItsPictureAndLeavesTheSourceAlone() {
        // An untouched copy, compared after every filter and once more at the end, to prove the
        // source is never drawn on.
        Bitmap original = source.copy(source.getConfig(), false);
        for (int index = 0; index < 15; index++) {
            Bitmap filtered = filter(index);
            // the PhotoFilter ones (None, Temperature, Grain) come back through onProcessingComplete
            assertEquals("filter " + index, index != 0 && index != 4 && index != 11, success);
            // Only index 0 may return a picture equal to the source; every other index must change
            // at least one pixel.
            assertEquals("filter " + index, index == 0, filtered.sameAs(original));
        }
        assertTrue(source.sameAs(original));
    }

    @Test
    public void colourFiltersChangePixelsAsTheirKindSays() {
        Bitmap grey = filter(3);
        Bitmap sepia = filter(6);
        Bitmap posterized = filter(8);
        Bitmap warmer = filter(4);
        for (int x = 0; x < W; x++) {
            for (int y = 0; y < H; y++) {
                int g = grey.getPixel(x, y);
                // Grey means all three channels are equal at every pixel, including on the
                // checkerboard rows.
                assertTrue(Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g));
                int s = sepia.getPixel(x, y);
                assertTrue(Color.red(s) > Color.green(s) && Color.green(s) > Color.blue(s));
                int p = posterized.getPixel(x, y);
                for (int channel : new int[]{Color.red(p), Color.green(p), Color.blue(p)}) {
                    assertEquals(0, channel % 51); // 5 levels: 0, 51, ..., 255
                }
                int in = source.getPixel(x, y), t = warmer.getPixel(x, y);
                // Warming must raise red and lower blue at every pixel, so LEFT's red of 200 has
                // to come out above 200.
                assertTrue(Color.red(t) > Color.red(in) && Color.blue(t) < Color.blue(in));
            }
        }
    }

    @Test
    public void blurSmoothsTheEdgeAndEmbossMarksIt() {
        Bitmap blurred = filter(14);
        // Row 3 is in the half-and-half rows, so column 7 is the last orange pixel and column 8
        // the first blue one.
        int left = blurred.getPixel(7, 3), right = blurred.getPixel(8, 3);
        assertTrue(Color.red(left) < Color.red(LEFT) && Color.red(left) > Color.red(RIGHT));
        // The red step across the edge must end up below the source's 160.
        assertTrue(Color.red(left) - Color.red(right) < Color.red(LEFT) - Color.red(RIGHT));
        // The corner must stay exactly LEFT, which requires the blur not to spread from the edge
        // as far as column 0, seven columns away.
        assertEquals(LEFT, blurred.getPixel(0, 3));

        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
        gpuImage.setImage(source);
        gpuImage.setFilter(new GPUImageEmbossFilter());
        // The emboss is applied through GPUImage itself, not through a FilterHelper index.
        Bitmap embossed = gpuImage.getBitmapWithFilterApplied();
        assertEquals(LEFT, embossed.getPixel(2, 5)); // flat areas keep their colour
        assertEquals(RIGHT, embossed.getPixel(13, 5));
        // At least one of the two pixels beside the edge must lose its original colour.
        assertFalse(embossed.getPixel(7, 5) == LEFT || embossed.getPixel(8, 5) == RIGHT);
    }
}
