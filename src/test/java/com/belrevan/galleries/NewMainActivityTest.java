/*
 * Walks the photo picker the way a user reaches it: BeginActivity is launched and a mode tile is
 * tapped, the storage-permission answers are fed in, and then NewMainActivity is built from the
 * intent the start screen fired. Pictures come from MediaStoreStandIn, and Glide loads them on
 * background threads. For that reason waitFor and step alternate real sleeps with main-looper
 * idling until a condition holds, and shown then reads a cell's centre pixel once the placeholder
 * is gone. Later steps in each test rely on the grid's adapter, on the intents the shadows record
 * and on the static PhotoStudio.allImageIds.
 */
package com.belrevan.galleries;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.BeginActivity;
import com.belrevan.EditorActivity;
import com.belrevan.MediaStoreStandIn;
import com.belrevan.R;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.bumptech.glide.Glide;
import com.example.webelinxgallerylib.adapters.GalleryAdapter;
import com.example.webelinxgallerylib.data.MediaStoreImage;
import com.example.webelinxgallerylib.data.UniversalMediaItem;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker as a user reaches it: launcher, start screen, storage permission, grid, camera, editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewMainActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * These values are matched against the Integer tag on each tile's logo view, not against the
     * tile's position.
     */
    private static final int FREE_EDIT = 0, BLENDER = 1; // StartActivity's tiles
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaStoreStandIn.install();
        // Glide keeps its caches across tests, and a new MediaStore reuses ids from 1, so without
        // this teardown a cell could show an earlier test's bitmap for the same id.
        Glide.tearDown(); // each test's MediaStore counts its ids from 1: no pictures cached under them before
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
    }

    /** Launches the app, lets the splash loader hand over to the start screen and taps a mode's tile there. */
    private ActivityController<BeginActivity> launch(int mode) {
        ActivityController<BeginActivity> begin = Robolectric.buildActivity(BeginActivity.class).setup();
        // Fifteen simulated seconds let the splash's delayed hand-over run, so the start screen's
        // tiles exist before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        tap(begin.get(), mode);
        return begin;
    }

    private static void tap(Activity start, int mode) {
        RecyclerView tiles = start.findViewById(R.id.optionsGridView);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View logo = tiles.getChildAt(i).findViewById(R.id.itemLogo);
            // Integer.equals is false for a null tag, so untagged tiles are skipped; if no tile
            // matches, nothing is clicked and the caller's next assertion fails.
            if (Integer.valueOf(mode).equals(logo.getTag())) logo.performClick();
        }
    }

    private static ActivityController<NewMainActivity> picker(Intent intent) {
        // Checking the target first makes a wrong hand-over fail here with a clear message instead
        // of inside Robolectric.
        assertEquals(NewMainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NewMainActivity> picker = Robolectric.buildActivity(NewMainActivity.class, intent).setup();
        picker.windowFocusChanged(true); // a device's window manager focuses the new window
        return picker;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of about 10 ms of real time and 20 ms of looper time, roughly 3 s of
        // wall time and 6 s simulated; the final assert makes a timeout fail the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) step();
        assertTrue(done.getAsBoolean());
    }

    private static void step() throws InterruptedException {
        // The real sleep lets background loaders progress, and the idle then runs whatever they
        // posted to the main thread.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static RecyclerView grid(Activity picker) {
        return picker.findViewById(R.id.gallery);
    }

    private static GalleryAdapter adapter(Activity picker) {
        return (GalleryAdapter) grid(picker).getAdapter();
    }

    private static ImageView image(Activity picker, int position) {
        RecyclerView.ViewHolder cell = grid(picker).findViewHolderForAdapterPosition(position);
        // A position that has not been bound or laid out yet has no view holder, which gives null
        // here rather than an exception.
        return cell == null ? null : cell.itemView.findViewById(R.id.image);
    }

    /** The pixel in the middle of the picture a grid cell shows, once Glide has loaded it over the placeholder. */
    private static int shown(Activity picker, int position) throws InterruptedException {
        // A cell counts as loaded only when its drawable is a bitmap wider than 8 px, because the
        // 8 px placeholder is also a BitmapDrawable.
        waitFor(() -> image(picker, position) != null && image(picker, position).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image(picker, position).getDrawable()).getBitmap().getWidth() > 8); // placeholder: 8 px
        Bitmap bitmap = ((BitmapDrawable) image(picker, position).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void answer(Activity start, boolean rationale) {
        // The rationale flag decides which dialog the start screen shows next: true gives the
        // rationale dialog, and false, as for an answer given for good, gives the settings dialog.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(READ, rationale);
        // The result is delivered straight to the activity under request code 102, the code the
        // start screen asked with.
        start.onRequestPermissionsResult(102, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** Checks the dialog shown and taps one of its buttons. */
    private static void tap(Activity start, int message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // The idle runs anything the button click posted, such as a new permission request or a
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startScreenAsksForTheStoragePermissionUntilThePickerCanOpen() {
        ActivityController<BeginActivity> begin = launch(FREE_EDIT);
        BeginActivity start = begin.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        assertEquals(102, asked.requestCode);
        assertArrayEquals(new String[]{READ}, asked.requestedPermissions);

        answer(start, true); // denied: the rationale dialog; "no" leaves the start screen with its tile
        tap(start, R.string.permission_storage_gallery, AlertDialog.BUTTON_NEGATIVE);
        begin.pause().resume(); // the system's permission dialog has gone
        tap(start, FREE_EDIT); // the tile again
        // The old request is read before the assignment replaces it, so the assertion proves that
        // the repeated tap made a new request and also keeps it for the next comparison.
        assertNotSame(asked, asked = shadowOf(start).getLastRequestedPermission());

        answer(start, true); // "yes" asks again
        tap(start, R.string.permission_storage_gallery, AlertDialog.BUTTON_POSITIVE);
        assertNotSame(asked, shadowOf(start).getLastRequestedPermission());

        answer(start, false); // denied for good: the settings dialog opens the app's settings
        tap(start, R.string.permission_storage_gallery_settings, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen is opened for a result under the same code 102 as the permission
        // request.
        assertEquals(102, settings.requestCode);
        assertEquals(Uri.parse("package:" + start.getPackageName()), settings.intent.getData());
        assertFalse(start.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ); // granted there
        // The result code is RESULT_CANCELED, yet the picker must still open, so the start screen
        // has to decide from the permission itself.
        shadowOf(start).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Intent picker = shadowOf(start).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), picker.getComponent().getClassName());
        // The start screen marks this hand-over with the extra startNewActivity set to true.
        assertTrue(picker.getBooleanExtra("startNewActivity", false));
    }

    /** With the permission granted, a mode's tile opens the picker at once. */
    private NewMainActivity openPicker(int mode, Bitmap... pictures) throws Exception {
        // The images are named 0.png, 1.png and so on, and each becomes its own MediaStore row
        // even when the same bitmap is passed twice.
        for (int i = 0; i < pictures.length; i++) MediaStoreStandIn.addImage(context, i + ".png", "image/png", pictures[i]);
        // Granting before the launch makes the tile open the picker at once, with no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        BeginActivity start = launch(mode).get();
        NewMainActivity picker = picker(shadowOf(start).getNextStartedActivity()).get();
        // The test waits for at least as many cells as pictures, because the adapter can add cells
        // of its own, such as the native ad.
        waitFor(() -> grid(picker) != null && adapter(picker).getItemCount() >= pictures.length);
        return picker;
    }

    private static Bitmap picture(int color) {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    @Test
    public void pickerShowsMediaStoreImagesWithTheBannerAndANativeCellAndATapOpensTheEditor() throws Exception {
        Bitmap[] pictures = new Bitmap[7];
        // All seven slots hold one red bitmap, since only the colour matters.
        Arrays.fill(pictures, picture(Color.RED));
        NewMainActivity picker = openPicker(FREE_EDIT, pictures);
        assertEquals(8, adapter(picker).getItemCount()); // two rows of three, then the native cell
        for (int i = 0; i < 6; i++) assertEquals(Color.RED, shown(picker, i));
        assertEquals(GalleryAdapter.NATIVE_AD, adapter(picker).getItemViewType(6));
        // The native cell's ad layout is filled in after binding, so the test waits for its
        // container to appear.
        waitFor(() -> grid(picker).findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.ad_container) != null);
        assertTrue(((ViewGroup) picker.findViewById(R.id.bannerView)).getChildAt(0) instanceof AdView);

        long id = ((MediaStoreImage) adapter(picker).getData().get(1)).getId();
        image(picker, 1).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The MediaStore id is a long but travels as an int array, so each id is narrowed with a
        // cast, for example 2L to 2.
        assertArrayEquals(new int[]{(int) id}, editor.getIntArrayExtra("all_path"));
        // The same ids are also left in the static PhotoStudio.allImageIds for the editor.
        assertArrayEquals(new int[]{(int) id}, PhotoStudio.allImageIds);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void blendersPickerStopsAtTwoPhotosAndDoneOpensTheEditorWithBoth() throws Exception {
        NewMainActivity picker = openPicker(BLENDER, picture(Color.RED), picture(Color.GREEN), picture(Color.BLUE));
        for (int i = 0; i < 3; i++) shown(picker, i);
        image(picker, 0).performClick();
        image(picker, 2).performClick();
        // After two picks, the third tap must neither start the editor nor add a selection.
        image(picker, 1).performClick(); // a third one is turned down
        assertTrue(shadowOf(picker).getNextStartedActivity() == null && !picker.isFinishing());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.doneBtn).getVisibility());
        picker.findViewById(R.id.doneBtn).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The expected order is the tap order, position 0 then 2, and not the grid order of the
        // three pictures.
        int[] ids = {(int) ((MediaStoreImage) adapter(picker).getData().get(0)).getId(),
                (int) ((MediaStoreImage) adapter(picker).getData().get(2)).getId()};
        assertArrayEquals(ids, editor.getIntArrayExtra("all_path"));
        assertArrayEquals(ids, PhotoStudio.allImageIds);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cameraPictureGoesIntoMediaStoreAndTheGridWhileACancelLeavesNoRow() throws Exception {
        NewMainActivity picker = openPicker(FREE_EDIT, picture(Color.RED));
        picker.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is started for a result with request code 1313 and a MediaStore URI in
        // EXTRA_OUTPUT for it to write to.
        assertEquals(1313, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        waitFor(() -> adapter(picker).getItemCount() == 2); // the grid lists the entry made for the shot, still empty
        // About half a second of real time and one simulated second pass with the entry still
        // empty, as while the camera app is open.
        for (int i = 0; i < 50; i++) step(); // while the camera is open
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) { // the camera app saves its shot
            picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The new row's place depends on the grid's sort order, so the test finds it at position 0
        // or 1 before checking it.
        int at = output.equals(((UniversalMediaItem) adapter(picker).getData().get(0)).getContentUri()) ? 0 : 1;
        assertEquals(output, ((UniversalMediaItem) adapter(picker).getData().get(at)).getContentUri());
        int pixel = shown(picker, at);
        // JPEG is lossy, so the test asks for a mostly blue pixel instead of an exact one.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

        picker.findViewById(R.id.btnCamera).performClick();
        camera = shadowOf(picker).getNextStartedActivityForResult();
        // The second camera tap also adds a row, giving 3 cells, before any answer comes back.
        waitFor(() -> adapter(picker).getItemCount() == 3);
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled shot must take its empty row back out, leaving 2 cells.
        waitFor(() -> adapter(picker).getItemCount() == 2);
        try (Cursor rows = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Counting the MediaStore rows themselves shows the row was deleted, not only hidden
            // from the grid.
            assertEquals(2, rows.getCount());
        }
    }
}
