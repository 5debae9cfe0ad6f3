/*
 * Tests that drive the editor, in its background eraser and collage modes, and check pixels. Each
 * test picks one mode with Modes.only and opens the editor on synthetic gallery photos. It then
 * clicks tiles, picks dialog entries or dispatches touches, idling the main looper so posted work
 * runs before checking. Pixels are read from the canvas as drawn or from PhotoStudio.finishBitmap
 * after Finish is clicked. The activity is shared through the controller field and the static
 * EditorActivity.centerContainer. Every test must call open before close runs.
 */
package com.belrevan;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.customComponents.WorkAreaView;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.collage.CollageArea;
import com.belrevan.helpers.eraser.EraserArea;
import com.belrevan.helpers.eraser.EraserController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static com.belrevan.Modes.click;
import static com.belrevan.Modes.drag;
import static com.belrevan.Modes.draw;
import static com.belrevan.Modes.stroke;
import static com.belrevan.Modes.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background eraser and the collage as their start tiles open the editor (free edit off), with photo A (400x300,
 * left half red, right half green) and, in the collage, photo B (300x400, top half blue, bottom half yellow).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserCollageTest {
    /**
     * Set only by open; close dereferences it, so a test that never opens the editor fails in
     * teardown with a NullPointerException.
     */
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;
    /**
     * Read from the static EditorActivity.centerContainer right after the editor is built, so it
     * is the container of this test's activity.
     */
    private View canvas;

    @Before
    public void setUp() {
        Modes.prepare();
    }

    @After
    public void close() {
        // Walks the activity down through the lifecycle in order, so each test starts from a fresh
        // editor.
        controller.pause().stop().destroy();
    }

    /**
     * Takes the ids that Modes.photo returned, one per picked photo, in the order the editor
     * receives them.
     */
    private void open(int... photos) {
        controller = Modes.openEditor(photos);
        editor = controller.get();
        canvas = EditorActivity.centerContainer;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper; clicks and dialogs post their work
        // there, so assertions come after an idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A size tool (BRUSH or ERASE) and the largest size of its dialog: 2.5 times the default stroke. */
    private void largest(int tool) {
        click(editor, tool);
        Dialog sizes = ShadowDialog.getLatestDialog();
        // The dialog gets window focus and the looper idles before its grid is read, because
        // findViewHolderForAdapterPosition gives null for an item that is not laid out yet.
        sizes.onWindowFocusChanged(true);
        idle();
        ((RecyclerView) sizes.findViewById(R.id.dialogGridView)).findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imgQueue).performClick();
        // Lets the size chosen in the dialog take effect before the caller strokes.
        idle();
    }

    private int shown(int x, int y) {
        // Redraws the whole canvas on each call, so a check sees the state after the last click or
        // stroke.
        return draw(canvas).getPixel(x, y);
    }

    /** A sticker as the STICKERS tile adds one: the category "All", then sticker_2_1, a blue square. */
    private WorkAreaView.Img sticker() {
        click(editor, PhotoStudio.STICKERS);
        Dialog categories = ShadowDialog.getLatestDialog();
        categories.onWindowFocusChanged(true);
        // Same focus-then-idle step as in largest, so the category grid has its first holder laid
        // out.
        idle();
        ((RecyclerView) categories.findViewById(R.id.recylerV)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Modes.choose("sticker_2_1");
        // The sticker just chosen is the last image of type 0 in the work area.
        return EditorActivity.workArea.getLastImageByType(0);
    }

    @Test
    public void aBrushStrokeErasesABandOfTheSizeChosenEraseRestoresItAndUndoRedoWork() throws Exception {
        Modes.only(m -> m.setBackgroundEraser(true));
        // Photo A: 400x300, red on the left half, green on the right.
        open(Modes.photo(400, 300, Color.RED, Color.GREEN, true));
        // y is the middle row; w / 4 is then a point in the red half on that row.
        int w = canvas.getWidth(), y = canvas.getHeight() / 2;
        click(editor, PhotoStudio.DRAW);
        largest(PhotoStudio.BRUSH);
        // Read after the largest size is chosen, so the band erased by a stroke at y spans about y
        // - half to y + half.
        float half = PhotoStudio.CURRENT_BRUSH_STROKE / 2;
        stroke(y);
        // Alpha 0 means the brush cut the photo out there.
        assertEquals(0, Color.alpha(shown(w / 4, y)));
        click(editor, PhotoStudio.UNDO);
        assertTrue(near(Color.RED, shown(w / 4, y)));
        click(editor, PhotoStudio.REDO);
        assertEquals(0, Color.alpha(shown(w / 4, y)));
        // Erasing with the largest size over the same row paints the photo back.
        largest(PhotoStudio.ERASE);
        stroke(y);
        assertTrue(near(Color.RED, shown(w / 4, y)));
        // Undoes the restoring stroke, so the band is erased again when Finish is clicked.
        click(editor, PhotoStudio.UNDO);

        editor.findViewById(R.id.buttonFinish).performClick();
        Bitmap finished = PhotoStudio.finishBitmap;
        assertEquals(0, Color.alpha(finished.getPixel(w / 4, y)));
        // Two pixels inside the band's lower edge, on the green side, is still cut out: the band
        // is as wide as the chosen stroke.
        assertEquals(0, Color.alpha(finished.getPixel(3 * w / 4, (int) (y + half) - 2)));
        // Three pixels above the band's upper edge the photo is untouched.
        assertTrue(near(Color.RED, finished.getPixel(w / 4, (int) (y - half) - 3)));
        assertTrue(near(Color.GREEN, finished.getPixel(w - 20, (int) (y + half) + 3))); // no brush ring where the finger left
    }

    @Test
    public void aStickerShowsOverTheCutOutAndDrawStrokesStillErase() throws Exception {
        Modes.only(m -> m.setBackgroundEraser(true));
        open(Modes.photo(400, 300, Color.RED, Color.GREEN, true));
        int w = canvas.getWidth(), h = canvas.getHeight();
        WorkAreaView.Img sticker = sticker();
        // The sticker's centre, taken before drawing, is where its colour is checked after Finish.
        int x = (int) sticker.getCenterX(), y = (int) sticker.getCenterY();
        click(editor, PhotoStudio.DRAW);
        // Strokes 30 px above the bottom edge, a row the checks below tie to the erased band.
        stroke(h - 30);
        editor.findViewById(R.id.buttonFinish).performClick();
        Bitmap finished = PhotoStudio.finishBitmap;
        // The sticker still shows after the cut.
        assertTrue(near(0xFF2196F3, finished.getPixel(x, y)));
        // The upper-left quarter, away from the stroke, keeps the photo's red.
        assertTrue(near(Color.RED, finished.getPixel(w / 4, h / 4)));
        assertEquals(0, Color.alpha(finished.getPixel(w / 4, h - 30)));
    }

    @Test
    public void stepTwoShowsTheCutOutInAnEraserAreaWhereDragsMoveItOverTheBackgroundOrTheStickerOverIt() throws Exception {
        Modes.only(m -> m.setBackgroundEraser(true));
        open(Modes.photo(400, 300, Color.RED, Color.GREEN, true));
        int w = canvas.getWidth(), h = canvas.getHeight();
        WorkAreaView.Img sticker = sticker();
        float stickerX = sticker.getCenterX(), stickerY = sticker.getCenterY();
        click(editor, PhotoStudio.DRAW);
        stroke(h / 2);
        // Step two of the eraser replaces the drawing view with an EraserArea that holds the
        // cut-out.
        click(editor, PhotoStudio.ERASER_SECOND);
        click(editor, PhotoStudio.ERASER_SECOND); // once only
        ViewGroup container = EditorActivity.centerContainer;
        // The EraserArea sits directly below the work area in the container, so the work area's
        // stickers draw over it.
        EraserArea area = (EraserArea) container.getChildAt(container.indexOfChild(EditorActivity.workArea) - 1);
        assertEquals(-1, container.indexOfChild(editor.eraserView));
        // The second click added no second cut-out.
        assertEquals(1, area.images.size());
        // The area shows the very bitmap that the eraser controller holds as its erased image.
        assertSame(EraserController.getMyInstance().erasedImage, area.getSelectedImage().b);
        assertEquals(0, Color.alpha(shown(w / 4, h / 2)));
        assertTrue(near(Color.RED, shown(w / 4, h / 4)));

        // A blue background makes uncovered and erased parts tell apart from the red photo.
        editor.setBGColor(Color.BLUE); // as the background dialog does
        drag(w / 2f, h / 4f, 20);
        // The second drag starts where the first ended, so the cut-out follows both: 20 + 20 gives
        // a centre at w / 2 + 40.
        drag(w / 2f + 20, h / 4f, 20); // again at once, as a photo in free edit
        assertEquals(w / 2f + 40, area.getSelectedImage().getCenterX(), 0.01);
        // Dragging the cut-out left the sticker where it was.
        assertEquals(stickerX, sticker.getCenterX(), 0);
        // A drag starting on the sticker moves the sticker, and the cut-out below it stays put.
        drag(stickerX, stickerY, 20);
        assertEquals(stickerX + 20, sticker.getCenterX(), 0.01);
        assertEquals(w / 2f + 40, area.getSelectedImage().getCenterX(), 0);
        editor.findViewById(R.id.buttonFinish).performClick();
        Bitmap finished = PhotoStudio.finishBitmap;
        // The cut-out moved 40 px right, so column 20 shows the blue background while column 60,
        // checked next, still shows red.
        assertTrue(near(Color.BLUE, finished.getPixel(20, h / 4))); // left of the moved cut-out
        assertTrue(near(Color.RED, finished.getPixel(60, h / 4)));
        // The band cut in step one shows the background through it.
        assertTrue(near(Color.BLUE, finished.getPixel(w / 4, h / 2))); // the erased band
        // A point 25 px right of and 25 px above the moved sticker's centre still shows its
        // colour, so the sticker lies over the cut-out.
        assertTrue(near(0xFF2196F3, finished.getPixel((int) stickerX + 20 + 25, (int) stickerY - 25))); // the sticker, over the cut-out
    }

    @Test
    public void theCollageShowsEachPickedPhotoCoverFittedInItsOwnCell() throws Exception {
        Modes.only(m -> m.setCollage(true));
        open(Modes.photo(400, 300, Color.RED, Color.GREEN, true), Modes.photo(300, 400, Color.BLUE, Color.YELLOW, false));
        int w = canvas.getWidth(), h = canvas.getHeight();
        // A square canvas holds the two cells side by side, each w / 2 wide and h tall.
        assertEquals(w, h); // 1:1, two cells side by side
        editor.findViewById(R.id.buttonFinish).performClick();
        Bitmap finished = PhotoStudio.finishBitmap;
        // A pixel near the top-left corner: photo A fills the first cell's corner, with no gap.
        assertTrue(near(Color.RED, finished.getPixel(6, 6)));
        // Cover fitting keeps photo A's centre at the cell's centre, w / 4, so 10 px to its right
        // falls in its green half.
        assertTrue(near(Color.GREEN, finished.getPixel(w / 4 + 10, h / 2)));
        // Photo B fills the second cell to its corners: blue near the top, and yellow near the
        // bottom below.
        assertTrue(near(Color.BLUE, finished.getPixel(w - 6, 6)));
        assertTrue(near(Color.YELLOW, finished.getPixel(w - 6, h - 6)));
        // The centre of the canvas falls between the two cells, where only the background shows.
        assertTrue(near(PhotoStudio.CURRENT_BACKGROUND, finished.getPixel(w / 2, h / 2))); // between the cells
    }

    /** A touch on a collage cell, at a point of the cell. */
    private static boolean touch(CollageArea cell, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event goes in in the cell's own
        // coordinates.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean taken = cell.dispatchTouchEvent(e);
        // Returns the event to MotionEvent's pool once the cell has handled it.
        e.recycle();
        return taken;
    }

    @Test
    public void aCellAddsTheGalleryPhotoAskedFor() throws Exception {
        Modes.only(m -> m.setCollage(true));
        int a = Modes.photo(400, 300, Color.RED, Color.GREEN, true), b = Modes.photo(300, 400, Color.BLUE, Color.YELLOW, false);
        open(a, b);
        // The first cell is the container's child at index 1.
        CollageArea first = (CollageArea) ((ViewGroup) canvas).getChildAt(1);
        // Adds photo B to the cell that already shows photo A.
        first.addImageGallery(b, CollageArea.TYPE_PHOTO, null);
        Bitmap added = first.getLastImage().b;
        // A quarter of the way down lies in photo B's top half, so the added bitmap is B's and not
        // A's.
        assertTrue(near(Color.BLUE, added.getPixel(added.getWidth() / 2, added.getHeight() / 4)));
    }

    @Test
    public void aCellsPhotoDragsWhereTheMaskShowsIt() throws Exception {
        Modes.only(m -> m.setCollage(true));
        open(Modes.photo(400, 300, Color.RED, Color.GREEN, true), Modes.photo(300, 400, Color.BLUE, Color.YELLOW, false));
        CollageArea first = (CollageArea) ((ViewGroup) canvas).getChildAt(1);
        float x = first.getImage(0).getCenterX();
        // A down inside the masked cell is taken.
        assertTrue(touch(first, MotionEvent.ACTION_DOWN, 40, 40));
        touch(first, MotionEvent.ACTION_MOVE, 45, 40);
        // Two moves of 5 px each drag the photo 10 px right, checked to within half a pixel.
        touch(first, MotionEvent.ACTION_MOVE, 50, 40);
        touch(first, MotionEvent.ACTION_UP, 50, 40);
        assertEquals(x + 10, first.getImage(0).getCenterX(), 0.5);

        CollageArea cell = new CollageArea(editor); // no mask: the whole cell takes a touch
        cell.setEditorActivity(editor);
        cell.setWidth(100);
        cell.setHeight(100);
        // With no mask, a down anywhere in the 100x100 cell is taken.
        assertTrue(touch(cell, MotionEvent.ACTION_DOWN, 50, 50));
        touch(cell, MotionEvent.ACTION_UP, 50, 50);
        cell.setMask(new ColorDrawable(Color.TRANSPARENT)); // a mask that shows nothing of it: none
        // A fully transparent mask hides the whole cell, so the same down is refused.
        assertFalse(touch(cell, MotionEvent.ACTION_DOWN, 50, 50));
    }

    @Test
    public void theCollageOpensWhenAPickedPhotoIsGoneFromTheGallery() throws Exception {
        Modes.only(m -> m.setCollage(true));
        int a = Modes.photo(400, 300, Color.RED, Color.GREEN, true);
        // Runs the cells' loading tasks on a separate executor, so the test can wait for them to
        // end.
        ExecutorService tasks = Modes.tasksOnAThread();
        // Id a + 1 was never added, standing for a photo picked and then deleted.
        open(a, a + 1); // the second one deleted from the gallery after it was picked
        tasks.shutdown();
        assertTrue(tasks.awaitTermination(30, TimeUnit.SECONDS)); // each cell's task ends
        idle();
        // The progress bar is hidden once loading ends, even with one photo missing.
        assertEquals(View.GONE, editor.progressBar.getVisibility());
        editor.findViewById(R.id.buttonFinish).performClick();
        // The photo that exists still fills the first cell's corner.
        assertTrue(near(Color.RED, PhotoStudio.finishBitmap.getPixel(6, 6)));
    }

    @Test
    public void aCellInAGridWithNoRowsCountedShowsItsPhoto() throws Exception {
        Modes.only(m -> m.setCollage(true));
        int a = Modes.photo(400, 300, Color.RED, Color.GREEN, true);
        open(a);
        CollageArea cell = new CollageArea(editor);
        cell.setEditorActivity(editor);
        cell.setWidth(100);
        cell.setHeight(100);
        cell.layout(0, 0, 100, 100);
        // Row count 0 with one column; the cell is still shown full size.
        cell.init(new ArrayList<>(Arrays.asList(a)), new int[]{1, 0}); // no rows counted: one, as the grid is laid out
        idle();
        Bitmap shown = draw(cell);
        // Photo A fills the 100x100 cell: red near its left edge, green near its right.
        assertTrue(near(Color.RED, shown.getPixel(10, 50)));
        assertTrue(near(Color.GREEN, shown.getPixel(90, 50)));
    }

    @Test
    public void aCellClearedWhileItsPhotoLoadsStaysEmpty() throws Exception {
        Modes.only(m -> m.setCollage(true));
        int a = Modes.photo(400, 300, Color.RED, Color.GREEN, true);
        open(a);
        CollageArea cell = (CollageArea) ((ViewGroup) canvas).getChildAt(1);
        // Starts a fresh load on the existing cell; its result reaches the main thread only when
        // the looper idles.
        cell.new InitTask(new ArrayList<>(Arrays.asList(a)), new int[]{1, 1}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Clearing happens first, so the later result must not put the photo back.
        cell.clearWorkArea(); // before the task hands its result to the main thread
        idle();
        // The corner shows only the background: the late result added nothing.
        assertTrue(near(PhotoStudio.CURRENT_BACKGROUND, draw(canvas).getPixel(6, 6)));
    }

    @Test
    public void anEraserAreaShowsTheGalleryPhotoOrPictureItIsGivenAndRemoveAllImagesEmptiesIt() throws Exception {
        Modes.only(m -> m.setBackgroundEraser(true));
        int photo = Modes.photo(400, 300, Color.RED, Color.GREEN, true);
        open(photo);
        int w = canvas.getWidth(), h = canvas.getHeight();
        EraserArea area = new EraserArea(editor);
        area.setEditorActivity(editor);
        // The container size is set before init, so the loaded photo is placed within the canvas.
        area.setCenterContainerWidth(w);
        area.setCenterContainerHeight(h);
        area.init(new ArrayList<>(Arrays.asList(photo)), new int[]{1, 1});
        idle();
        // After idling, the gallery photo has been loaded into the first image.
        assertNotNull(area.images.get(0).getDrawable());
        assertTrue(area.images.get(0).containsPoint(w / 2f, h / 2f));
        // A drawable resource is added through the same photo path and is centred as well.
        area.addImage(R.drawable.sticker_2_1, EraserArea.TYPE_PHOTO, null);
        assertTrue(area.getLastImage().containsPoint(w / 2f, h / 2f));

        area.removeAllImages();
        // Removing every image leaves the count at 0.
        assertEquals(0, area.getNumOfImages());
    }
}
