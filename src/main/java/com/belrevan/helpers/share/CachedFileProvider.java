/*
 * Serves files from the app's cache directory to other apps through content URIs and describes
 * each one as a PNG image. A URI matches only when its authority is the package name plus
 * ".provider" and its path is a single segment. That segment is resolved to a file in the cache
 * directory, and a canonical-path check rejects any result that falls outside it. openFile returns
 * a read-only descriptor for the file. query returns one row of image metadata for it. insert,
 * update and delete change nothing.
 */
package com.belrevan.helpers.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedFileProvider extends ContentProvider {
	private static final String CLASS_NAME = "CachedFileProvider"; 

	// UriMatcher used to match against incoming requests
	private UriMatcher uriMatcher;

	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(getContext().getPackageName() + ".provider", "*", 1);
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
	 

		// Check incoming Uri Match 
		if(uriMatcher.match(uri) != 1) {
			Log.v("LOG_TAG","Unsupported uri: '" + uri + "'.");
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}

		// Construct File Path
		File file = resolveCachedFile(uri);
		 
		// Return file
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/**
	 * Canonicalizing resolves "..", "." and symbolic links before the comparison. A last segment
	 * that decodes to "../databases/x" resolves beside the cache directory and is rejected.
	 */
	private File resolveCachedFile(Uri uri) throws FileNotFoundException {
		File cacheDir = getContext().getCacheDir();
		File file = new File(cacheDir + File.separator + uri.getLastPathSegment());
		String basePath;
		String filePath;
		try {
			basePath = cacheDir.getCanonicalPath();
			filePath = file.getCanonicalPath();
		} catch (IOException e) {
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}
		// The trailing separator keeps a sibling such as ".../cacheX/a" from passing as a child of
		// ".../cache", and it also rejects a path that is the cache directory itself.
		if (!filePath.startsWith(basePath + File.separator)) {
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}
		return file;
	}

	@Override
	public String getType(Uri uri) {
		// Check incoming Uri Match 
		switch (uriMatcher.match(uri)) {
		// Every matched name is reported as PNG whatever the file holds.
		case 1:
			return "image/png";
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		// A null projection falls back to name, size, id and MIME type.
		if (projection == null) {
			projection = new String[] {
					MediaStore.Images.Media.DISPLAY_NAME, 			// The display name of the file
					MediaStore.Images.Media.SIZE, 					// The size of the file in bytes
					MediaStore.Images.Media._ID, 
					MediaStore.Images.Media.MIME_TYPE 		// The MIME type of the file
			};
		}
		long timestamp = System.currentTimeMillis();
		// The cursor is built before resolution, so a rejected URI still returns its column names
		// with zero rows.
		MatrixCursor cursor = new MatrixCursor(projection);		
		
		// Resolve the shared file inside the cache dir
		File file;
		try {
			file = resolveCachedFile(uri);
		} catch (FileNotFoundException e) {
			return cursor;
		}
 
		// Columns not listed below stay null. All three date columns share one query-time value
		// rather than the file's own times.
		Object[] values = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			if(projection[i].compareToIgnoreCase(MediaStore.Images.Media.DISPLAY_NAME) == 0) {
				values[i] = uri.getLastPathSegment();
			} else if(projection[i].compareToIgnoreCase(MediaStore.Images.Media.SIZE) == 0) {
				values[i] = file.length();
			} else if(projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATA) == 0) {
				// This column holds the File object itself, not a path string.
				values[i] = file;
			} else if(projection[i].compareToIgnoreCase(MediaStore.Images.Media.MIME_TYPE) == 0) {
				values[i] = "image/png";
			} else if(projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATE_ADDED) == 0 ||
					projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATE_MODIFIED) == 0 ||
					projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATE_TAKEN) == 0) {
				values[i] = timestamp; 
			} else if(projection[i].compareToIgnoreCase(MediaStore.Images.Media._ID) == 0) {
				values[i] = 0; 
			} else if(projection[i].compareToIgnoreCase(MediaStore.Images.Media.ORIENTATION) == 0) {
				values[i] = 0; 
			}

		}
		// Exactly one row is added even if the file does not exist; File.length then reports 0.
		cursor.addRow(values);

		return cursor;
	}

	/**
	 * Writes are not supported: insert returns null, and update and delete report 0 rows affected.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
