package com.belrevan;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.adapters.AdapterWithNative;
import com.belrevan.customComponents.CustomGridInfo;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.mirror.MirrorBitmapCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.belrevan.Modes.click;
import static com.belrevan.Modes.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mirror and colour splash as their start tiles open the editor with one picked photo; the finished picture is what
 * the Finish button captures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorSplashTest {
    /**
     * Used below as the colour a red half shows before any splash stroke brings it back.
     */
    private static final int GREY_RED = Color.rgb(54, 54, 54); // red through the grayscale filter
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;
    private int w, h;

    @Before
    public void setUp() {
        // PhotoStudio's fields are static and outlive a test, so each test resets them here rather
        // than relying on test order.
        Modes.prepare();
        PhotoStudio.CURRENT_MIRROR = PhotoStudio.PREVIOUS_MIRROR = 1; // the first layout, whatever an earlier test chose
    }

    /**
     * Records the canvas size once it is laid out; anything that resizes the canvas must read w
     * and h again, as the aspect steps do.
     */
    private void open(int photo) {
        controller = Modes.openEditor(photo);
        editor = controller.get();
        w = EditorActivity.centerContainer.getWidth();
        h = EditorActivity.centerContainer.getHeight();
    }

    @After
    public void close() {
        // The one test that reopens the editor calls this itself first, so controller always
        // points at the editor still open when this runs after the test.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A square photo: red top-left quarter, green elsewhere. */
    private static int quarterPhoto() throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, 150, 150);
        c.drawColor(Color.RED);
        return (int) MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), "photo", "image/png", b);
    }

    /**
     * Reads a static field, so call it only after the state being checked, and only once per
     * state.
     */
    private Bitmap finished() {
        editor.findViewById(R.id.buttonFinish).performClick();
        return PhotoStudio.finishBitmap;
    }

    @Test
    public void mirrorShowsThePhotoMirroredAndTheChooserGivesAnotherLayout() throws Exception {
        Modes.only(m -> m.setMirror(true));
        open(quarterPhoto());
        assertEquals(View.GONE, editor.progressBar.getVisibility());
        Bitmap left = finished(); // layout 1: the left half and its mirror image
        // Layout 1 mirrors across the width: the red top-left quarter shows at both top corners,
        // and green at both bottom corners.
        assertTrue(near(Color.RED, left.getPixel(5, 5)) && near(Color.RED, left.getPixel(w - 5, 5)));
        assertTrue(near(Color.GREEN, left.getPixel(5, h - 5)) && near(Color.GREEN, left.getPixel(w - 5, h - 5)));

        click(editor, PhotoStudio.MIRROR);
        // The chooser lists its layouts only once it has the window focus, as Modes.choose also
        // arranges.
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.onWindowFocusChanged(true);
        idle();
        RecyclerView grid = chooser.findViewById(R.id.dialogGridView);
        // The adapter's data can hold entries that are not CustomGridInfo, so only those are
        // counted as layouts.
        assertEquals(28, ((AdapterWithNative) grid.getAdapter()).getData().stream().filter(o -> o instanceof CustomGridInfo).count());
        // Adapter position 1 is layout 2: positions count from 0 and layout numbers from 1, just
        // as position 10 gives layout 11 below.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgQueue).performClick();
        idle();
        assertFalse(chooser.isShowing());
        assertEquals(2, PhotoStudio.CURRENT_MIRROR);
        Bitmap top = finished(); // layout 2: the top half and its mirror image
        // Layout 2 mirrors across the height: red at both left corners, and green all down the
        // right edge.
        assertTrue(near(Color.RED, top.getPixel(5, 5)) && near(Color.RED, top.getPixel(5, h - 5)));
        assertTrue(near(Color.GREEN, top.getPixel(w - 5, 5)) && near(Color.GREEN, top.getPixel(w - 5, h - 5)));
    }

    @Test
    public void aDragMovesThePhotoInEveryMirrorTileWhileTheMirrorTileIsSelected() throws Exception {
        Modes.only(m -> m.setMirror(true));
        open(quarterPhoto());
        Modes.drag(w / 2, h / 4f, w / 4 - w / 2); // before the mirror tile is selected the canvas keeps the touch (stickers, text)
        // The drag left the photo where it was, so the red quarter still reaches just short of the
        // middle.
        assertTrue(near(Color.RED, finished().getPixel(w / 2 - 5, 5)));

        click(editor, PhotoStudio.MIRROR);
        // Cancelling closes the chooser but keeps the mirror tile selected, and that selection is
        // what lets the next drag move the photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        Modes.drag(w / 2, h / 4f, w / 4 - w / 2); // each tile now shows the photo from a quarter of the width on
        Bitmap moved = finished();
        // The red now reaches both outer edges, with green meeting at the middle seam; the check
        // lands 5 px either side of it.
        assertTrue(near(Color.RED, moved.getPixel(5, 5)) && near(Color.RED, moved.getPixel(w - 5, 5)));
        assertTrue(near(Color.GREEN, moved.getPixel(w / 2 - 5, 5)) && near(Color.GREEN, moved.getPixel(w / 2 + 5, 5)));
    }

    @Test
    public void anAspectChangeRebuildsTheMirrorTilesAtTheNewSize() throws Exception {
        Modes.only(m -> m.setMirror(true));
        open(quarterPhoto());
        editor.setAspectRation("4:3"); // as the aspect dialog does
        idle();
        // The aspect change resizes the canvas, so the sizes read in open no longer hold.
        w = EditorActivity.centerContainer.getWidth();
        h = EditorActivity.centerContainer.getHeight();
        Bitmap wide = finished(); // the red quarter of the photo, cropped to 4:3, still ends at half the height
        // The width and height are 4 to 3 within a pixel of rounding, e.g. w = 400 gives h = 300.
        assertEquals(w * 3 / 4, h, 1);
        // The checks sit 10 px above and below half the height, clear of the boundary row itself.
        assertTrue(near(Color.RED, wide.getPixel(5, h / 2 - 10)) && near(Color.RED, wide.getPixel(w - 5, h / 2 - 10)));
        assertTrue(near(Color.GREEN, wide.getPixel(5, h / 2 + 10)) && near(Color.GREEN, wide.getPixel(w - 5, h / 2 + 10)));
    }

    @Test
    public void mirrorAndSplashOpenOnAPickedFileThatIsNoPicture() throws Exception {
        // The same damaged item serves both modes; neither may crash, and each must still finish
        // to a picture as wide as the canvas.
        int file = Modes.damaged();
        Modes.only(m -> m.setMirror(true));
        open(file);
        assertEquals(View.GONE, editor.progressBar.getVisibility());
        assertEquals(w, finished().getWidth()); // empty tiles, under what the canvas holds
        // Closes the mirror editor here; the @After close then ends the splash one.
        close();

        Modes.only(m -> m.setSplash(true));
        open(file);
        click(editor, PhotoStudio.SPLASH);
        click(editor, PhotoStudio.SPLASH_DRAW);
        Modes.drag(5, h / 4f, w / 2 - 5); // a stroke on the empty view
        assertEquals(w, finished().getWidth());
    }

    @Test
    public void aSplashStrokeBringsTheColourBackWhereItPassedAndUndoGreysItAgain() throws Exception {
        Modes.only(m -> m.setSplash(true));
        open(Modes.photo(400, 300, Color.RED, Color.GREEN, true));
        // The photo is red on its left half, and the splash editor opens with it greyed.
        assertTrue(near(GREY_RED, finished().getPixel(w / 4, h / 4)));
        Modes.drag(5, h / 4f, w / 2 - 5); // before the splash tile is selected the canvas keeps the touch
        assertTrue(near(GREY_RED, finished().getPixel(w / 4, h / 4)));

        click(editor, PhotoStudio.SPLASH);
        click(editor, PhotoStudio.SPLASH_DRAW);
        Modes.drag(5, h / 4f, w / 2 - 5);
        Bitmap stroked = finished();
        assertTrue(near(Color.RED, stroked.getPixel(w / 4, h / 4)));
        // The stroke ran at a quarter of the height only, so lower down the red half stays grey.
        assertTrue(near(GREY_RED, stroked.getPixel(w / 4, 3 * h / 4)));
        click(editor, PhotoStudio.SPLASH_UNDO);
        assertTrue(near(GREY_RED, finished().getPixel(w / 4, h / 4)));
        click(editor, PhotoStudio.SPLASH_REDO);
        assertTrue(near(Color.RED, finished().getPixel(w / 4, h / 4)));
        click(editor, PhotoStudio.SPLASH_UNDO);
        Modes.drag(5, 3 * h / 4f, w / 2 - 5); // a new stroke in place of the undone one, drawn with its own properties
        // The undone stroke's entry must not linger: the paths and their properties stay paired
        // one to one.
        assertEquals(editor.scratchView.paths.size(), editor.scratchView.pathProperties.size());
        assertTrue(near(Color.RED, finished().getPixel(w / 4, 3 * h / 4)));
    }

    /** Each of the four tiles of layout 11 shows, at these points of the top-left one, what the top-left one shows. */
    private void assertFourMirrored(Bitmap shown) {
        // These points stay inside the top-left quarter, 10 px from its edges; w - 1 - x mirrors
        // column x, e.g. x = 10 on w = 400 pairs with 389.
        for (int x : new int[]{10, w / 4, w / 2 - 10}) {
            for (int y : new int[]{10, h / 4, h / 2 - 10}) {
                int topLeft = shown.getPixel(x, y);
                assertTrue(near(topLeft, shown.getPixel(w - 1 - x, y)) && near(topLeft, shown.getPixel(x, h - 1 - y)) && near(topLeft, shown.getPixel(w - 1 - x, h - 1 - y)));
            }
        }
    }

    @Test
    public void aDragInTheFourTileLayoutMovesThePhotoAlikeInEachTileAndItsMirrors() throws Exception {
        Modes.only(m -> m.setMirror(true));
        open(quarterPhoto());
        click(editor, PhotoStudio.MIRROR);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.onWindowFocusChanged(true);
        idle();
        ((RecyclerView) chooser.findViewById(R.id.dialogGridView)).findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.imgQueue).performClick();
        idle();
        // Position 10 in the chooser is layout 11, the four-tile one.
        assertEquals(11, PhotoStudio.CURRENT_MIRROR);
        Modes.drag(w / 2, h / 4f, -w / 8); // along the width, on a square canvas
        assertFourMirrored(finished());

        editor.setAspectRation("3:4"); // as the aspect dialog does
        idle();
        // The 3:4 aspect makes the canvas tall, so the sizes are read again.
        w = EditorActivity.centerContainer.getWidth();
        h = EditorActivity.centerContainer.getHeight();
        Modes.touch(MotionEvent.ACTION_DOWN, w / 4, h / 2); // along the height, on a tall one
        Modes.touch(MotionEvent.ACTION_MOVE, w / 4, h / 2 - h / 8);
        Modes.touch(MotionEvent.ACTION_UP, w / 4, h / 2 - h / 8);
        assertFourMirrored(finished());

        // a layout's upside-down tile ignores a vertical offset when its photo moves along the width
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), tile = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        photo.setPixel(0, 0, Color.RED);
        Matrix matrix = new Matrix();
        // A 4 by 4 case small enough to check by hand: the red pixel at (0, 0) lands at (0, 3),
        // where a plain upside-down flip puts it; the -2 passed in moves it nowhere.
        new MirrorBitmapCreator().setMatrixByMode(MirrorBitmapCreator.FLIP_X_TRANSLATE_X, 0, -2, matrix, tile, 4, 4).drawBitmap(photo, matrix, null);
        assertEquals(Color.RED, tile.getPixel(0, 3));
    }
}
