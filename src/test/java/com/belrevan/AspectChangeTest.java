/*
 * Under Robolectric with native graphics, opens the editor in one special mode with generated
 * photos, picks a new ratio in the aspect dialog, and checks the finished bitmap against the new
 * canvas. Each test enables only its mode, opens the editor through open, and lets close destroy
 * the controller afterwards. aspect records the canvas width and height after the change, and
 * assertCorners samples the Finish bitmap at points derived from them.
 */
package com.belrevan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.models.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.belrevan.Modes.click;
import static com.belrevan.Modes.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another ratio from the aspect dialog: the special modes' views are made again for the new canvas and Finish captures them whole. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AspectChangeTest {
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;
    /**
     * Canvas size after the last ratio change, set by aspect; it stays zero until aspect runs.
     */
    private int w, h;

    @Before
    public void setUp() {
        Modes.prepare();
    }

    @After
    public void close() {
        // The activity is taken through pause, stop and destroy so each test starts with a fresh
        // editor.
        controller.pause().stop().destroy();
    }

    private void open(int... photos) {
        controller = Modes.openEditor(photos);
        editor = controller.get();
    }

    /** The ratio chosen in the aspect dialog (FORMAT, then ASPECT; picture-in-picture has ASPECT in its main row). */
    private void aspect(String ratio) {
        // Picture-in-picture already has ASPECT in its main row, so FORMAT is skipped there.
        if (!Constants.getInstance(editor).isPip()) click(editor, PhotoStudio.FORMAT);
        click(editor, PhotoStudio.ASPECT);
        Modes.choose(ratio);
        // Running the posted layout work first lets the container report its new size.
        shadowOf(Looper.getMainLooper()).idle();
        w = EditorActivity.centerContainer.getWidth();
        h = EditorActivity.centerContainer.getHeight();
        // The choice must also be recorded in the static CURRENT_ASPECT.
        assertEquals(ratio, PhotoStudio.CURRENT_ASPECT);
    }

    private Bitmap finish() {
        editor.findViewById(R.id.buttonFinish).performClick();
        // finishBitmap is read right after the click, so Finish must produce it before
        // performClick returns.
        return PhotoStudio.finishBitmap;
    }

    /** The corners of the finished picture, inside the collage's margin: top left, top right, bottom left, bottom right. */
    private void assertCorners(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        Bitmap finished = finish();
        // The finished picture must be as wide as the canvas that the ratio change produced.
        assertEquals(w, finished.getWidth());
        // Points sit 6 pixels in from each edge: on a canvas 300 wide, x is 6 and 293.
        assertTrue(near(topLeft, finished.getPixel(6, 6)));
        assertTrue(near(topRight, finished.getPixel(w - 7, 6)));
        assertTrue(near(bottomLeft, finished.getPixel(6, h - 7)));
        assertTrue(near(bottomRight, finished.getPixel(w - 7, h - 7)));
    }

    @Test
    public void blenderLayersCoverTheNewCanvasWithTheMaskChosenBefore() throws Exception {
        Modes.only(m -> m.setBlender(true));
        open(Modes.photo(300, 300, Color.RED, Color.RED, true), Modes.photo(300, 300, Color.BLUE, Color.BLUE, true));
        assertEquals("1:1", PhotoStudio.CURRENT_ASPECT);
        click(editor, PhotoStudio.BLENDER);
        // Changing the ratio afterwards must keep this mask.
        Modes.choose("blend_mask_2"); // top to bottom
        aspect("3:4");
        assertEquals("blend_mask_2", PhotoStudio.CURRENT_BLENDER);
        // Red stays on top and blue on the bottom across the whole new canvas.
        assertCorners(Color.RED, Color.RED, Color.BLUE, Color.BLUE);
    }

    @Test
    public void pipBackgroundCoversTheNewCanvasAndTheWindowIsCentredOnItAgain() throws Exception {
        Modes.only(m -> m.setPip(true));
        open(Modes.photo(300, 300, Color.RED, Color.GREEN, true));
        assertEquals("1:1", PhotoStudio.CURRENT_ASPECT);
        aspect("3:4");
        // The photo's red side stays on the left and green on the right, top to bottom of the
        // taller canvas.
        assertCorners(Color.RED, Color.GREEN, Color.RED, Color.GREEN);
        android.view.View window = EditorActivity.centerContainer.getChildAt(2);
        // The window is 60 percent of the canvas width, to within one pixel: at w 300 it is 180
        // wide and starts at x 60.
        assertEquals(Math.round(0.6f * w), window.getWidth(), 1);
        assertEquals((w - window.getWidth()) / 2, window.getLeft(), 1);
    }

    @Test
    public void collageCellsFollowTheNewGridEachWithItsPhoto() throws Exception {
        Modes.only(m -> m.setCollage(true));
        open(Modes.photo(400, 300, Color.RED, Color.GREEN, true), Modes.photo(300, 400, Color.BLUE, Color.YELLOW, false));
        assertEquals("1:1", PhotoStudio.CURRENT_ASPECT);
        aspect("3:4"); // orderImages: still two cells side by side, now tall
        // The first photo's left side is red, and the second photo has blue at the top and yellow
        // at the bottom.
        assertCorners(Color.RED, Color.BLUE, Color.RED, Color.YELLOW);
        Bitmap finished = PhotoStudio.finishBitmap;
        // Ten pixels left of centre still falls inside the first cell, at its right edge.
        assertTrue(near(Color.GREEN, finished.getPixel(w / 2 - 10, h / 2))); // the first photo's right half, at its cell's right
        // The centre column lies in the gap between the cells, which shows the background.
        assertTrue(near(PhotoStudio.CURRENT_BACKGROUND, finished.getPixel(w / 2, h / 2))); // between the cells
    }

    @Test
    public void whatTheEraserErasedStaysErasedAndThePhotoCoversTheNewCanvas() throws Exception {
        Modes.only(m -> m.setBackgroundEraser(true));
        open(Modes.photo(300, 400, Color.RED, Color.GREEN, false));
        // A 300 by 400 photo opens at 3:4.
        assertEquals("3:4", PhotoStudio.CURRENT_ASPECT);
        click(editor, PhotoStudio.DRAW);
        // The mid-height stroke is what later leaves a fully transparent pixel at (w/4, h/2).
        Modes.stroke(EditorActivity.centerContainer.getHeight() / 2);
        Modes.draw(EditorActivity.centerContainer); // the frame the device shows
        aspect("4:3");
        // The ratio change clears the eraser's path list.
        assertEquals(0, editor.eraserView.paths.size()); // undo starts afresh
        // Even at 4:3, red fills the top and green the bottom, so the photo still covers the
        // canvas.
        assertCorners(Color.RED, Color.RED, Color.GREEN, Color.GREEN);
        assertEquals(0, Color.alpha(PhotoStudio.finishBitmap.getPixel(w / 4, h / 2)));
    }
}
