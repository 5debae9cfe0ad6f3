/*
 * Emulates the MediaStore provider for Robolectric tests. The media type (images or video) is read
 * from the uri path and, with any numeric id, becomes the WHERE clause that query, update, delete
 * and getType share. insert stores a row, then records in _data the file that openFile later opens
 * for that id. onCreate builds the table, so it must run before any other call. Observers hear of
 * inserts, of deletes that removed rows, and of written files once closed.
 */
package com.belrevan;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for the device's MediaStore provider, which Robolectric does not have: the rows live in SQLite, each
 * item's bytes in a file of its own. Serves content://media/<volume>/{images,video}/media[/id] and .../file[/id];
 * it keeps no thumbnails, so a thumbnail query finds none.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * These are the values stored in media_type; mediaType returns 0 for neither, which where()
     * treats as no type filter.
     */
    private static final int IMAGE = 1, VIDEO = 3;
    private SQLiteDatabase db;

    /** Registers the provider under the MediaStore authority, as a device has it. */
    public static MediaStoreStandIn install() {
        // setupContentProvider also calls onCreate, so the table exists before the first query.
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Puts a picture into MediaStore the way a camera or another app does; returns its id. */
    public static long addImage(Context context, String name, String mimeType, Bitmap bitmap) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // The returned uri carries the new id, so openOutputStream reaches openFile in write mode
        // for that item's file.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // A mime type ending in "png" is written as PNG; every other one as JPEG at quality
            // 100.
            bitmap.compress(mimeType.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return ContentUris.parseId(uri);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so all rows go when the provider does.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT, relative_path TEXT, _data TEXT, _size INTEGER,"
                + " width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0, duration INTEGER,"
                + " is_pending INTEGER DEFAULT 0, volume_name TEXT DEFAULT 'external')");
        return true;
    }

    private static int mediaType(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() < 2 ? 0 : "images".equals(path.get(1)) ? IMAGE : "video".equals(path.get(1)) ? VIDEO : 0;
    }

    private static String where(Uri uri, String selection) {
        // "1" matches every row, so type-free uris see all media.
        String where = mediaType(uri) == 0 ? "1" : "media_type = " + mediaType(uri);
        String last = uri.getLastPathSegment();
        // For example, .../images/media/7 with selection "a=?" becomes "media_type = 1 AND _id = 7
        // AND (a=?)"; the parentheses keep an OR in the caller's selection from escaping the AND.
        if (last != null && last.matches("\\d+")) where += " AND _id = " + last;
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    private File file(Uri uri) {
        // The file is named by the last segment, which is the id for an item uri; every volume
        // shares this one directory.
        return new File(getContext().getDir("media", Context.MODE_PRIVATE), uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) return new MatrixCursor(projection); // keeps no thumbnails
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // Seconds, the unit of MediaStore's date columns.
        long now = System.currentTimeMillis() / 1000;
        // A uri with neither images nor video in it stores its row as an image.
        row.put("media_type", mediaType(uri) == 0 ? IMAGE : mediaType(uri));
        if (!row.containsKey("date_added")) row.put("date_added", now);
        if (!row.containsKey("date_modified")) row.put("date_modified", now);
        if (!row.containsKey("bucket_display_name")) row.put("bucket_display_name", "Pictures");
        // The id follows from the bucket name, so every row in "Pictures" gets
        // "Pictures".hashCode() and buckets of the same name share an id.
        if (!row.containsKey("bucket_id")) row.put("bucket_id", row.getAsString("bucket_display_name").hashCode());
        Uri item = ContentUris.withAppendedId(uri, db.insert("files", null, row));
        ContentValues path = new ContentValues();
        // The path depends on the id, which only exists after the insert, hence the second write.
        path.put("_data", file(item).getAbsolutePath());
        db.update("files", path, "_id = " + ContentUris.parseId(item), null);
        getContext().getContentResolver().notifyChange(uri, null);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike insert and delete, an update notifies no observer.
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = db.delete("files", where(uri, selection), selectionArgs);
        if (rows > 0) getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // A uri with no id yields the first matching row's type; no match gives null.
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Reading opens the file as is and notifies nobody.
        if (!mode.contains("w")) return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        try { // as a device's MediaStore, tells the observers once the written file is closed
            // The close listener runs on the main looper, so a test must idle that looper before
            // observers hear of the write.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode), new Handler(Looper.getMainLooper()),
                    e -> getContext().getContentResolver().notifyChange(uri, null));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
