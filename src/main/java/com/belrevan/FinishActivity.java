/*
 * Shows the finished picture from PhotoStudio.finishBitmap and lets the user run filters over it,
 * save it to the gallery as a PNG, share it and set it as the live wallpaper. A tap in the
 * horizontal filter list goes to FilterHelper, which reports its result through filterInterface.
 * That callback swaps the shown image on the UI thread and updates shownBitmap, the one bitmap
 * that the save, share and wallpaper actions read. The wallpaper action copies shownBitmap back to
 * PhotoStudio.finishBitmap before it opens the system picker, and a confirmed pick sends a local
 * broadcast. Going back sets PhotoStudio.backFromFinish and notifies the editor registered through
 * setEditor.
 */
package com.belrevan;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.adapters.FilterAdapter;
import com.belrevan.helpers.FilterHelper;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.interfaces.FilterInterface;
import com.belrevan.interfaces.OnClickInterface;
import com.belrevan.services.PhotoWallpaperService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Finish screen: shows the picture composed in the editor (PhotoStudio.finishBitmap), applies one of the
 * filters of FilterHelper to it, saves it to the gallery, shares it and sets it as the live wallpaper.
 */
public class FinishActivity extends Activity {

    /**
     * Request code that lets onActivityResult tell the live wallpaper picker's result apart from
     * any other result.
     */
    private static final int WALLPAPER_REQUEST = 1;
    /**
     * Static, so the editor can register itself before this activity exists; onBackPressed calls
     * it only when it has been set.
     */
    private static EditorActivity editorActivity;

    ImageView finishImage;
    FilterAdapter filterAdapter;
    FilterHelper filterHelper;
    Bitmap shownBitmap; // the finished picture, or it with the chosen filter

    /**
     * The editor registered here gets onActivityFinish when the user goes back; passing null makes
     * going back plain.
     */
    public static void setEditor(EditorActivity editor) {
        editorActivity = editor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        finishImage = (ImageView) findViewById(R.id.finishImage);
        // shownBitmap starts as the unfiltered picture, so save, share and wallpaper work before
        // any filter is picked.
        shownBitmap = PhotoStudio.finishBitmap;
        finishImage.setImageBitmap(shownBitmap);

        // The helper gets the picture as it was when the screen opened. filterInterface is
        // declared further down but is already assigned here, because field initializers run when
        // the object is constructed, before onCreate.
        filterHelper = new FilterHelper(this, (GLSurfaceView) findViewById(R.id.effectView), PhotoStudio.finishBitmap, filterInterface);
        filterAdapter = new FilterAdapter(this, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.filter_names))), new OnClickInterface() {
            @Override
            public void onClick(int position) {
                // The list position is used directly as the filter index, so the order of
                // R.array.filter_names has to match the order of FilterHelper's filters.
                filterHelper.createBitmapWithFilterByIndex(position);
            }
        });
        RecyclerView filterList = (RecyclerView) findViewById(R.id.filterList);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);

        findViewById(R.id.buttonBack).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonSave).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonShare).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonWallpaper).setOnClickListener(buttonClickListener);
    }

    FilterInterface filterInterface = new FilterInterface() {
        @Override
        public void onFilterFinish(final Bitmap bitmap, final boolean isImageView) {
            // runOnUiThread lets the helper call back from any thread. The view and shownBitmap
            // change together on the UI thread, so the buttons read the picture that is on screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishImage.setImageBitmap(bitmap); // also for a GL filter, whose effectView stays behind it
                    shownBitmap = bitmap;
                }
            });
        }
    };

    /**
     * One listener serves all four buttons and dispatches on the view id.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonBack) {
                onBackPressed();
            } else if (v.getId() == R.id.buttonSave) {
                savePicture();
            } else if (v.getId() == R.id.buttonShare) {
                sharePicture();
            } else if (v.getId() == R.id.buttonWallpaper) {
                // Written before the picker opens, so the service finds the filtered picture and
                // not the original.
                PhotoStudio.finishBitmap = shownBitmap; // the wallpaper engine takes the picture from here
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(FinishActivity.this, PhotoWallpaperService.class));
                // The outcome comes back to onActivityResult under WALLPAPER_REQUEST.
                startActivityForResult(intent, WALLPAPER_REQUEST);
            }
        }
    };

    private void savePicture() {
        ContentValues values = new ContentValues();
        // The display name is made from the current time, to the second.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMAGE_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // insert creates the gallery entry first and returns the Uri that the PNG is then written
        // into.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shownBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            getContentResolver().delete(uri, null, null); // no empty picture left in the gallery
        }
    }

    private void sharePicture() {
        String name = "share.png";
        // Each share overwrites the same cache file, so the cache holds one shared picture at a
        // time.
        try (OutputStream out = new FileOutputStream(new File(getCacheDir(), name))) {
            shownBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        // The Uri names the file by its name under the authority package name plus ".provider";
        // that provider has to map the name onto the cache directory written above.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + getPackageName() + ".provider/" + name));
        // Lets the app that receives the intent read the content Uri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.finish_share)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, sends nothing.
        if (requestCode == WALLPAPER_REQUEST && resultCode == RESULT_OK) {
            // the wallpaper is set: its engine takes the picture it previewed
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.set_wallpaper_action)));
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the editor can tell on its
        // return that it came back from this screen.
        PhotoStudio.backFromFinish = true;
        if (editorActivity != null) {
            editorActivity.onActivityFinish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        PhotoStudio.isFinishActivityPause = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Lets the adapter free the preview bitmaps it holds before the activity is destroyed.
        filterAdapter.onRecycleBitmap();
        super.onDestroy();
    }
}
