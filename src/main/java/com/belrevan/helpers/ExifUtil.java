/*
 * Rotates and mirrors a decoded bitmap to match the orientation recorded for its uri. The EXIF tag
 * read from the content stream is used first. The MediaStore orientation column is used when the
 * tag is missing or the stream cannot be read. Callers must keep the returned bitmap, because the
 * one passed in is recycled whenever a new one is made.
 */
package com.belrevan.helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

/**
 * Turns a decoded picture upright by the orientation its file (EXIF) or MediaStore records.
 */
public class ExifUtil {

    public static Bitmap rotateBitmap(Context context, Uri uri, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int degrees;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ExifInterface exif = new ExifInterface(in);
            // postRotate is appended after this scale, so the mirroring is applied to the pixels
            // before the rotation.
            if (exif.isFlipped()) {
                matrix.postScale(-1, 1);
            }
            // An UNDEFINED tag means the file records no orientation, so MediaStore supplies the
            // degrees instead.
            degrees = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) == ExifInterface.ORIENTATION_UNDEFINED
                    ? getMediaStoreOrientation(context, uri) : exif.getRotationDegrees();
        } catch (Exception e) {
            // Any failure opening or parsing the stream ends here, and no flip is applied on this
            // path.
            degrees = getMediaStoreOrientation(context, uri);
        }
        matrix.postRotate(degrees);
        // An upright, unmirrored picture is returned as it is, without a copy.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source itself, so it is recycled only when a separate bitmap
        // came back.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static int getMediaStoreOrientation(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 when the query fails or finds no row, which leaves the picture unrotated.
        return 0;
    }
}
