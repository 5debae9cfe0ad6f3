package com.belrevan;

import android.app.Activity;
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
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.BaseSurfaceHolder;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.services.PhotoWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishActivityTest {

    private Bitmap picture;
    private FinishActivity finish;

    @Before
    public void openFinishScreen() {
        MediaStoreStandIn.install();
        picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888); // left half red, right half blue
        new Canvas(picture).drawColor(Color.RED);
        for (int x = 20; x < 40; x++) for (int y = 0; y < 30; y++) picture.setPixel(x, y, Color.BLUE);
        PhotoStudio.finishBitmap = picture.copy(Bitmap.Config.ARGB_8888, true); // as EditorActivity.openFinish leaves it
        finish = Robolectric.buildActivity(FinishActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) finish.findViewById(R.id.finishImage)).getDrawable()).getBitmap();
    }

    private Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = finish.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void saveAddsTheShownPictureToTheGallery() throws Exception {
        assertTrue(shown().sameAs(picture));
        finish.findViewById(R.id.buttonSave).performClick();

        try (Cursor c = finish.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("image/png", c.getString(1));
            assertTrue(decode(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0))).sameAs(picture));
        }
    }

    @Test
    public void shareSendsThePictureThroughCachedFileProviderOnly() throws Exception {
        finish.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belrevan.provider", uri.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("image/png", finish.getContentResolver().getType(uri));
        assertTrue(decode(uri).sameAs(picture));

        // a file outside the cache folder is not served, even when the name leads to it
        File secret = new File(finish.getFilesDir(), "secret.png");
        try (FileOutputStream out = new FileOutputStream(secret)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try {
            decode(Uri.parse("content://com.belrevan.provider/..%2F" + finish.getFilesDir().getName() + "%2Fsecret.png"));
            fail("served a file outside the cache");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void aFilterFromTheStripReplacesTheShownPicture() {
        RecyclerView filters = finish.findViewById(R.id.filterList);
        assertEquals(15, filters.getAdapter().getItemCount());
        filters.scrollToPosition(3); // Gray
        shadowOf(Looper.getMainLooper()).idle();
        filters.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.filter_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int red = shown().getPixel(5, 5);
        assertFalse(shown().sameAs(picture));
        assertEquals(Color.red(red), Color.green(red));
        assertEquals(Color.green(red), Color.blue(red));
        assertNotEquals(shown().getPixel(5, 5), shown().getPixel(35, 5)); // still the picture, in gray
    }

    @Test
    public void setAsWallpaperMakesTheEngineDrawThePicture() throws Exception {
        finish.findViewById(R.id.buttonWallpaper).performClick();
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(finish, PhotoWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // the system starts the service and its engine on a 40x60 surface
        WallpaperService.Engine engine = Robolectric.setupService(PhotoWallpaperService.class).onCreateEngine();
        Bitmap screen = attach(engine, 40, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.getPixel(5, 5)); // nothing set yet

        shadowOf(finish).receiveResult(chooser, Activity.RESULT_OK, null); // the user set it
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Bitmap.createBitmap(screen, 0, 0, 40, 30).sameAs(picture));
    }

    /** Attaches an engine as the system does for a running (not preview) wallpaper; returns what its surface shows. */
    private static Bitmap attach(WallpaperService.Engine engine, int width, int height) throws Exception {
        // WallpaperService's attach path needs WallpaperManager, which Robolectric 4.18.1 cannot load on SDK 35
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", u.getClass().getMethod("allocateInstance", Class.class)
                .invoke(u, Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
        final Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ReflectionHelpers.setField(engine, "mSurfaceHolder", new BaseSurfaceHolder() {
            public void onUpdateSurface() {}
            public void onRelayoutContainer() {}
            public boolean onAllowLockCanvas() { return true; }
            public boolean isCreating() { return false; }
            public void setFixedSize(int w, int h) {}
            public void setKeepScreenOn(boolean on) {}
            @Override public Canvas lockCanvas() { return new Canvas(screen); }
            @Override public void unlockCanvasAndPost(Canvas canvas) {}
        });
        return screen;
    }
}
