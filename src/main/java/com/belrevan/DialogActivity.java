/*
 * Shows a full-screen, dialog-styled picker with two tabs: a palette of solid colours and a grid
 * of textures. The starting tab comes from EraserController.CURRENT_BGD_SELECTED, and init wires
 * the views and tab buttons around one shared CollageDialogAdapter. Content is loaded by InitTask:
 * onPreExecute picks the column count on the UI thread, doInBackground gathers items and texture
 * bitmaps off it, and onPostExecute hands them to the adapter. The first load waits for window
 * focus so view heights are known, and each tab click starts another load while the inNewThread
 * flag blocks tab clicks. A pick writes static colour or texture fields, returns RESULT_OK and
 * finishes; onStop recycles the bitmaps and arms a reload.
 */
package com.belrevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.adapters.AdapterWithNative;
import com.belrevan.adapters.CollageDialogAdapter;
import com.belrevan.customComponents.CustomDialog;
import com.belrevan.customComponents.CustomGridInfo;
import com.belrevan.gpuimage.GPUImage;
import com.belrevan.helpers.PreferencesManager;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.appHelpers.Resources;
import com.belrevan.helpers.eraser.EraserController;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DialogActivity extends Activity {
    CollageDialogAdapter adapter;
    ImageView backButton;
    ArrayList<Bitmap> bitmaps;
    LinearLayout bottomContainer;
    ImageView cancelButton;
    EditorActivity editorActivity;
    boolean enableBottomButtons;
    RecyclerView gridDialog;
    RelativeLayout head;
    boolean isFirstLoad;
    boolean isPalleteSelected;
    GridLayoutManager mGridLayoutManager;
    public ArrayList<String> names;
    ImageView paletteButton;
    LinearLayout paletteLayout;
    ImageView patternButton;
    LinearLayout patternLayout;
    public ImageView progressBar;
    public ArrayList<Integer> resources;
    int type;
    /**
     * Back and cancel close the activity. A palette or pattern tab click hides the grid, clears
     * the chosen tab's background, gives the other tab its drawable, sets isPalleteSelected and
     * starts a fresh InitTask.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() != R.id.backButton && view.getId() != R.id.cancelButton) {
                if (view.getId() == R.id.palleteLayout) {
                    // While InitTask runs, tab clicks are ignored, so two loads never write the
                    // adapter at once.
                    if (!DialogActivity.this.inNewThread) {
                        DialogActivity.this.gridDialog.setVisibility(View.GONE);
                        DialogActivity.this.paletteLayout.setBackgroundColor(0);
                        DialogActivity.this.patternLayout.setBackgroundResource(DialogActivity.this.getResources().getIdentifier("pop_up_btn_right", "drawable", DialogActivity.this.getPackageName()));
                        DialogActivity.this.isPalleteSelected = true;
                        DialogActivity.this.new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
                        return;
                    }
                    return;
                } else if (view.getId() == R.id.patternLayout && !DialogActivity.this.inNewThread) {
                    DialogActivity.this.gridDialog.setVisibility(View.GONE);
                    DialogActivity.this.patternLayout.setBackgroundColor(0);
                    DialogActivity.this.paletteLayout.setBackgroundResource(DialogActivity.this.getResources().getIdentifier("pop_up_btn_left", "drawable", DialogActivity.this.getPackageName()));
                    DialogActivity.this.isPalleteSelected = false;
                    DialogActivity.this.new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
                    return;
                } else {
                    return;
                }
            }
            DialogActivity.this.finish();
        }
    };
    public boolean isSelected = false;
    /**
     * With the palette tab, the colour goes either to the editor, if one is set, or into
     * EraserController with CURRENT_BGD_SELECTED 0. With the pattern tab, CURRENT_BGD_SELECTED
     * becomes 1 and the texture's resource id is stored. onCreate reads that flag to reopen on the
     * same tab.
     */
    CollageDialogAdapter.CollageDialogInterface mCollageDialogInterface = new CollageDialogAdapter.CollageDialogInterface() {
        @Override
        public boolean onCollageClick(CustomGridInfo customGridInfo, int id) {
            DialogActivity.this.isSelected = true;
            if (DialogActivity.this.isPalleteSelected) {
                if (DialogActivity.this.editorActivity != null) {
                    EditorActivity.centerContainer.setBackgroundColor(customGridInfo.color);
                    DialogActivity.this.editorActivity.isBackgroundChanged = true;
                    PhotoStudio.CURRENT_BACKGROUND = customGridInfo.color;
                    // The editor path also persists the colour as a decimal string under
                    // "BackGroundkey".
                    PreferencesManager.getInstance(DialogActivity.this.getApplicationContext()).setStringValue("BackGroundkey", String.valueOf(PhotoStudio.CURRENT_BACKGROUND));
                    PhotoStudio.IS_COLLAGE_TEXTURE_SELECT = false;
                } else {
                    EraserController.CURRENT_BGD_SELECTED = 0;
                    EraserController.CURRENT_BACKGROUND = customGridInfo.color;
                }
            } else {
                EraserController.CURRENT_BGD_SELECTED = 1;
                EraserController.CURRENT_ERASER_TEXTURE = customGridInfo.resource;
            }
            DialogActivity.this.setResult(RESULT_OK);
            DialogActivity.this.finish();
            return true;
        }
    };
    /**
     * Set in onPreExecute and cleared in onPostExecute; both run on the UI thread, as do the click
     * handlers that read it.
     */
    public boolean inNewThread = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.custom_dialog);
        this.progressBar = (ImageView) findViewById(R.id.progressBar);
        Intent intent = getIntent();
        if (intent != null) {
            this.type = intent.getIntExtra("type", 0);
        }
        PhotoStudio.isDialogUp = true;
        // While this stays null, palette picks are written to EraserController instead of the
        // editor.
        this.editorActivity = null;
        this.isFirstLoad = true;
        this.enableBottomButtons = true;
        this.isPalleteSelected = true;
        // A texture picked last time (flag value 1) makes the dialog open on the pattern tab.
        if (EraserController.CURRENT_BGD_SELECTED == 1) {
            this.isPalleteSelected = false;
        }
        // init needs isPalleteSelected and type set first, since both the layout manager and the
        // tab highlighting depend on them.
        init();
        darkSoftKey();
        if (findViewById(R.id.root) != null) {
            // "#AA000000" is black with alpha 0xAA (170 of 255), so the root dims what lies behind
            // it at about two-thirds opacity.
            findViewById(R.id.root).setBackgroundColor(Color.parseColor("#AA000000"));
        }
    }

    public void darkSoftKey() {
        // Low-profile mode dims the system bars without hiding them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Each run rebuilds the grid for the current tab, so a fresh instance is created for every
     * load.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        GPUImage gpuImage;
        /**
         * Holds whatever getSourcePhotos returns, which may mix types; only the CustomGridInfo
         * entries get bitmaps.
         */
        ArrayList<Object> data = new ArrayList<>();
        Bitmap scaledBitmap;

        @Override
        protected void onPreExecute() {
            DialogActivity.this.inNewThread = true;
            DialogActivity.this.progressBar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(DialogActivity.this.getApplicationContext(), R.anim.rotate_picture);
            // A repeat count of 200 keeps the spinner turning through long loads; onPostExecute
            // stops it.
            animation.setRepeatCount(200);
            DialogActivity.this.progressBar.startAnimation(animation);
            // Textures use 4 columns and colours 6, and CustomDialog.numOfColumns is set to the
            // same count.
            if (!DialogActivity.this.isPalleteSelected) {
                DialogActivity.this.mGridLayoutManager = new GridLayoutManager(DialogActivity.this.getApplicationContext(), 4);
                // setSpanSizeLookup reads mGridLayoutManager, so it must run after the new manager
                // is assigned and before it is attached.
                DialogActivity.this.setSpanSizeLookup();
                DialogActivity.this.gridDialog.setLayoutManager(DialogActivity.this.mGridLayoutManager);
                CustomDialog.numOfColumns = 4;
            } else {
                DialogActivity.this.mGridLayoutManager = new GridLayoutManager(DialogActivity.this.getApplicationContext(), 6);
                DialogActivity.this.setSpanSizeLookup();
                DialogActivity.this.gridDialog.setLayoutManager(DialogActivity.this.mGridLayoutManager);
                CustomDialog.numOfColumns = 6;
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            Resources resources = new Resources();
            this.data.addAll(resources.getSourcePhotos(DialogActivity.this.type, DialogActivity.this.getApplicationContext(), DialogActivity.this.isPalleteSelected, -1));
            // Texture bitmaps are built here, off the UI thread, and only for the pattern tab.
            if (!DialogActivity.this.isPalleteSelected) {
                ArrayList<CustomGridInfo> gridInfos = new ArrayList<>();
                // Non-CustomGridInfo entries are skipped, so the bitmap list can be shorter than
                // data.
                for (int i = 0; i < this.data.size(); i++) {
                    if (this.data.get(i) instanceof CustomGridInfo) {
                        gridInfos.add((CustomGridInfo) this.data.get(i));
                    }
                }
                DialogActivity.this.bitmaps = resources.populateBitmapArrayByTypeForAdapter(gridInfos, DialogActivity.this.type, this.gpuImage);
            }
            return true;
        }

        /**
         * Scales each axis on its own: 200x100 to 100x100 gives factors 0.5 and 1.0. The filter
         * flag is false, so pixels are not smoothed. The source bitmap is recycled, so a caller
         * must not use it afterwards.
         */
        public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale((float) newWidth / width, (float) newHeight / height);
            Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            bitmap.recycle();
            return createBitmap;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Type and tab flag reach the adapter before its data is replaced.
            DialogActivity.this.adapter.myType = DialogActivity.this.type;
            DialogActivity.this.adapter.isPalleteSelected = DialogActivity.this.isPalleteSelected;
            // A failure while swapping data is only printed, so the spinner still hides and the
            // grid still reappears.
            try {
                DialogActivity.this.adapter.clearBitmapArray();
                DialogActivity.this.adapter.bitmapArray = DialogActivity.this.bitmaps;
                DialogActivity.this.adapter.setData(this.data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DialogActivity.this.progressBar.setVisibility(View.GONE);
            DialogActivity.this.progressBar.clearAnimation();
            if (this.scaledBitmap != null) {
                this.scaledBitmap.recycle();
            }
            this.scaledBitmap = null;
            DialogActivity.this.gridDialog.setVisibility(View.VISIBLE);
            // Clearing the flag here, after the data swap, lets tab clicks start a new load again.
            DialogActivity.this.inNewThread = false;
            // Setting the adapter again makes the RecyclerView drop its old item views and bind
            // every row anew.
            DialogActivity.this.gridDialog.setAdapter(DialogActivity.this.adapter);
            DialogActivity.this.gridDialog.invalidate();
        }

        @Override
        protected void onCancelled() {
            // Only the spinner is hidden; the grid keeps whatever visibility onPreExecute gave it.
            DialogActivity.this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // By the first focus the layout is measured, so head and paletteLayout report real
        // heights. With a 500 px header, the top padding is (int)(500 * 0.092) = 46 px. The bottom
        // padding equals the tab bar height, so the last row can scroll clear of the tabs.
        if (this.isFirstLoad) {
            this.gridDialog.setPadding(0, (int) (this.head.getHeight() * 0.092f), 0, this.paletteLayout.getHeight());
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
            this.isFirstLoad = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void setSpanSizeLookup() {
        if (this.mGridLayoutManager != null) {
            this.mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // Native ad items take the whole row
                @Override
                public int getSpanSize(int position) {
                    // A NativeAdItem inside the data spans the full count (6 in the palette grid);
                    // positions past the end of data, or any other item, take 1 span.
                    return (position >= DialogActivity.this.adapter.getData().size() || !(DialogActivity.this.adapter.getData().get(position) instanceof AdapterWithNative.NativeAdItem)) ? 1 : DialogActivity.this.mGridLayoutManager.getSpanCount();
                }
            });
        }
    }

    private boolean checkIfElementIsNative(int position, int elementNum) {
        return (position + 1) % (elementNum + 1) == 0;
    }

    /**
     * Only the first call sets up the tab highlighting, since enableBottomButtons is then cleared;
     * the adapter starts empty until InitTask fills it.
     */
    private void init() {
        this.gridDialog = (RecyclerView) findViewById(R.id.dialogGridView);
        if (this.isPalleteSelected) {
            this.mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 6);
            setSpanSizeLookup();
            this.gridDialog.setLayoutManager(this.mGridLayoutManager);
            CustomDialog.numOfColumns = 6;
        } else {
            this.mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
            setSpanSizeLookup();
            this.gridDialog.setLayoutManager(this.mGridLayoutManager);
            CustomDialog.numOfColumns = 4;
        }
        // The true flag and the empty list are passed through to the adapter; InitTask later
        // replaces the list through setData.
        this.adapter = new CollageDialogAdapter(this, this.type, true, new ArrayList<>(), this.mCollageDialogInterface);
        this.gridDialog.setAdapter(this.adapter);
        this.head = (RelativeLayout) findViewById(R.id.head);
        this.bottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);
        this.paletteLayout = (LinearLayout) findViewById(R.id.palleteLayout);
        // getIdentifier returns 0 for a missing name, and a background resource of 0 removes the
        // background.
        this.paletteLayout.setBackgroundResource(getResources().getIdentifier("pop_up_btn_left", "drawable", getPackageName()));
        this.patternLayout = (LinearLayout) findViewById(R.id.patternLayout);
        this.patternLayout.setBackgroundResource(getResources().getIdentifier("pop_up_btn_right", "drawable", getPackageName()));
        this.paletteButton = (ImageView) findViewById(R.id.palleteButton);
        this.paletteButton.setBackgroundResource(getResources().getIdentifier("text_color_tab", "drawable", getPackageName()));
        this.paletteLayout.setOnClickListener(this.buttonClickListener);
        this.patternButton = (ImageView) findViewById(R.id.patternButton);
        this.patternButton.setBackgroundResource(getResources().getIdentifier("pattern_tab", "drawable", getPackageName()));
        this.patternLayout.setOnClickListener(this.buttonClickListener);
        this.backButton = (ImageView) this.head.findViewById(R.id.backButton);
        this.backButton.setOnClickListener(this.buttonClickListener);
        this.cancelButton = (ImageView) this.head.findViewById(R.id.cancelButton);
        this.cancelButton.setOnClickListener(this.buttonClickListener);
        if (this.enableBottomButtons) {
            listRaw("frame_texture_");
            // With no drawable named "frame_texture_…", the whole tab bar is hidden.
            if (this.resources.size() == 0) {
                this.bottomContainer.setVisibility(View.GONE);
            } else {
                // The active tab gets a transparent background and the inactive one its button
                // drawable, the same scheme the click listener uses.
                if (this.isPalleteSelected) {
                    this.paletteLayout.setBackgroundColor(0);
                    this.patternLayout.setBackgroundResource(getResources().getIdentifier("pop_up_btn_right", "drawable", getPackageName()));
                } else {
                    this.patternLayout.setBackgroundColor(0);
                    this.paletteLayout.setBackgroundResource(getResources().getIdentifier("pop_up_btn_left", "drawable", getPackageName()));
                }
                this.bottomContainer.setVisibility(View.VISIBLE);
                this.paletteButton.setVisibility(View.VISIBLE);
                this.patternButton.setVisibility(View.VISIBLE);
                this.backButton.setVisibility(View.VISIBLE);
                this.enableBottomButtons = false;
            }
            this.enableBottomButtons = false;
        }
    }

    // Collects the drawables whose field names start with the given prefix
    public void listRaw(String prefix) {
        // Reflection lists the public static fields of R.drawable; each matching name is then
        // resolved through getIdentifier, so names and resources stay index-aligned.
        Field[] fields = R.drawable.class.getFields();
        this.resources = new ArrayList<>();
        this.names = new ArrayList<>();
        for (Field field : fields) {
            if (field.getName().startsWith(prefix)) {
                int identifier = getResources().getIdentifier(field.getName(), "drawable", getPackageName());
                this.names.add(field.getName());
                this.resources.add(Integer.valueOf(identifier));
            }
        }
    }

    @Override
    public void onStop() {
        int i = 0;
        // Both dialog flags in PhotoStudio are cleared as soon as the dialog leaves the screen.
        PhotoStudio.isDialogUp = false;
        PhotoStudio.isDialogFrameUp = false;
        if (!(this.editorActivity == null || EditorActivity.currentMainType != PhotoStudio.STICKERS || PhotoStudio.NUM_OF_STICKERS != 0 || PhotoStudio.NUM_OF_STICKERS != 0)) {
            this.editorActivity.solveMissingStickersTextOrPhotos();
        }
        // The adapter is detached before the bitmaps are recycled, so no item view draws a
        // recycled bitmap.
        this.gridDialog.setAdapter(null);
        if (this.adapter.bitmapArray != null) {
            // Each bitmap is recycled and its slot set to null, so a later pass skips slots
            // already freed.
            while (i < this.adapter.bitmapArray.size()) {
                if (this.adapter.bitmapArray.get(i) != null) {
                    this.adapter.bitmapArray.get(i).recycle();
                    this.adapter.bitmapArray.set(i, null);
                }
                i++;
            }
        }
        if (this.adapter != null) {
            this.adapter.clear();
        }
        this.isFirstLoad = true; // the grid loads again when the dialog has the focus back
        super.onStop();
    }
}
