/*
 * Starts a camera capture into a freshly created destination and then gets the saved photo indexed
 * by the media scanner. dispatchTakePictureIntent asks getImageFileUri for a target. On Android 10
 * and later that target is a MediaStore row whose Uri is kept in outputUri; on older versions it
 * is a timestamped JPEG under the public Pictures folder, kept in output and exposed through a
 * FileProvider. After the capture returns, handleBigCameraPhoto broadcasts a scan request for
 * output when it is set and runs InitTask, which scans the file again in the background and then
 * clears output. scanFile and scanPhoto open standalone scanner connections, and getPath reads the
 * DATA column for a content Uri.
 */
package com.belrevan.helpers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.belrevan.R;
import com.belrevan.customComponents.AlbumStorageDirFactory;
import com.belrevan.customComponents.BaseAlbumDirFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraHelper {

    public static final String JPEG_FILE_PREFIX = "IMG_";
    public static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Supplies the context, content resolver and package manager for every Android call here; set
     * once in the constructor.
     */
    Activity mActivity;
    public Bitmap mImageBitmap;
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    /**
     * Holds the connection of the most recent scanPhoto call only.
     */
    MediaScannerConnection msConn;

    public static final String BITMAP_STORAGE_KEY = "viewbitmap";
    public static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";
    /**
     * Set only on the pre-Android-10 path of getImageFileUri; InitTask resets it to null after
     * scanning.
     */
    public File output = null;
    /**
     * Set only on the Android 10+ path and not cleared anywhere in this class.
     */
    public Uri outputUri = null;

    public CameraHelper(Activity activity) {
        mActivity = activity;
        mAlbumStorageDirFactory = new BaseAlbumDirFactory();
    }

    /**
     * Returns without starting anything when storage isn't mounted or no target Uri could be
     * created, so the caller gets no activity result in those cases; requestCode comes back
     * unchanged in the caller's onActivityResult.
     */
    public void dispatchTakePictureIntent(int requestCode) {
        if (isExternalStorageWritable()) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = getImageFileUri();

            if (uri != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                // Every activity that can handle the capture intent gets read and write access to
                // the Uri, since a content Uri from FileProvider or MediaStore can't be written by
                // another app without an explicit grant.
                List<ResolveInfo> resolvedIntentActivities = mActivity.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;
                    if (mActivity != null) {
                        if (packageName != null) {
                            mActivity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
                if (mActivity != null) {
                    mActivity.startActivityForResult(takePictureIntent, requestCode);
                }
            }
        }
    }

    public void handleBigCameraPhoto() {

        // Only the pre-Android-10 path leaves a file in output to broadcast.
        if (output != null) {
            galleryAddPic();
        }

        InitTask initTask = new InitTask();
        // Runs on the shared thread pool rather than the default serial executor; the null
        // argument array is fine because doInBackground ignores its params.
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
    }

    /**
     * Each call creates a new capture target through getImageFileUri and replaces output or
     * outputUri with it; the returned File wraps only the Uri's path component.
     */
    private File createImageFile() throws IOException {
        File image;
        image = new File(getImageFileUri().getPath());

        return image;
    }

    /* On Android 10+ inserts a MediaStore entry; otherwise creates a file in the public pictures folder */
    private Uri getImageFileUri() {
        Uri uri = null;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues(3);
                // The name is IMAGE_ plus the local time to the second in yyyyMMdd_HHmmss form;
                // here the display name has no extension, while the older path appends .jpeg.
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "IMAGE_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // insert can return null, which leaves uri null and makes
                // dispatchTakePictureIntent skip the capture.
                uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                outputUri = uri;
            } else {
                String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // Files go to a subfolder of the public Pictures directory named after the app
                // label.
                output = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), mActivity.getString(R.string.app_name));
                if (!output.exists()) {
                    // If the folder didn't exist and mkdirs fails, the method returns a null Uri.
                    if (!output.mkdirs()) {
                        return null;
                    }
                }
                output = new File(output, "IMAGE_" + name + ".jpeg");

                // Two captures within the same second produce the same name; the existing file is
                // then reused instead of a new one being created.
                if (!output.exists()) {
                    try {
                        // A failed createNewFile is only logged; the Uri is still built for the
                        // path.
                        output.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The authority is the package name plus ".provider", so it must equal the
                // authority of a FileProvider registered for this app, otherwise getUriForFile
                // throws and the catch below yields null.
                uri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", output);

            }
        } catch (Exception e) {

        }

        return uri;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return android.os.Environment.MEDIA_MOUNTED.equals(state);
    }

    private String getAlbumName() {
        return mActivity.getString(R.string.app_name);
    }

    private File getAlbumDir() {
        File storageDir = null;

        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

            // mkdirs returns false both on failure and when the folder already exists, so exists()
            // is checked to tell the two apart.
            if (storageDir != null && !storageDir.mkdirs() && !storageDir.exists()) {
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        } else {
            Log.v(mActivity.getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    private void galleryAddPic() {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(output);
        mediaScanIntent.setData(contentUri);
        mActivity.sendBroadcast(mediaScanIntent);

    }

    /**
     * Scanner client that scans one path as soon as its connection is up and disconnects when the
     * scan completes; connection must be assigned before connect() is called.
     */
    private static final class Client implements
            MediaScannerConnection.MediaScannerConnectionClient {
        private final String path;
        private final String mimeType;
        MediaScannerConnection connection;

        public Client(final String path, final String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }

        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        public void onScanCompleted(final String path, final Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * The connection needs the client in its constructor and the client needs the connection in
     * its callbacks, so the field is filled in after both exist and before connect() starts the
     * handshake.
     */
    public static void scanFile(Context context, String path, String mimeType) {

        Client client = new Client(path, mimeType);
        MediaScannerConnection connection = new MediaScannerConnection(context, client);
        client.connection = connection;

        connection.connect();
    }


    /**
     * Returns null when the query gives no cursor or no row; getColumnIndexOrThrow throws if the
     * result lacks the DATA column.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor != null && cursor.moveToFirst()) {
            int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(idx);
        }
        if (cursor != null)
            cursor.close();
        return path;
    }

    /**
     * Scans one file path over a fresh connection; the null MIME type leaves the scanner to infer
     * the type from the file name.
     */
    public void scanPhoto(final String imageFileName) {
        // each scan keeps its own connection: a second scan may replace msConn before this one connects
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        msConn = connection[0] = new MediaScannerConnection(mActivity, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                connection[0].scanFile(imageFileName, null);
                Log.i("msClient", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                connection[0].disconnect();
                Log.i("msClient", "scan completed");
            }
        });
        msConn.connect();
    }


    /**
     * Delegates to createImageFile, so it too creates a new capture target.
     */
    private File setUpPhotoFile() throws IOException {
        return createImageFile();
    }

    /**
     * Background step of handleBigCameraPhoto; it is an inner class because it reads and clears
     * the enclosing helper's output field.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                // Waits 400 ms before scanning; an interrupt just ends the wait early.
                Thread.sleep(400);
            } catch (InterruptedException e) {
            }

            if (output != null) {

                String[] paths = new String[]{output.getAbsolutePath()};

                //connect to media scanner
                MediaScannerConnection.scanFile(mActivity, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

            }

            // Always true, so onPostExecute always clears output.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {

                // Runs on the main thread; after this a later handleBigCameraPhoto won't broadcast
                // this file again unless getImageFileUri sets output anew.
                output = null;
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

}
