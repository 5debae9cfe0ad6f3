package com.belrevan;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.services.PhotoWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FinishActivityTest.ShadowRunningEngine.class)
public class FinishActivityTest {

    /**
     * Kept as a controller so the editor can be read again after Finish, as the first test does.
     */
    private ActivityController<EditorActivity> editor;
    /**
     * Row id of the test photo, so the save test can leave that row out of its count.
     */
    private long photoId;
    private Bitmap finished; // what the editor's canvas showed when Finish was clicked
    /**
     * Built from the intent the editor started, so it opens just as the editor asked.
     */
    private FinishActivity finish;

    @Before
    public void finishAPhotoInTheEditor() throws Exception {
        MediaStoreStandIn.install();
        Modes.only(m -> m.setFreeEdit(true)); // the free edit tile was tapped
        Application app = RuntimeEnvironment.getApplication();
        ((UIApplication) app).new AppLifecycleTracker().init(null); // the ads, as the launcher sets them up
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888); // left half red, right half blue
        photo.eraseColor(Color.RED);
        for (int x = 20; x < 40; x++) for (int y = 0; y < 30; y++) photo.setPixel(x, y, Color.BLUE);
        // The returned row id is narrowed to int for the editor's "all_path" extra.
        photoId = MediaStoreStandIn.addImage(app, "photo", "image/png", photo);
        // AsyncTask bodies now run at once on the calling thread, so the editor's loading has
        // ended when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the canvas loads its photos before Finish is clicked
        editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(app, EditorActivity.class).putExtra("all_path", new int[]{(int) photoId})).setup();
        // The editor's window gets focus before Finish, as on a device.
        editor.windowFocusChanged(true);
        idle();

        // an interstitial may come first (at random); the finish screen opens once it is closed, or at once
        editor.get().findViewById(R.id.buttonFinish).performClick();
        idle();
        // The next started activity must be FinishActivity, checked before it is built.
        Intent next = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), next.getComponent().getClassName());
        // A copy kept apart from the static field, so tests compare against the picture as it was
        // at Finish.
        finished = PhotoStudio.finishBitmap.copy(Bitmap.Config.ARGB_8888, false);
        finish = Robolectric.buildActivity(FinishActivity.class, next).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown() {
        // Assumes the finish image holds a BitmapDrawable; anything else makes the cast fail.
        return ((BitmapDrawable) ((ImageView) finish.findViewById(R.id.finishImage)).getDrawable()).getBitmap();
    }

    private Bitmap decode(Uri uri) throws Exception {
        // The stream is closed after decoding; openInputStream throws FileNotFoundException for a
        // uri the resolver does not serve.
        try (InputStream in = finish.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private void chooseFilter(int index) {
        RecyclerView filters = finish.findViewById(R.id.filterList);
        // Scrolling first lays out the holder for index, which findViewHolderForAdapterPosition
        // needs to return non-null.
        filters.scrollToPosition(index);
        idle();
        filters.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.filter_image).performClick();
        idle();
    }

    @Test
    public void theFinishScreenShowsTheEditorsCanvasAndBackReturnsToTheEditor() {
        View canvas = editor.get().findViewById(R.id.centerContainer);
        Bitmap onCanvas = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the editor's canvas as it is now, after Finish, for an exact comparison with the
        // shown bitmap.
        canvas.draw(new Canvas(onCanvas));
        assertTrue(shown().sameAs(onCanvas));
        int w = shown().getWidth(), h = shown().getHeight();
        // A tenth of the width left of centre is the red half of the photo, and the same distance
        // right is blue.
        assertEquals(Color.RED, shown().getPixel(w / 2 - w / 10, h / 2)); // the photo, in the middle
        assertEquals(Color.BLUE, shown().getPixel(w / 2 + w / 10, h / 2));

        finish.findViewById(R.id.buttonBack).performClick();
        // Back finishes the finish screen rather than starting another editor.
        assertTrue(finish.isFinishing());
        assertTrue(PhotoStudio.backFromFinish);
    }

    @Test
    public void saveAddsTheShownPictureToTheGallery() throws Exception {
        finish.findViewById(R.id.buttonSave).performClick();

        try (Cursor c = finish.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE}, "_id != " + photoId, null, null)) {
            // Save added exactly one row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("image/png", c.getString(1));
            // The saved PNG decodes to the finished picture pixel for pixel.
            assertTrue(decode(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0))).sameAs(finished));
        }
    }

    @Test
    public void shareSendsThePictureThroughCachedFileProviderOnly() throws Exception {
        finish.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belrevan.provider", uri.getAuthority());
        // The receiving app is granted read access to the content uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("image/png", finish.getContentResolver().getType(uri));
        // The shared content decodes to the finished picture.
        assertTrue(decode(uri).sameAs(finished));

        // a file outside the cache folder is not served, even when the name leads to it
        File secret = new File(finish.getFilesDir(), "secret.png");
        try (FileOutputStream out = new FileOutputStream(secret)) {
            finished.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try {
            // %2F is an encoded slash, so the one path segment reads as ../ followed by the files
            // folder's name and secret.png.
            decode(Uri.parse("content://com.belrevan.provider/..%2F" + finish.getFilesDir().getName() + "%2Fsecret.png"));
            fail("served a file outside the cache");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void aFilterFromTheStripReplacesTheShownPicture() {
        // The strip holds 15 filters.
        assertEquals(15, ((RecyclerView) finish.findViewById(R.id.filterList)).getAdapter().getItemCount());
        chooseFilter(3); // Gray

        int w = shown().getWidth(), h = shown().getHeight(), left = shown().getPixel(w / 2 - w / 10, h / 2);
        // The filter changed the shown bitmap.
        assertFalse(shown().sameAs(finished));
        assertEquals(Color.red(left), Color.green(left));
        // Equal red, green and blue give a gray pixel.
        assertEquals(Color.green(left), Color.blue(left));
        // Left and right halves still differ, so the photo's content survives the filter.
        assertNotEquals(left, shown().getPixel(w / 2 + w / 10, h / 2)); // still the photo, in gray
    }

    @Test
    public void setAsWallpaperMakesTheEngineDrawTheShownPicture() {
        chooseFilter(3); // the wallpaper is the picture as shown, filter included
        finish.findViewById(R.id.buttonWallpaper).performClick();
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        // Setting the wallpaper starts the system's live wallpaper picker.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The picker is pointed at PhotoWallpaperService.
        assertEquals(new ComponentName(finish, PhotoWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // the user sets it: the system starts the service and its engine (shown, here before its surface is made),
        // then the finish screen hears back
        ShadowRunningEngine.screen = null;
        Robolectric.setupService(PhotoWallpaperService.class).onCreateEngine().onVisibilityChanged(true);
        idle();
        // A screen 100 px taller than the picture, so the check crops its top-left part.
        ShadowRunningEngine.screen = Bitmap.createBitmap(shown().getWidth(), shown().getHeight() + 100, Bitmap.Config.ARGB_8888);
        // Sends RESULT_OK back to the finish screen, as the picker does once the wallpaper is set.
        shadowOf(finish).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        // The top-left region of the screen, the shown picture's size, matches it pixel for pixel.
        assertTrue(Bitmap.createBitmap(ShadowRunningEngine.screen, 0, 0, shown().getWidth(), shown().getHeight()).sameAs(shown()));
    }

    /**
     * What the system gives the engine of a running (not preview) wallpaper, whose attaching needs WallpaperManager,
     * which Robolectric 4.18.1 cannot load on SDK 35: a surface, here one whose canvas draws on {@link #screen}
     * (none while it is null).
     */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowRunningEngine {
        /**
         * Static so that the test sets it and the shadow reads it.
         */
        static Bitmap screen;

        @Implementation
        protected boolean isPreview() {
            // A running wallpaper, not a preview.
            return false;
        }

        @Implementation
        protected SurfaceHolder getSurfaceHolder() {
            // A proxy whose lockCanvas gives a Canvas over screen while it is set; any other call,
            // and lockCanvas while screen is null, gets null from the handler.
            return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                    (holder, method, args) -> method.getName().equals("lockCanvas") && screen != null ? new Canvas(screen) : null);
        }
    }
}
