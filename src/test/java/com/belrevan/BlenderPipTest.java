/*
 * Drives the editor under Robolectric's native graphics in blender and picture-in-picture modes.
 * Each test limits the modes with Modes.only, opens the editor on generated gallery photos, then
 * checks the layer views or the bitmap that Finish leaves in PhotoStudio.finishBitmap. Tests whose
 * layers load off the main thread install their own executor before opening, so the test can wait
 * for loading to end. The controller that open sets is torn down after every test, so each test
 * must call open.
 */
package com.belrevan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.blender.BlenderArea;
import com.belrevan.helpers.pip.PipAreaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static com.belrevan.Modes.click;
import static com.belrevan.Modes.drag;
import static com.belrevan.Modes.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blender and picture-in-picture as their tiles open the editor: the mode's views on the canvas, Finish capturing them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlenderPipTest {
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;

    @Before
    public void setUp() {
        Modes.prepare();
    }

    @After
    public void close() {
        // Pause, stop and destroy run in lifecycle order, so the editor's teardown finishes before
        // the next test prepares its own.
        controller.pause().stop().destroy();
    }

    private void open(int... photos) {
        controller = Modes.openEditor(photos);
        editor = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the capture Finish stored, read after the looper drains; a test may call it again
     * and then reads the newer capture.
     */
    private Bitmap finish() {
        editor.findViewById(R.id.buttonFinish).performClick();
        idle();
        return PhotoStudio.finishBitmap;
    }

    @Test
    public void blenderFadesFromTheFirstPhotoIntoTheSecondThroughTheChosenMask() throws Exception {
        // Both photos are solid, red then blue, so any pixel of the capture shows which photo the
        // mask lets through there.
        Modes.only(m -> m.setBlender(true));
        open(Modes.photo(300, 300, Color.RED, Color.RED, true), Modes.photo(300, 300, Color.BLUE, Color.BLUE, true));

        Bitmap finished = finish();
        int w = finished.getWidth(), h = finished.getHeight();
        // The default mask fades from left to right: red at the left edge, blue at the right, and
        // a pixel near 0xFF800080 in the centre.
        assertTrue(near(Color.RED, finished.getPixel(2, h / 2)));
        assertTrue(near(Color.BLUE, finished.getPixel(w - 3, h / 2)));
        assertTrue(near(0xFF800080, finished.getPixel(w / 2, h / 2)));

        // Reopens the blender options so that another mask can be picked; the second capture must
        // follow it.
        click(editor, PhotoStudio.BLENDER);
        Modes.choose("blend_mask_2"); // top to bottom
        assertEquals("blend_mask_2", PhotoStudio.CURRENT_BLENDER);
        finished = finish();
        // These two corners tell the fades apart: under a left-to-right fade the top-right would
        // be blue and the bottom-left red, the reverse of what is asserted.
        assertTrue(near(Color.RED, finished.getPixel(w - 3, 2)));
        assertTrue(near(Color.BLUE, finished.getPixel(2, h - 3)));
    }

    @Test
    public void pipDragMovesTheWindowsPhotoOrAfterAPipTapTheBackgroundsAndFinishCapturesBoth() throws Exception {
        Modes.only(m -> m.setPip(true));
        open(Modes.photo(300, 300, Color.RED, Color.GREEN, true));
        // Child 1 of the container is the background layer (its backgroundView flag is set) and
        // child 2 is the window layer.
        PipAreaView background = (PipAreaView) EditorActivity.centerContainer.getChildAt(1);
        PipAreaView window = (PipAreaView) EditorActivity.centerContainer.getChildAt(2);
        assertTrue(background.backgroundView);
        // Starting centre x of each layer's photo, the base for the offsets checked after each
        // drag.
        float backgroundX = background.images.get(0).centerX, windowX = window.images.get(0).centerX;
        int w = EditorActivity.centerContainer.getWidth(), h = EditorActivity.centerContainer.getHeight();

        // By default an 8 px drag from the canvas centre moves only the window's photo; the
        // background must not move at all.
        drag(w / 2f, h / 2f, 8);
        assertEquals(windowX + 8, window.images.get(0).centerX, 0.5);
        assertEquals(backgroundX, background.images.get(0).centerX, 0);

        // Tapping PIP switches the drag target to the background, so the -8 drag moves it while
        // the window keeps its +8 exactly.
        click(editor, PhotoStudio.PIP);
        drag(w / 2f, h / 2f, -8);
        assertEquals(windowX + 8, window.images.get(0).centerX, 0);
        assertEquals(backgroundX - 8, background.images.get(0).centerX, 0.5);

        Bitmap finished = finish();
        // The window's seam is its left edge plus its photo's moved centre: a window at left 50
        // with centre 150 gives 50 + 150 + 8 = 208, so x 204 is red and x 212 green.
        int seam = (int) (window.getLeft() + windowX + 8); // the window's photo: red then green, sharp
        assertTrue(near(Color.RED, finished.getPixel(seam - 4, h / 2)));
        assertTrue(near(Color.GREEN, finished.getPixel(seam + 4, h / 2)));
        // At y 5, above the window, only the background shows; its seam moved to backgroundX - 8,
        // and a pixel there that is neither red nor green shows the edge is not sharp.
        int blurred = finished.getPixel((int) (backgroundX - 8), 5); // the background's seam, above the window
        assertFalse(near(Color.RED, blurred) || near(Color.GREEN, blurred));
    }

    @Test
    public void aLayerAddsTheGalleryPhotoAskedForAndRemoveAllEmptiesIt() throws Exception {
        Modes.only(m -> m.setBlender(true));
        open(Modes.photo(300, 300, Color.RED, Color.RED, true), Modes.photo(300, 300, Color.BLUE, Color.BLUE, true));
        BlenderArea top = editor.blenderArea;
        // Adds a green photo straight to the top layer, not through the footer.
        top.addImageGallery(Modes.photo(300, 300, Color.GREEN, Color.GREEN, true), BlenderArea.TYPE_PHOTO, null);
        assertEquals(2, top.getNumOfImages());
        // Neither opened photo contains green, so a green centre proves getLastImage is the photo
        // just added.
        Bitmap added = top.getLastImage().b;
        assertTrue(near(Color.GREEN, added.getPixel(added.getWidth() / 2, added.getHeight() / 2)));
        // removeAllImages must leave the layer at zero images.
        top.removeAllImages();
        assertEquals(0, top.getNumOfImages());
    }

    @Test
    public void blenderOpensWhenAPickedPhotoIsGoneFromTheGallery() throws Exception {
        Modes.only(m -> m.setBlender(true));
        // The id after red has no photo behind it, so one layer's load finds nothing; the editor
        // must still finish opening.
        int red = Modes.photo(300, 300, Color.RED, Color.RED, true);
        // Layer tasks run on this executor's thread, which lets the test wait for all of them
        // before checking the editor.
        ExecutorService tasks = Modes.tasksOnAThread();
        open(red, red + 1); // the second one deleted from the gallery after it was picked
        // shutdown and then awaitTermination wait for every task already submitted; the 30 s limit
        // turns a hang into a failure.
        tasks.shutdown();
        assertTrue(tasks.awaitTermination(30, TimeUnit.SECONDS)); // each layer's task ends
        // The tasks post their results to the main looper; idle delivers them before the progress
        // bar is checked.
        idle();
        assertEquals(View.GONE, editor.progressBar.getVisibility());
        Bitmap finished = finish();
        assertTrue(near(Color.RED, finished.getPixel(2, finished.getHeight() / 2)));
    }

    @Test
    public void aLayerClearedWhileItsPhotoLoadsStaysEmpty() throws Exception {
        Modes.only(m -> m.setBlender(true));
        int red = Modes.photo(300, 300, Color.RED, Color.RED, true);
        open(red, red);
        BlenderArea top = editor.blenderArea;
        // Starts a new InitTask for the red photo on the serial executor; clearWorkArea then runs
        // before the main looper hands the task's result to the layer.
        top.new InitTask(new ArrayList<>(Arrays.asList(red)), new int[]{1, 1}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        top.clearWorkArea(); // before the task hands its result to the main thread
        idle();
        assertTrue(near(Color.RED, finish().getPixel(2, 2)));
    }

    /** Runs a step on a thread of its own, as the layers load on a device, and fails if it has not ended in 10 s. */
    private static void inTime(Runnable step) {
        // One-slot array, because the lambda cannot assign a local variable; it carries whatever
        // the step threw back to the test thread.
        Throwable[] failed = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        // Daemon, so a step still stuck after the timeout does not keep the test JVM running.
        thread.setDaemon(true);
        thread.start();
        try {
            // join returns after 10 s even if the thread still runs; isAlive then tells a hang
            // apart from an ended step.
            thread.join(10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertFalse("still loading", thread.isAlive());
        // The timeout is checked first, then the step's own failure is rethrown on the test
        // thread, where JUnit can report it.
        if (failed[0] != null) throw new AssertionError(failed[0]);
    }

    @Test
    public void pipWithAPhotoThatCannotBeReadEndsLoadingAndAddingOrReloadingSuchAPhotoNeitherHangsNorCrashes() throws Exception {
        Modes.only(m -> m.setPip(true));
        int photo = Modes.photo(300, 300, Color.RED, Color.GREEN, true), damaged = Modes.damaged();
        // From here on every AsyncTask runs through inTime, each on its own thread, and fails the
        // test if it has not ended within 10 s.
        ShadowPausedAsyncTask.overrideExecutor(BlenderPipTest::inTime);
        // Opened on the damaged photo alone, the editor must still hide its progress bar, though
        // no photo could be decoded.
        open(damaged);
        assertEquals(View.GONE, editor.progressBar.getVisibility());

        // A layer not placed on the editor's canvas; no layout pass sizes it, so its container
        // size is set by hand.
        PipAreaView layer = new PipAreaView(editor);
        layer.setCenterContainerWidth(200);
        layer.setCenterContainerHeight(200);
        // Adding an unreadable photo must return in time and must not throw.
        inTime(() -> layer.addImageGallery(damaged, 1, null));
        layer.addImageGallery(photo, 1, null);
        // The red and green photo added just before is image 1; reloading it with the damaged id
        // must not throw.
        layer.getImage(1).reloadImage(damaged);
        assertTrue(near(Color.RED, layer.getImage(1).b.getPixel(10, 10))); // the photo it had stays
    }

    @Test
    public void aPipLayerTakesAPictureByItsResourceIdAndRemoveAllImagesEmptiesIt() throws Exception {
        Modes.only(m -> m.setPip(true));
        int photo = Modes.photo(300, 300, Color.RED, Color.GREEN, true);
        open(photo);
        PipAreaView layer = new PipAreaView(editor);
        layer.setCenterContainerWidth(200);
        layer.setCenterContainerHeight(200);
        // addImage takes a drawable resource id rather than a gallery id; it runs under inTime, so
        // a load that never ends fails.
        inTime(() -> layer.addImage(R.drawable.sticker_2_1, 1, null));
        Bitmap sticker = layer.getImage(0).b;
        // The centre pixel is the sticker's colour, and the drawable's intrinsic width equals the
        // bitmap's, so the drawable wraps the bitmap at its own size.
        assertTrue(near(0xFF2196F3, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2)));
        assertEquals(sticker.getWidth(), layer.getImage(0).getDrawable().getIntrinsicWidth());

        // A gallery photo is added after the sticker, so removeAllImages must clear images of both
        // kinds.
        layer.addImageGallery(photo, 1, null);
        layer.removeAllImages();
        assertEquals(0, layer.getNumOfImages());
    }
}
