/*
 * Builds the album folder for saved photos by joining the external storage root, a fixed camera
 * subfolder and the album name.
 */
package com.belrevan.customComponents;

import android.os.Environment;

import java.io.File;

/**
 * This class for photo saving
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {
    private static final String CAMERA_DIR = "/dcim/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR
                + albumName);
    }
}
