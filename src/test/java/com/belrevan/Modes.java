package com.belrevan;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.adapters.AdapterWithNative;
import com.belrevan.customComponents.CustomGridInfo;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.models.Constants;
import com.library.ads.AdsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** The editor as the start screen's tile and the picker hand it over (the mode flags, the picked photos), its footer and pixels. */
public final class Modes {
    /**
     * The flags as a tile leaves them (NewStartActivity.onNewStartAdapterClick): the settings loaded afresh, then
     * one mode on, e.g. {@code Modes.only(m -> m.setMirror(true))}.
     */
    public static Constants only(Consumer<Constants> mode) {
        // Settings are loaded afresh and then every mode is turned off, so exactly one mode is on
        // unless the consumer sets more.
        Constants.resetSettings();
        Constants flags = Constants.getInstance(RuntimeEnvironment.getApplication());
        flags.setFreeEdit(false);
        flags.setBlender(false);
        flags.setMirror(false);
        flags.setPip(false);
        flags.setFaceSwap(false);
        flags.setSplash(false);
        flags.setCollage(false);
        flags.setBackgroundEraser(false);
        mode.accept(flags);
        return flags;
    }

    /**
     * The device as a tile finds it: the MediaStore stand-in, the ads set up as the launcher does, no dialog up;
     * background tasks run in place, their results on the main looper.
     */
    public static void prepare() {
        MediaStoreStandIn.install();
        // Runnable::run makes each AsyncTask run at once on the calling thread; tasksOnAThread
        // swaps this for a real thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Destroyed before init, so each test's application gets a freshly set-up helper.
        AdsHelper.Companion.destroy();
        AdsHelper.Companion.getInstance().init(RuntimeEnvironment.getApplication());
        // Static, so it is reset here; a test that ended with a dialog up would otherwise leave it
        // set.
        PhotoStudio.isDialogUp = false;
    }

    /** Background tasks from now on on a thread of their own, as a device runs them (shutdown, then awaitTermination, waits for them). */
    public static ExecutorService tasksOnAThread() {
        // A single thread, so tasks still run one at a time in the order they were submitted.
        ExecutorService tasks = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true); // one that never ends does not hold the tests up
            return t;
        });
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    /** A photo in the MediaStore stand-in: its first colour on the left (or top) half, the second on the rest. */
    public static int photo(int width, int height, int first, int second, boolean leftRight) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(second);
        Canvas c = new Canvas(b);
        // Clips to the left half when leftRight, else to the top half; e.g. 400 by 300 with
        // leftRight fills a 200 by 300 block with the first colour.
        c.clipRect(0, 0, leftRight ? width / 2 : width, leftRight ? height : height / 2);
        c.drawColor(first);
        return (int) MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), "photo", "image/png", b);
    }

    /** A MediaStore item whose bytes are no picture, as a damaged file is. */
    public static int damaged() throws Exception {
        // Empty values: the item carries only the bytes written below.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write("not a picture".getBytes());
        }
        // Narrowed to int because the editor takes its ids as int arrays.
        return (int) ContentUris.parseId(uri);
    }

    /** Opens the editor as the picker does, and gives it the window focus on which it lays the photos out. */
    public static ActivityController<EditorActivity> openEditor(int... photos) {
        // Fills both the static and the intent extra, the same pair the picker tests check the
        // picker leaves.
        PhotoStudio.allImageIds = photos;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("all_path", photos);
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        // Runs what the focus change posted, so the photos are laid out before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps the visible footer button (main or tool row) that carries this type in its tag. */
    public static void click(EditorActivity editor, int type) {
        // Tries slots 0 to 6, the main row before the tool row in each slot; the first visible
        // match is tapped.
        for (int i = 0; i <= 6; i++) {
            for (boolean main : new boolean[]{true, false}) {
                ImageView v = editor.getImageViewByNumber(i, main);
                // The type is boxed so equals compares it with the tag; a null tag or a tag of
                // another type never matches.
                if (v != null && v.getVisibility() == View.VISIBLE && Integer.valueOf(type).equals(v.getTag())) {
                    v.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no footer button " + type);
    }

    /** Taps the item of the dialog on top whose drawable has this name, or whose value this is (an aspect). */
    public static void choose(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.onWindowFocusChanged(true); // the dialog lists its items
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = d.findViewById(R.id.dialogGridView);
        List<Object> items = ((AdapterWithNative) grid.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            // Skips entries that are not CustomGridInfo; the first item matching by name or by
            // value wins.
            if (items.get(i) instanceof CustomGridInfo && (name.equals(((CustomGridInfo) items.get(i)).resourceName) || name.equals(((CustomGridInfo) items.get(i)).value))) {
                // The holder exists only for items laid out in the grid, so an item scrolled out
                // of view cannot be tapped.
                grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgQueue).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** What a view shows, drawn as the device draws it. */
    public static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A touch on the canvas as the window hands it on, after the frame the device shows before each touch. */
    public static void touch(int action, float x, float y) {
        // The bitmap is discarded; only the draw pass before the touch matters.
        draw(EditorActivity.centerContainer);
        // Down time and event time are both 0, so every event of a gesture carries the same time.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        EditorActivity.centerContainer.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger dragged by dx across the canvas, from x, y. */
    public static void drag(float x, float y, float dx) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A move half way and then the full dx, so the listener sees two steps rather than a jump.
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y);
        touch(MotionEvent.ACTION_UP, x + dx, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger across the canvas at this height, from left to right. */
    public static void stroke(int y) {
        int w = EditorActivity.centerContainer.getWidth();
        touch(MotionEvent.ACTION_DOWN, 10, y);
        // A move every 10 px from x = 20 until 10 px short of the right edge; e.g. w = 400 gives
        // moves at 20 to 380. Unlike drag, the looper is not idled here.
        for (int x = 20; x < w - 10; x += 10) touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, w - 10, y);
    }

    /** Whether a pixel is within 30 of a colour in each channel. */
    public static boolean near(int color, int pixel) {
        // Strictly under 30 in each of red, green and blue; alpha is not compared.
        return Math.abs(Color.red(color) - Color.red(pixel)) < 30 && Math.abs(Color.green(color) - Color.green(pixel)) < 30
                && Math.abs(Color.blue(color) - Color.blue(pixel)) < 30;
    }

    private Modes() {
    }
}
