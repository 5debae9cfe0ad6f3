/*
 * Checks how a gallery photo is loaded: the picture is added to MediaStore through
 * MediaStoreStandIn and opened as one stream from its content URI.
 * ImageHelper.decodeSampledBitmapFromResource decodes that stream at a reduced size.
 * ExifUtil.rotateBitmap then turns the bitmap upright from its EXIF tag, or from the MediaStore
 * ORIENTATION column when the file has no tag, and returns null for a null bitmap. The test photos
 * are split red and blue so that each rotation can be read from where the red half ends up.
 */
package com.belrevan.helpers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.belrevan.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * How the canvases load a gallery photo: one stream from MediaStore, decoded sampled down, then turned upright.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoLoadingTest {
    private Context context;

    @Before
    public void setUp() {
        // A fresh MediaStore for each test, so the rows and files of earlier tests do not remain.
        MediaStoreStandIn.install();
        context = RuntimeEnvironment.getApplication();
    }

    /** A picture whose left half is red and right half blue. */
    private Uri addPhoto(String mimeType, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(picture);
        // The blue fill covers everything, then the clip limits the red to the left half; in a
        // 2000 wide picture, columns 0 to 999 are red.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        long id = MediaStoreStandIn.addImage(context, "photo", mimeType, picture);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static boolean isRed(int pixel) {
        // The loose thresholds let JPEG-compressed red still pass while blue fails.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void aLargePhotoIsDecodedFromItsOneStreamSampledDownToTheRequestedSize() throws Exception {
        Uri uri = addPhoto("image/jpeg", 2000, 1000);

        Bitmap b;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            b = ImageHelper.decodeSampledBitmapFromResource(in, 125, 125);
        }

        // the largest power-of-two step that keeps both sides at least 125: 2000x1000 / 8
        assertEquals(250, b.getWidth());
        // Sampling by 16 would give 125 by 62, with the height under 125, so 8 is the largest step
        // allowed.
        assertEquals(125, b.getHeight());
        assertTrue(isRed(b.getPixel(10, 60)));
        // Column 240 of 250 comes from the source's right, blue half.
        assertFalse(isRed(b.getPixel(240, 60)));
    }

    @Test
    public void aPhotoIsTurnedUprightByItsExifOrElseByItsMediaStoreOrientation() throws Exception {
        Uri jpeg = addPhoto("image/jpeg", 40, 20);
        // The EXIF tag is written into the file behind the row, found through its DATA path.
        ExifInterface exif = new ExifInterface(dataPath(jpeg));
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap b = ExifUtil.rotateBitmap(context, jpeg, decode(jpeg));
        // A 90 degree turn swaps the sides, so 40 by 20 becomes 20 by 40.
        assertEquals(20, b.getWidth());
        assertEquals(40, b.getHeight());
        assertTrue(isRed(b.getPixel(10, 5))); // turned clockwise: the left half is now on top
        assertFalse(isRed(b.getPixel(10, 35)));

        Uri png = addPhoto("image/png", 40, 20);
        // A PNG carries no EXIF orientation, so this row's rotation can come only from the
        // MediaStore column set here.
        ContentValues orientation = new ContentValues();
        orientation.put(MediaStore.Images.ImageColumns.ORIENTATION, 270);
        context.getContentResolver().update(png, orientation, null, null);

        b = ExifUtil.rotateBitmap(context, png, decode(png));
        assertEquals(20, b.getWidth());
        assertTrue(isRed(b.getPixel(10, 35))); // turned counter-clockwise: the left half is now below
        assertFalse(isRed(b.getPixel(10, 5)));

        // a photo that could not be decoded stays without a bitmap
        assertNull(ExifUtil.rotateBitmap(context, png, null));
    }

    private Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The request is 40 by 40, larger than a 40 by 20 photo's height, so the photo is
            // decoded unsampled at full size.
            return ImageHelper.decodeSampledBitmapFromResource(in, 40, 40);
        }
    }

    private String dataPath(Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            // The first row's first column holds the DATA path the projection asked for; the URI
            // names a single row.
            return c.getString(0);
        }
    }
}
