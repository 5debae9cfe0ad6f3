/*
 * Drives the free-edit editor under Robolectric's native graphics the way a user would: footer
 * buttons found by their tags, synthetic touches sent to the canvas, a simulated keyboard resize
 * and answers to alert dialogs. Each test starts from the editor set up with photos A and B. It
 * checks both the model (the canvas's Img list, PhotoStudio counters and current options) and
 * pixels drawn from the views. Canvas and counters are read through static fields, so a test that
 * reopens the editor closes the current controller first, as
 * aSinglePhotoGetsTheAspectNearestToItsOwn does.
 */
package com.belrevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.adapters.TextColorGridAdapter;
import com.belrevan.customComponents.CustomGridInfo;
import com.belrevan.customComponents.WorkAreaView;
import com.belrevan.customComponents.WorkAreaView.Img;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.textHelpers.TextOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The free-edit editor as the gallery opens it with two picked photos: photo A (400x300, left half red, right half
 * green) and photo B (300x400, top half blue, bottom half yellow), on a square canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;
    /**
     * Captured in open after the editor is created, because workArea is a static field of
     * EditorActivity.
     */
    private WorkAreaView canvas;
    /**
     * Gallery ids of photos A and B in picking order; tests match images to them through
     * getImageGalleryId.
     */
    private int[] ids;

    @Before
    public void openEditorWithTwoPhotos() throws Exception {
        Modes.prepare();
        Modes.only(m -> m.setFreeEdit(true)); // the free edit tile was tapped
        // The last argument picks the split: true gives A its left and right halves, false gives B
        // its top and bottom halves.
        ids = new int[]{Modes.photo(400, 300, Color.RED, Color.GREEN, true), Modes.photo(300, 400, Color.BLUE, Color.YELLOW, false)};
        open(ids);
    }

    private void open(int... photos) {
        controller = Modes.openEditor(photos);
        editor = controller.get();
        canvas = EditorActivity.workArea;
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The footer button (main row or tool row) that carries this type in its tag. */
    private ImageView button(int type) {
        // Scans the seven main slots, then the six tool slots, and returns the first visible
        // match. Hidden slots are skipped, so only buttons now on screen count.
        int[] rows = {R.id.mainOption0, R.id.mainOption1, R.id.mainOption2, R.id.mainOption3, R.id.mainOption4,
                R.id.mainOption5, R.id.mainOption6, R.id.toolOption1, R.id.toolOption2, R.id.toolOption3,
                R.id.toolOption4, R.id.toolOption5, R.id.toolOption6};
        for (int id : rows) {
            ImageView v = editor.findViewById(id);
            // Calling equals on the boxed type lets a null or non-Integer tag simply not match.
            if (v.getVisibility() == View.VISIBLE && Integer.valueOf(type).equals(v.getTag())) return v;
        }
        throw new AssertionError("no footer button " + type);
    }

    private void click(int type) {
        button(type).performClick();
    }

    /**
     * Resource name of the drawable the button shows, for example icon_trash against
     * icon_trash_disabled; this is how tests read whether a button is enabled.
     */
    private String icon(int type) {
        return editor.getResources().getResourceEntryName(shadowOf(button(type).getDrawable()).getCreatedFromResId());
    }

    /**
     * Canvas images of one resourceType, in canvas order; here 1 is used for photos, 2 for text
     * and 4 for the blinking cursor.
     */
    private List<Img> images(int type) {
        List<Img> out = new ArrayList<>();
        for (Img img : canvas.images) if (img.resourceType == type) out.add(img);
        return out;
    }

    /**
     * Each channel must be within 29, and alpha is ignored: 0xFFF0100C is near RED (off by 15, 16
     * and 12), while 0xFFD00000 is not (red off by 47).
     */
    private static boolean near(int color, int pixel) {
        return Math.abs(Color.red(color) - Color.red(pixel)) < 30 && Math.abs(Color.green(color) - Color.green(pixel)) < 30
                && Math.abs(Color.blue(color) - Color.blue(pixel)) < 30;
    }

    /**
     * Draws the view as it is now into a fresh ARGB bitmap of its laid-out size; a view with zero
     * width or height would make createBitmap throw.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A finger gesture on the canvas: pointers given as x, y pairs. */
    private void touch(int action, float... xy) {
        // Pointer ids run 0 to n-1 in argument order, so a finger keeps its id from one event to
        // the next; an odd trailing coordinate is dropped by the division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, device, source and flags are all zero and precision is 1; only the
        // action and the pointer coordinates vary between events.
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        canvas.dispatchTouchEvent(event);
        // Recycled once dispatched, so the canvas must not keep a reference to the event.
        event.recycle();
    }

    /**
     * A level stroke with one midway move, so the path has points at x1, the midpoint and x2.
     */
    private void stroke(float x1, float y, float x2) {
        touch(MotionEvent.ACTION_DOWN, x1, y);
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y);
        touch(MotionEvent.ACTION_MOVE, x2, y);
        touch(MotionEvent.ACTION_UP, x2, y);
    }

    /**
     * The soft keyboard opening or closing, as the device shows it to the editor: the window (adjustResize) grows or
     * shrinks and the layout listener runs. Robolectric's Activity.getCurrentFocus only answers what it is told.
     */
    private void keyboard(boolean shown) {
        View root = editor.findViewById(R.id.rootLayout);
        // Takes 300 px off the root's height when the keyboard shows and restores it otherwise,
        // then fires the global-layout callback by hand, since no real layout pass follows.
        root.layout(0, 0, root.getWidth(), root.getRootView().getHeight() - (shown ? 300 : 0));
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(editor).setCurrentFocus(editor.getWindow().getCurrentFocus());
    }

    /**
     * Checks the newest alert's message before pressing, so the test fails if another question is
     * showing; idle then runs the work the button posted.
     */
    private void answer(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void thePickedPhotosAreLaidOutSideBySideOnTheSquareCanvas() {
        int w = EditorActivity.centerContainer.getWidth(), h = EditorActivity.centerContainer.getHeight();
        assertEquals(w, h);
        List<Img> photos = images(1);
        assertEquals(2, photos.size());
        assertEquals(2, PhotoStudio.NUM_OF_SELECTED_IMAGES);
        assertEquals(ids[0], photos.get(0).getImageGalleryId());
        // Side by side on a square of width w: with w 800, A's centre is at 200 and B's at 600,
        // each within 1 px.
        assertEquals(w / 4f, photos.get(0).getCenterX(), 1);
        assertEquals(3 * w / 4f, photos.get(1).getCenterX(), 1);
        assertEquals(h / 2f, photos.get(1).getCenterY(), 1);
        assertSame(photos.get(1), canvas.getSelectedImage());
        assertEquals(View.GONE, editor.progressBar.getVisibility());
        assertEquals(PhotoStudio.PHOTO, EditorActivity.currentMainType);

        // Pixels confirm the layout: the left edge is A's red half, and in B's centre column the
        // upper quarter is blue and the lower quarter yellow.
        Bitmap shown = draw(EditorActivity.centerContainer);
        assertTrue(near(Color.RED, shown.getPixel(5, h / 2)));
        assertTrue(near(Color.BLUE, shown.getPixel(3 * w / 4, h / 4)));
        assertTrue(near(Color.YELLOW, shown.getPixel(3 * w / 4, 3 * h / 4)));
    }

    @Test
    public void aSinglePhotoGetsTheAspectNearestToItsOwn() {
        // Closes the editor from setUp first, so its static canvas and counters give way to the
        // reopened one.
        close();
        // 400x300 reduces to 4:3; with w 800 the height must be 800 * 3 / 4 = 600.
        open(ids[0]); // 400x300: 4:3
        assertEquals("4:3", PhotoStudio.CURRENT_ASPECT);
        int w = EditorActivity.centerContainer.getWidth(), h = EditorActivity.centerContainer.getHeight();
        assertEquals(w * 3 / 4, h);
        Img photo = canvas.getSelectedImage();
        assertEquals(w / 2f, photo.getCenterX(), 1);
        assertEquals(h / 2f, photo.getCenterY(), 1);
        Bitmap shown = draw(EditorActivity.centerContainer);
        // A fills the whole canvas: red at top-left, green at bottom-right.
        assertTrue(near(Color.RED, shown.getPixel(5, 5)));
        assertTrue(near(Color.GREEN, shown.getPixel(w - 5, h - 5)));
    }

    @Test
    public void flipAndDuplicateChangeTheSelectedPhoto() {
        // B, the last photo picked, is selected when the editor opens.
        Img b = canvas.getSelectedImage();
        click(PhotoStudio.FLIPY);
        Img flipped = canvas.getSelectedImage();
        assertTrue(flipped.isFlipY());
        assertEquals(b.getCenterX(), flipped.getCenterX(), 0.01);
        // FLIPY turns B upside down, so its bitmap's top-left pixel now comes from the yellow
        // half.
        assertTrue(near(Color.YELLOW, flipped.b.getPixel(5, 5)));
        // Flipping adds no image.
        assertEquals(2, canvas.getNumOfImages());

        touch(MotionEvent.ACTION_DOWN, 5, 100); // photo A only
        touch(MotionEvent.ACTION_UP, 5, 100);
        Img a = canvas.getSelectedImage();
        assertEquals(ids[0], a.getImageGalleryId());
        // FLIPX mirrors A, so its bitmap now starts with the green half.
        click(PhotoStudio.FLIPX);
        a = canvas.getSelectedImage();
        assertTrue(a.isFlipX());
        assertTrue(near(Color.GREEN, a.b.getPixel(5, 5)));

        click(PhotoStudio.DUPLICATE);
        Img copy = canvas.getSelectedImage();
        assertEquals(3, images(1).size());
        assertEquals(3, PhotoStudio.NUM_OF_SELECTED_IMAGES);
        // sameAs compares pixels, so the copy carries A's flipped bitmap and also keeps the flip
        // flag and gallery id.
        assertTrue(copy.b.sameAs(a.b));
        assertTrue(copy.isFlipX());
        assertEquals(ids[0], copy.getImageGalleryId());
        // The copy sits 20 times editor.scale to the right: at a scale of 2.625 that is 52.5 px.
        assertEquals(a.getCenterX() + 20 * editor.scale, copy.getCenterX(), 0.01);
    }

    @Test
    public void aPhotoIsAddedFromTheGalleryAndThePhotosAreDeletedOneByOne() throws Exception {
        // ADD starts the gallery with request code 1; its all_path extra is an int array of the
        // picked gallery ids.
        click(PhotoStudio.ADD);
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, gallery.requestCode);
        assertEquals("com.belrevan.galleries.NewMainActivity", gallery.intent.getComponent().getClassName());
        int added = Modes.photo(100, 200, Color.MAGENTA, Color.MAGENTA, true);
        // receiveResult delivers the result through the editor's activity-result callback, as the
        // gallery would.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("all_path", new int[]{added}));
        // The new photo loads through posted work, so the looper drains before counting.
        idle();
        assertEquals(3, images(1).size());
        assertEquals(3, PhotoStudio.NUM_OF_SELECTED_IMAGES);
        assertEquals(added, canvas.getSelectedImage().getImageGalleryId());
        assertTrue(near(Color.MAGENTA, canvas.getSelectedImage().b.getPixel(5, 5)));

        // Starting from 3 photos, each tap deletes the selected one and leaves 2, 1 and then 0;
        // before every tap the trash icon is the enabled one.
        for (int left = 2; left >= 0; left--) {
            assertEquals("icon_trash", icon(PhotoStudio.TRASH));
            click(PhotoStudio.TRASH);
            assertEquals(left, images(1).size());
            assertEquals(left, PhotoStudio.NUM_OF_SELECTED_IMAGES);
        }
        assertEquals("icon_trash_disabled", icon(PhotoStudio.TRASH));
        assertEquals("icon_filter_disabled", icon(PhotoStudio.FILTER));
        // A tap on the disabled trash, with nothing left, must neither throw nor change anything.
        click(PhotoStudio.TRASH); // nothing left to delete
        assertEquals(0, canvas.getNumOfImages());
        assertEquals("icon_trash_disabled", icon(PhotoStudio.TRASH));
    }

    @Test
    public void aTextIsAddedRecolouredAndEdited() {
        // Idle after setting 4:3, so the canvas resize ends before the text is placed.
        editor.setAspectRation("4:3"); // as the aspect dialog does
        idle();
        click(PhotoStudio.TEXT);
        // The text panel becomes visible once the simulated keyboard shows.
        keyboard(true);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textManipulateLayout).getVisibility());
        // Each character typed into the hidden EditText updates the same text image, so two
        // appends still leave one.
        editor.hidenEdit.append("H");
        editor.hidenEdit.append("i");
        assertEquals(1, images(2).size());
        assertEquals(1, PhotoStudio.NUM_OF_TEXT);
        // The new text is centred on the canvas itself.
        assertEquals(canvas.getWidth() / 2f, images(2).get(0).getCenterX(), 1); // where the cursor blinked
        assertEquals(canvas.getHeight() / 2f, images(2).get(0).getCenterY(), 1);
        // An immutable copy of the unstyled text bitmap, kept to show later that styling redraws
        // it.
        Bitmap plain = images(2).get(0).b.copy(Bitmap.Config.ARGB_8888, false);

        editor.findViewById(R.id.textOption3).performClick(); // text colour and opacity
        idle();
        RecyclerView colours = editor.findViewById(R.id.gridTextColor);
        // The click goes to cell 3's imgQueue view, as a tap in the app does.
        colours.getChildAt(3).findViewById(R.id.imgQueue).performClick();
        ((SeekBar) editor.findViewById(R.id.opacitySeekBar)).setProgress(100);
        editor.findViewById(R.id.textOption4).performClick(); // outline colour and width
        idle();
        // Cell 5 sets the outline colour; outline progress 300 on the next line ends up as
        // outlineWidth 6f.
        colours.getChildAt(5).findViewById(R.id.imgQueue).performClick();
        ((SeekBar) editor.findViewById(R.id.outlineSeekBar)).setProgress(300);
        editor.findViewById(R.id.textOption2).performClick(); // font
        idle();
        ListView fonts = editor.findViewById(R.id.fontListView);
        // Each font row previews the current text, so row 1 reads Hi; row 0 is then chosen.
        assertEquals("Hi", ((TextView) fonts.getChildAt(1).findViewById(R.id.fontTextView)).getText().toString());
        shadowOf(fonts).performItemClick(0);

        Img text = canvas.getSelectedImage();
        TextOptions options = (TextOptions) text.characteristic;
        assertEquals(1, images(2).size());
        assertEquals("Hi", options.text);
        // The chosen colours land both in PhotoStudio's current values and in the text's options,
        // and they differ from the defaults, so the change is real.
        assertEquals(PhotoStudio.CURRENT_TEXT_COLOR, options.textColor);
        assertNotEquals(editor.getColor(R.color.defaultFontColor), options.textColor);
        assertEquals(100, options.textOpacity);
        assertEquals(PhotoStudio.CURRENT_OUTLINE_COLOR, options.outlineColor);
        assertNotEquals(editor.getColor(R.color.defaultFontStrokeColor), options.outlineColor);
        assertEquals(6f, options.outlineWidth, 0);
        assertEquals(editor.getResources().getStringArray(R.array.fontFile)[0], options.font);
        assertFalse(text.b.sameAs(plain));

        editor.findViewById(R.id.textOption6).performClick(); // close
        assertEquals(View.GONE, editor.findViewById(R.id.textManipulateLayout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.mainManuLayout).getVisibility());

        // EDIT reopens the hidden EditText holding the old text, so typing appends to it, and the
        // opacity and outline chosen before are kept.
        click(PhotoStudio.EDIT);
        keyboard(true);
        assertEquals("Hi", editor.hidenEdit.getText().toString());
        editor.hidenEdit.append("!");
        options = (TextOptions) canvas.getSelectedImage().characteristic;
        assertEquals("Hi!", options.text);
        assertEquals(100, options.textOpacity);
        assertEquals(6f, options.outlineWidth, 0);
        assertEquals(1, images(2).size());
        assertEquals(1, PhotoStudio.NUM_OF_TEXT);
        // While the text editor is open, back closes it rather than asking to leave.
        editor.onBackPressed(); // closes the text editor, no exit question
        keyboard(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(EditorActivity.isTextOptionsUp);

        // Deleting the only text drops NUM_OF_TEXT to 0 and returns the footer to photos.
        click(PhotoStudio.TRASH); // the only text: gone, and the footer goes back to the photos
        assertEquals(0, images(2).size());
        assertEquals(0, PhotoStudio.NUM_OF_TEXT);
        assertEquals(PhotoStudio.PHOTO, EditorActivity.currentMainType);
    }

    @Test
    public void aColourGridMarksItsOwnChoiceAndNoneOfAnEarlierGrid() {
        // Zero for both current colours stands for no colour chosen yet.
        PhotoStudio.CURRENT_TEXT_COLOR = PhotoStudio.CURRENT_OUTLINE_COLOR = 0; // no colour chosen yet
        // The predicate accepts every cell; clicking cell 1 picks green in this first grid.
        new TextColorGridAdapter(editor, colours(), c -> true).getView(1, null, null).performClick();
        // With outlineSettings set, the second grid picks the outline colour; only its own cell 2
        // may be marked, not cell 1 from the text grid.
        EditorActivity.outlineSettings = true; // then the outline colours, in a grid of their own
        ArrayList<CustomGridInfo> outline = colours();
        new TextColorGridAdapter(editor, outline, c -> true).getView(2, null, null).performClick();
        // Put back at once, since the flag is static and would carry into later tests.
        EditorActivity.outlineSettings = false;
        assertTrue(outline.get(2).isSeleted);
        assertFalse(outline.get(1).isSeleted);
    }

    /**
     * Red, green and blue cells, each built with its index in the list.
     */
    private static ArrayList<CustomGridInfo> colours() {
        ArrayList<CustomGridInfo> colours = new ArrayList<>();
        for (int colour : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            CustomGridInfo info = new CustomGridInfo(colours.size());
            info.color = colour;
            colours.add(info);
        }
        return colours;
    }

    @Test
    public void aDrawnPathIsUndoneRedoneAndClearedAfterTheQuestion() {
        Img photo = canvas.getSelectedImage();
        float x = photo.getCenterX();
        // In draw mode with no path yet, undo and clear both show disabled icons.
        click(PhotoStudio.DRAW);
        assertEquals("icon_undo_button_disabled", icon(PhotoStudio.UNDO));
        assertEquals("icon_trash_disabled", icon(PhotoStudio.CLEAR));
        int y = canvas.getHeight() / 4;
        // The pixel at the stroke's middle before any drawing; undo and clear must bring it back
        // exactly.
        int before = draw(canvas).getPixel(canvas.getWidth() / 2, y);

        // The stroke stops 10 px short of each side, at a quarter of the height.
        stroke(10, y, canvas.getWidth() - 10);
        assertEquals(x, photo.getCenterX(), 0); // drawing moves nothing
        assertTrue(near(PhotoStudio.CURRENT_DRAW_COLOR, draw(canvas).getPixel(canvas.getWidth() / 2, y)));
        assertEquals("icon_undo_button", icon(PhotoStudio.UNDO));
        assertEquals("icon_trash", icon(PhotoStudio.CLEAR));

        click(PhotoStudio.UNDO);
        // Undo restores the exact pixel value, so nothing of the path remains in the drawing.
        assertEquals(before, draw(canvas).getPixel(canvas.getWidth() / 2, y));
        assertEquals("icon_redo_button", icon(PhotoStudio.REDO));
        click(PhotoStudio.REDO);
        assertTrue(near(PhotoStudio.CURRENT_DRAW_COLOR, draw(canvas).getPixel(canvas.getWidth() / 2, y)));

        click(PhotoStudio.CLEAR);
        // Cancelling the erase question keeps the single path.
        answer(editor.getString(R.string.EraseDrawingMessage), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, canvas.paths.size());
        click(PhotoStudio.CLEAR);
        answer(editor.getString(R.string.EraseDrawingMessage), DialogInterface.BUTTON_POSITIVE);
        assertEquals(before, draw(canvas).getPixel(canvas.getWidth() / 2, y));
        // Clearing empties both the paths and the undone paths, so redo has nothing to restore.
        assertEquals(0, canvas.paths.size() + canvas.undonePaths.size());
        assertEquals("icon_trash_disabled", icon(PhotoStudio.CLEAR));
        assertEquals("icon_undo_button_disabled", icon(PhotoStudio.UNDO));
    }

    @Test
    public void finishCapturesTheCanvasForTheFinishScreen() {
        // A stroke at y 20 from x 10 to 100 lies over photo A; the capture is read right after the
        // click, without draining the looper.
        click(PhotoStudio.DRAW);
        stroke(10, 20, 100);
        editor.findViewById(R.id.buttonFinish).performClick();

        Bitmap finished = PhotoStudio.finishBitmap;
        int w = EditorActivity.centerContainer.getWidth(), h = EditorActivity.centerContainer.getHeight();
        // The capture has the container's size and holds photos and drawing together: A's red on
        // the left, B's yellow at lower right, the stroke at (50, 20).
        assertEquals(w, finished.getWidth());
        assertEquals(h, finished.getHeight());
        assertTrue(near(Color.RED, finished.getPixel(5, h / 2)));
        assertTrue(near(Color.YELLOW, finished.getPixel(3 * w / 4, 3 * h / 4)));
        assertTrue(near(PhotoStudio.CURRENT_DRAW_COLOR, finished.getPixel(50, 20)));
        assertEquals(FinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingForThePicker() {
        // Back and the Back button ask the same question; the negative answer keeps the editor and
        // both photos.
        editor.onBackPressed();
        answer(editor.getString(R.string.GoBackFromEditorMessage), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        assertEquals(2, canvas.getNumOfImages());

        editor.findViewById(R.id.buttonBack).performClick();
        answer(editor.getString(R.string.GoBackFromEditorMessage), DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals("com.belrevan.galleries.NewMainActivity", picker.getComponent().getClassName());
        // Accepting restarts the picker with startNewActivity set, finishes the editor and sets
        // the photo count back to 0.
        assertTrue(picker.getBooleanExtra("startNewActivity", false));
        assertTrue(editor.isFinishing());
        assertEquals(0, PhotoStudio.NUM_OF_SELECTED_IMAGES);
    }

    /** Time passing (the text cursor blinks each half second) and the tasks then due: idle() would not end, as the blink reposts itself at once. */
    private static void after(long millis) {
        // Moves the clock forward, then runs at most 50 tasks one by one; the fixed count stops a
        // loop that idle would never leave.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void leavingWhileTheTextCursorBlinksLeavesTheCursorWhole() {
        // No keyboard call follows, so the layout never shrinks and the cursor image of type 4
        // blinks on the canvas.
        click(PhotoStudio.TEXT); // a hardware keyboard: no soft keyboard comes up, the cursor blinks on the canvas
        after(500);
        assertEquals(1, images(4).size());
        editor.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive answer posted, then two more half-second blinks.
        after(0);
        after(500);
        after(500); // the cursor blinks on until the editor pauses
        assertTrue(editor.isFinishing());
        // The cursor's bitmap must not be recycled while it is still on the canvas; drawing the
        // canvas afterwards would throw if it were.
        assertFalse(images(4).get(0).b.isRecycled());
        draw(canvas);
    }

    @Test
    public void oneFingerDragsAndTwoFingersScaleAndTurnTheTouchedPhoto() {
        Img b = canvas.getSelectedImage();
        float bx = b.getCenterX();
        // A one-finger drag by (30, 20) over A moves A by exactly that amount and leaves B where
        // it was.
        touch(MotionEvent.ACTION_DOWN, 20, 100); // photo A only
        touch(MotionEvent.ACTION_MOVE, 50, 120);
        touch(MotionEvent.ACTION_UP, 50, 120);
        Img a = canvas.getSelectedImage();
        assertEquals(ids[0], a.getImageGalleryId());
        assertEquals(canvas.getWidth() / 4f + 30, a.getCenterX(), 0.01);
        assertEquals(canvas.getHeight() / 2f + 20, a.getCenterY(), 0.01);
        assertEquals(bx, b.getCenterX(), 0);

        // The fingers start at (10, 150) and (70, 150), 60 px apart side by side. They move to
        // (40, 105) and (40, 195), 90 px apart one above the other: the scale grows by 90 / 60 =
        // 1.5 and the angle turns by π/2.
        float scale = a.getScaleX(), x = 40, y = 150;
        touch(MotionEvent.ACTION_DOWN, x - 30, y);
        // The second finger's pointer index, 1, is shifted into the action's index bits, marking
        // it as the finger that went down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 30, y, x + 30, y);
        touch(MotionEvent.ACTION_MOVE, x, y - 45, x, y + 45);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 45, x, y + 45);
        touch(MotionEvent.ACTION_UP, x, y - 45);
        assertEquals(scale * 1.5f, a.getScaleX(), 0.001);
        assertEquals(Math.PI / 2, a.getAngle(), 0.001);
        // A two-finger gesture on A keeps A selected.
        assertSame(a, canvas.getSelectedImage());
    }
}
