/*
 * Lists the device's images from MediaStore as CustomGallery entries holding file path and row id.
 * It keeps only rows whose path is an existing regular file, in reverse of the query's order.
 */
package com.belrevan.helpers;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belrevan.customGallery.CustomGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryHelper {

    public ArrayList<CustomGallery> getGalleryPhotos(Activity activity) {

        ArrayList<CustomGallery> galleryList = new ArrayList<>();
        try {

            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            // managedQuery leaves the cursor to the activity's lifecycle, so it isn't closed here;
            // with no sort order the row order is the provider's default.
            Cursor cursor = activity.managedQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns,
                    null,
                    null,
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CustomGallery gallery = new CustomGallery();

                        int uriColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);

                        gallery.sdcardPath = cursor.getString(uriColumnIndex);
                        gallery.id = cursor.getInt(idColumnIndex);

                        // Rows with no DATA path, or whose file is gone or is a directory, are
                        // skipped.
                        if (gallery.sdcardPath != null && new File(gallery.sdcardPath).isFile()) {
                            galleryList.add(gallery);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reversal happens after filtering, so the first row read ends up last.
        Collections.reverse(galleryList);
        return galleryList;
    }

}
