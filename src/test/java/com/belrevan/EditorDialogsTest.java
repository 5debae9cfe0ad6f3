/*
 * Opens the free-edit editor on one red 400x300 photo and works through the footer dialogs as a
 * user would. Each step taps a footer button, gives the dialog window focus, picks an item from
 * its grid, and then checks the canvas, static state and saved preferences. Grid contents are read
 * through AdapterWithNative with native ad cells filtered out, except in the test about where ads
 * go. A category dialog opens a second dialog of items, and choosing an item there closes both.
 * One test drives DialogActivity on its own through a stop and restart.
 */
package com.belrevan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.adapters.AdapterWithNative;
import com.belrevan.customComponents.CustomDialog;
import com.belrevan.customComponents.CustomGridInfo;
import com.belrevan.customComponents.WorkAreaView;
import com.belrevan.helpers.Frame;
import com.belrevan.helpers.PreferencesManager;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.models.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's dialogs opened from its footer as a user opens them: each lists its items, and a chosen item
 * changes the editor (aspect, background, frame, filter, sticker, brush and eraser size, draw colour).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDialogsTest {

    private EditorActivity editor;

    @Before
    public void openEditor() throws Exception {
        Modes.prepare();
        Modes.only(m -> m.setFreeEdit(true)); // the free edit tile was tapped
        PhotoStudio.resetToDefaults();
        editor = Modes.openEditor(Modes.photo(400, 300, Color.RED, Color.RED, true)).get();
        // The photo is 400x300, so the editor starts at 4:3, the aspect the later tests change
        // from.
        assertEquals("4:3", PhotoStudio.CURRENT_ASPECT); // guessed from the photo
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible footer button (main or tool row) of a type. */
    private void click(int type) {
        // Tries slots 0 to 6, main row before tool row; a null view for a slot is skipped.
        for (int i = 0; i <= 6; i++) {
            for (boolean main : new boolean[]{true, false}) {
                ImageView v = editor.getImageViewByNumber(i, main);
                if (v != null && v.getVisibility() == View.VISIBLE && v.getTag() != null && (Integer) v.getTag() == type) {
                    v.performClick();
                    // Idle after the tap, so any dialog the button opens is showing before
                    // dialog() looks for it.
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no footer button " + type);
    }

    /** The dialog on top, once the window manager has given it focus. */
    private Dialog dialog() {
        // Calls the focus callback by hand and drains the looper, so the work the dialog does on
        // gaining focus has run before the test reads its grid.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.onWindowFocusChanged(true);
        idle();
        return d;
    }

    private static RecyclerView grid(Dialog d) {
        RecyclerView grid = d.findViewById(R.id.dialogGridView);
        // The grid has a different id in different layouts; whichever one exists is returned.
        return grid != null ? grid : d.findViewById(R.id.recylerV);
    }

    /** The dialog's items, without the native ad cells. */
    private static List<Object> items(Dialog d) {
        List<Object> items = new ArrayList<>();
        for (Object o : ((AdapterWithNative) grid(d).getAdapter()).getData()) {
            if (!(o instanceof AdapterWithNative.NativeAdItem)) items.add(o);
        }
        return items;
    }

    /** Taps an item of the dialog's grid as the user does. */
    private static void choose(Dialog d, Object item) {
        RecyclerView grid = grid(d);
        // The position counts ad cells too, and the item is scrolled into view first, because
        // findViewHolderForAdapterPosition returns null for a position without a bound view.
        int position = ((AdapterWithNative) grid.getAdapter()).getData().indexOf(item);
        grid.scrollToPosition(position);
        idle();
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        // The click goes to the cell's imgQueue child when it has one, otherwise to the cell
        // itself.
        View image = cell.findViewById(R.id.imgQueue);
        (image != null ? image : cell).performClick();
        idle();
    }

    private static List<String> names(List<Object> items) {
        List<String> names = new ArrayList<>();
        // Categories give their names and grid items their resourceName; an item of any other type
        // fails the cast.
        for (Object o : items) names.add(o instanceof Category ? ((Category) o).getName() : ((CustomGridInfo) o).resourceName);
        return names;
    }

    /** The dialog's item of a name: a category's name or a drawable's. */
    private static Object named(Dialog d, String name) {
        List<Object> items = items(d);
        // An unknown name gives index -1, and get(-1) throws, so the test fails at the lookup.
        return items.get(names(items).indexOf(name));
    }

    private static WorkAreaView.Img lastOfType(int type) {
        return EditorActivity.workArea.getLastImageByType(type);
    }

    @Test
    public void aChosenAspectResizesTheCanvasAndIsRemembered() {
        // The aspect button is reached through the FORMAT footer.
        click(PhotoStudio.FORMAT);
        click(PhotoStudio.ASPECT);
        Dialog d = dialog();
        List<Object> aspects = items(d);
        assertEquals(3, aspects.size());
        assertEquals("3:4", ((CustomGridInfo) aspects.get(1)).value);

        choose(d, aspects.get(1));
        assertFalse(d.isShowing());
        assertEquals(R.drawable.icon_aspect_3_4, shadowOf(EditorActivity.currentImage.getDrawable()).getCreatedFromResId());
        assertFalse(PhotoStudio.isDialogUp);
        int w = EditorActivity.centerContainer.getLayoutParams().width, h = EditorActivity.centerContainer.getLayoutParams().height;
        // The layout must be portrait and 3:4 within 4 px of rounding: 900x1200 gives 3600 - 3600
        // = 0, and 901x1200 gives 4, still accepted.
        assertTrue(w + "x" + h, h > w && Math.abs(w * 4 - h * 3) <= 4);
        // The chosen aspect is saved under AspectKey.
        assertEquals("3:4", PreferencesManager.getInstance(editor).getStringValue("AspectKey", ""));
    }

    @Test
    public void backgroundIsMadeTransparentOrAColourThroughItsCategories() {
        click(PhotoStudio.FORMAT);
        click(PhotoStudio.BACKGROUND);
        Dialog categories = dialog();
        assertEquals(List.of("Transparent", "Pattern", "Color", "All", "Nature", "Abstract"), names(items(categories)));

        choose(categories, named(categories, "Color"));
        Dialog palette = dialog();
        assertEquals(12, items(palette).size());
        choose(palette, items(palette).get(3)); // #F44336
        assertFalse(palette.isShowing());
        assertFalse(categories.isShowing());
        // The colour is saved as its int in decimal: the set alpha bit makes it negative, so
        // String.valueOf gives "-769226".
        assertEquals(0xFFF44336, ((ColorDrawable) EditorActivity.centerContainer.getBackground()).getColor());
        assertEquals(String.valueOf(0xFFF44336), PreferencesManager.getInstance(editor).getStringValue("BackGroundkey", ""));

        click(PhotoStudio.BACKGROUND);
        categories = dialog();
        // Transparent closes the category list at once, with no second dialog.
        choose(categories, named(categories, "Transparent"));
        assertFalse(categories.isShowing());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) EditorActivity.centerContainer.getBackground()).getColor());
    }

    @Test
    public void backgroundIsAPatternOrAnImageThroughItsCategories() {
        click(PhotoStudio.FORMAT);
        click(PhotoStudio.BACKGROUND);
        Dialog categories = dialog();
        choose(categories, named(categories, "Pattern"));
        Dialog patterns = dialog();
        assertEquals(List.of("frame_texture_1", "frame_texture_2"), names(items(patterns)));
        choose(patterns, named(patterns, "frame_texture_2"));
        assertFalse(categories.isShowing());
        BitmapDrawable texture = (BitmapDrawable) EditorActivity.centerContainer.getBackground();
        // The pattern repeats as a tile rather than stretching across the container.
        assertEquals(Shader.TileMode.REPEAT, texture.getTileModeX());
        assertEquals(0xFF00BCD4, texture.getBitmap().getPixel(0, 0)); // frame_texture_2

        click(PhotoStudio.BACKGROUND);
        categories = dialog();
        choose(categories, named(categories, "Nature"));
        Dialog images = dialog();
        // Image items are plain Integer resource ids, not CustomGridInfo, so names() is not used
        // on them.
        assertEquals(List.of(R.drawable.bg_4_3_1_1), items(images)); // the images of this aspect and category
        choose(images, items(images).get(0));
        assertFalse(images.isShowing());
        assertFalse(categories.isShowing());
        ImageView bgImage = editor.findViewById(R.id.bgImageI);
        // An image background goes to the separate bgImageI view, not to the container's
        // background.
        assertEquals(View.VISIBLE, bgImage.getVisibility());
        assertEquals(R.drawable.bg_4_3_1_1, shadowOf(bgImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theEraserBackgroundColoursAreListedAgainWhenTheUserComesBack() {
        // DialogActivity is built directly with type COLLAGE_BACKGROUND; setup runs create, start
        // and resume.
        ActivityController<DialogActivity> colours = Robolectric.buildActivity(DialogActivity.class,
                new Intent(editor, DialogActivity.class).putExtra("type", PhotoStudio.COLLAGE_BACKGROUND)).setup();
        colours.windowFocusChanged(true);
        idle();
        RecyclerView grid = colours.get().findViewById(R.id.dialogGridView);
        int shown = grid.getAdapter().getItemCount();
        assertTrue(shown > 0);

        // Focus loss, pause and stop, then restart, start, resume and focus again, as when the
        // user comes back from another app; the grid must show the same count and stay visible.
        colours.windowFocusChanged(false).pause().stop(); // another app, for a while
        colours.restart().start().resume().windowFocusChanged(true);
        idle();
        assertEquals(shown, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        colours.pause().stop().destroy();
    }

    @Test
    public void aFrameOfTheCurrentAspectIsLaidOverTheCanvasAndFollowsTheAspect() {
        click(PhotoStudio.FORMAT);
        click(PhotoStudio.FRAME);
        Dialog categories = dialog();
        assertEquals(List.of("All", "Classic", "Modern"), names(items(categories)));
        choose(categories, named(categories, "Modern"));
        Dialog frames = dialog();
        assertEquals(2, items(frames).size()); // "no frame" and the category's frame of this aspect
        choose(frames, named(frames, "frame_2_4_3_1"));
        assertFalse(frames.isShowing());
        assertFalse(categories.isShowing());

        // Frames are canvas images of type 3 whose bitmap takes the container's layout size.
        WorkAreaView.Img frame = lastOfType(3);
        assertEquals(R.drawable.frame_2_4_3_1, ((Frame) frame.characteristic).getResId());
        assertEquals(EditorActivity.centerContainer.getLayoutParams().width, frame.b.getWidth());
        assertEquals(EditorActivity.centerContainer.getLayoutParams().height, frame.b.getHeight());
        Bitmap shown = Modes.draw(EditorActivity.centerContainer);
        // Pixel (1, 1) is the frame's border colour, and the centre still shows the red photo
        // through the frame.
        assertTrue(Modes.near(0xFF607D8B, shown.getPixel(1, 1))); // the frame's border over the photo
        assertTrue(Modes.near(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));

        // A change to 1:1 swaps the frame for the same category's 1:1 drawable.
        click(PhotoStudio.ASPECT);
        Dialog aspects = dialog();
        choose(aspects, items(aspects).get(0)); // 1:1
        assertEquals(R.drawable.frame_2_1_1_1, ((Frame) lastOfType(3).characteristic).getResId());

        click(PhotoStudio.FRAME);
        categories = dialog();
        choose(categories, named(categories, "All"));
        frames = dialog();
        // All lists no frame plus two frames at 1:1.
        assertEquals(3, items(frames).size());
        // Item 0, no frame, removes every image of type 3.
        choose(frames, items(frames).get(0)); // no frame
        assertEquals(0, EditorActivity.workArea.countImagesByType(3));
    }

    @Test
    public void aFilterChosenForTheSelectedPhotoReplacesItsPicture() {
        // PHOTO first, so the selected image is the photo the filter applies to.
        click(PhotoStudio.PHOTO);
        assertEquals(1, EditorActivity.workArea.getSelectedImage().resourceType);
        click(PhotoStudio.FILTER);
        Dialog filters = dialog();
        List<Object> items = items(filters);
        assertEquals(9, items.size());
        // The adapter keeps its thumbnails in bitmapArray; thumbnail 3 has equal channels at its
        // centre.
        Bitmap thumb = (Bitmap) ((com.belrevan.adapters.DialogAdapter) grid(filters).getAdapter()).bitmapArray.get(3);
        int gray = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2); // the grayscale thumbnail
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));

        // Filter 3 turns the red photo grey, between 40 and 200 per channel, while nativeBitmap
        // keeps the unfiltered red.
        choose(filters, items.get(3));
        assertFalse(filters.isShowing());
        WorkAreaView.Img photo = lastOfType(1);
        assertEquals(3, photo.filterPosition);
        int pixel = photo.b.getPixel(photo.b.getWidth() / 2, photo.b.getHeight() / 2);
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.red(pixel) > 40 && Color.red(pixel) < 200);
        assertTrue(Color.green(photo.nativeBitmap.getPixel(0, 0)) < 40); // the original is kept
        // Filtering replaces the picture but adds no photo.
        assertEquals(1, PhotoStudio.NUM_OF_SELECTED_IMAGES);
    }

    @Test
    public void aStickerOfACategoryIsAddedThenReplaced() {
        click(PhotoStudio.STICKERS); // no sticker yet: the categories open at once
        Dialog categories = dialog();
        assertEquals(List.of("All", "Fun", "Love"), names(items(categories)));
        choose(categories, named(categories, "Fun"));
        Dialog stickers = dialog();
        assertEquals(List.of("sticker_1_1", "sticker_1_2"), names(items(stickers)));
        choose(stickers, named(stickers, "sticker_1_2"));
        assertFalse(stickers.isShowing());
        assertFalse(categories.isShowing());
        // A sticker's characteristic holds its drawable name.
        assertEquals("sticker_1_2", lastOfType(0).characteristic);
        assertEquals(1, PhotoStudio.NUM_OF_STICKERS);

        // EDIT on the selected sticker reopens the categories; a sticker chosen from All replaces
        // it, so the sticker count stays at 1.
        click(PhotoStudio.EDIT);
        categories = dialog();
        choose(categories, named(categories, "All"));
        stickers = dialog();
        // All lists the four stickers of both categories.
        assertEquals(4, items(stickers).size());
        choose(stickers, named(stickers, "sticker_2_1"));
        assertEquals(1, EditorActivity.workArea.countImagesByType(0));
        assertEquals("sticker_2_1", lastOfType(0).characteristic);
        assertEquals(1, PhotoStudio.NUM_OF_STICKERS);
    }

    @Test
    public void aStickerCategoryWithoutStickersListsNothing() {
        click(PhotoStudio.STICKERS);
        // The first dialog is closed with closeI before the next one is opened.
        dialog().findViewById(R.id.closeI).performClick();
        editor.openDialog(PhotoStudio.ADD, false, 3); // a category the sticker drawables do not have
        Dialog stickers = dialog();
        assertTrue(items(stickers).isEmpty());
        // Cancel must close the empty list, clear isDialogUp and add no sticker.
        stickers.findViewById(R.id.cancelButton).performClick();
        assertFalse(stickers.isShowing());
        assertFalse(PhotoStudio.isDialogUp);
        assertEquals(0, EditorActivity.workArea.countImagesByType(0));
    }

    /** The category list places its ads by the grids' column count, which a dialog opened first has not set yet. */
    @Test
    public void theCategoriesOfAFirstDialogGetOneAdAfterTheThird() {
        // The column count is already set before the first dialog; with six categories the data
        // holds seven entries, and index 3, right after the third category, is the ad.
        assertTrue(CustomDialog.numOfColumns > 0);
        click(PhotoStudio.FORMAT);
        click(PhotoStudio.BACKGROUND);
        List<Object> data = ((AdapterWithNative) grid(dialog()).getAdapter()).getData();
        assertEquals(7, data.size());
        assertTrue(data.get(3) instanceof AdapterWithNative.NativeAdItem);
    }

    /** A stroke across the canvas from left to right through its centre. */
    private void swipe() {
        // All events share one timestamp and the canvas's vertical centre.
        WorkAreaView w = EditorActivity.workArea;
        long t = SystemClock.uptimeMillis();
        float y = w.getHeight() / 2f;
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves go every 10 px from x 20 up to, but not including, width - 10: at width 800 they
        // run from 20 to 780, and the finger lifts at 790.
        for (int x = 20; x < w.getWidth() - 10; x += 10) {
            w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w.getWidth() - 10, y, 0));
        idle();
    }

    /**
     * Draws the whole canvas into a new bitmap, so drawn and erased paths show in the sampled
     * pixel.
     */
    private static int canvasPixel(int x, int y) {
        WorkAreaView w = EditorActivity.workArea;
        Bitmap shot = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    @Test
    public void theBrushSizeAndColourAndTheEraserSizeAreChosenInTheirGrids() {
        click(PhotoStudio.DRAW);
        click(PhotoStudio.BRUSH);
        Dialog sizes = dialog();
        assertEquals(5, items(sizes).size());
        CustomGridInfo largest = (CustomGridInfo) items(sizes).get(4);
        choose(sizes, largest);
        // The largest of the five sizes; its value string, parsed as a float, becomes the brush
        // stroke.
        assertEquals(Float.parseFloat(largest.value), PhotoStudio.CURRENT_BRUSH_STROKE, 0);

        click(PhotoStudio.DRAW_COLOR);
        Dialog colours = dialog();
        assertEquals(12, items(colours).size());
        choose(colours, items(colours).get(8)); // #2196F3
        assertEquals(0xFF2196F3, PhotoStudio.CURRENT_DRAW_COLOR);

        swipe();
        WorkAreaView w = EditorActivity.workArea;
        assertEquals(1, w.paints.size());
        assertEquals(PhotoStudio.CURRENT_BRUSH_STROKE, w.paints.get(0).getStrokeWidth(), 0);
        // One pixel inside half the stroke below the centre line: a stroke of 40 gives a half of
        // 19, so y + 19 must still be the draw colour.
        int half = (int) (PhotoStudio.CURRENT_BRUSH_STROKE / 2) - 1;
        assertEquals(0xFF2196F3, canvasPixel(w.getWidth() / 2, w.getHeight() / 2 + half));

        click(PhotoStudio.ERASE);
        Dialog eraser = dialog();
        assertEquals(5, items(eraser).size());
        CustomGridInfo smallest = (CustomGridInfo) items(eraser).get(0);
        choose(eraser, smallest);
        assertEquals(Float.parseFloat(smallest.value), PhotoStudio.CURRENT_ERASE_STROKE, 0);
        swipe();
        // The eraser stroke is the second paint, with the smallest width; at the centre it removes
        // the blue line, so the red photo shows again with red above 200.
        assertTrue(w.eraser);
        assertEquals(Float.parseFloat(smallest.value), w.paints.get(1).getStrokeWidth(), 0);
        assertTrue(Color.red(canvasPixel(w.getWidth() / 2, w.getHeight() / 2)) > 200); // the photo under the stroke
    }
}
