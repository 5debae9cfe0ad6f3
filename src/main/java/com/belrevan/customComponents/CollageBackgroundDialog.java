/*
 * Shows a dialog with a grid of either plain colours (palette tab) or textures (pattern tab), and
 * applies the user's pick. The pick goes to the EditorActivity, or to EraserController's static
 * fields when no editor is given. onCreate builds the views through init, and the first
 * window-focus event sets the grid margins and starts InitTask. InitTask loads the items on a
 * thread-pool thread, fills the adapter, and may insert native ad items on the UI thread. Tab
 * clicks rerun InitTask, but are ignored while inNewThread is set. dismiss frees the adapter
 * bitmaps, resets the static dialog flags and then calls the DialogInterface given to the
 * constructor.
 */
package com.belrevan.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.EditorActivity;
import com.belrevan.R;
import com.belrevan.adapters.AdapterWithNative;
import com.belrevan.adapters.CollageDialogAdapter;
import com.belrevan.gpuimage.GPUImage;
import com.belrevan.helpers.PreferencesManager;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.appHelpers.Resources;
import com.belrevan.helpers.eraser.EraserController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ListIterator;

public class CollageBackgroundDialog extends Dialog {

    private Activity mContext;
    private EditorActivity editorActivity;

    /**
     * Category code passed unchanged to CollageDialogAdapter and to Resources.getSourcePhotos when
     * items are loaded.
     */
    private int type;
    private boolean enableBottomButtons;
    /**
     * True means colours in 6 columns, false means textures in 4 columns. The click callback also
     * uses it to decide whether a colour or a texture is applied.
     */
    private boolean isPalleteSelected;
    /**
     * Makes the layout-dependent setup in onWindowFocusChanged run only once, at the first focus
     * change, when view heights are known.
     */
    private boolean isFirstLoad;

    public ImageView progressBar;

    private RecyclerView gridDialog;
    private CollageDialogAdapter adapter;
    GridLayoutManager mGridLayoutManager;

    private LinearLayout bottomContainer;

    private LinearLayout paletteLayout;
    private LinearLayout patternLayout;

    private ImageView paletteButton;
    private ImageView patternButton;

    private ImageView backButton;
    private ImageView cancelButton;
    private RelativeLayout head;

    private  DialogInterface mDialogInterface;

    public ArrayList<String> names;
    public ArrayList<Integer> resources;

    public CollageBackgroundDialog(Activity mContext, EditorActivity editorActivity, int type, DialogInterface dialogInterface) {
        super(mContext, R.style.AppCombatDialog);
        // Marks a dialog as showing. dismiss sets it back to false.
        PhotoStudio.isDialogUp = true;
        this.mContext = mContext;
        this.editorActivity = editorActivity;
        this.type = type;

        isFirstLoad = true;
        enableBottomButtons = true;

        // With an editor, the dialog opens on the pattern tab. For the eraser, it opens on the
        // palette tab unless CURRENT_BGD_SELECTED is 1, which the click callback stores after a
        // texture pick, so the last chosen kind is shown again.
        if (editorActivity != null) {
            isPalleteSelected = false;
        } else {
            isPalleteSelected = EraserController.CURRENT_BGD_SELECTED != 1;
        }
        mDialogInterface = dialogInterface;

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        progressBar = findViewById(R.id.progressBar);

        init();
        // Sets the low-profile system UI flag after setContentView, when the window's decor view
        // exists.
        darkSoftKey();
    }

    private void darkSoftKey() {
        if (getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    public boolean isSelected = false;
    /**
     * Handles a tap on a grid item. In palette mode, cgi.color becomes the editor background or
     * EraserController.CURRENT_BACKGROUND, with CURRENT_BGD_SELECTED set to 0. In pattern mode,
     * cgi.resource becomes the texture, with CURRENT_BGD_SELECTED set to 1. The dialog is then
     * dismissed and true is returned.
     */
    CollageDialogAdapter.CollageDialogInterface mCollageDialogInterface = new CollageDialogAdapter.CollageDialogInterface() {
        @Override
        public boolean onCollageClick(CustomGridInfo cgi, int id) {
            isSelected = true;
            if (isPalleteSelected) {
                if (editorActivity != null) {
                    editorActivity.setBGColor(cgi.color);
                    editorActivity.isBackgroundChanged = true;
                    PhotoStudio.CURRENT_BACKGROUND = cgi.color;
                    // The colour int is stored as its decimal text, so opaque black 0xFF000000 is
                    // saved as "-16777216".
                    PreferencesManager.getInstance(getContext()).setStringValue("BackGroundkey", PhotoStudio.CURRENT_BACKGROUND + "");
                    PhotoStudio.IS_COLLAGE_TEXTURE_SELECT = false;
                } else {
                    EraserController.CURRENT_BGD_SELECTED = 0;
                    EraserController.CURRENT_BACKGROUND = cgi.color;
                }
            } else {
                if (editorActivity != null) {
                    editorActivity.setTexture(cgi.resource);
                    PhotoStudio.CURRENT_COLLAGE_TEXTURE = cgi.resource;
                    PhotoStudio.IS_COLLAGE_TEXTURE_SELECT = true;
                } else {
                    EraserController.CURRENT_BGD_SELECTED = 1;
                    EraserController.CURRENT_ERASER_TEXTURE = cgi.resource;
                }
            }
            // Runs after the statics are updated, so the DialogInterface callback fired inside
            // dismiss sees the new selection.
            dismiss();

            return true;
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (isFirstLoad) {

            if (head != null) {
                // The top margin is 9.2% of the header height: a 500 px header gives (int) 46.0 =
                // 46. The bottom margin equals the tab bar height, so the grid ends above the
                // tabs. The existing params object is changed in place.
                int defult = (int) (head.getHeight()*0.092f);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridDialog.getLayoutParams();
                params.setMargins(0,defult,0,paletteLayout.getHeight());
            } else {
                // Without a header view, bottom padding keeps the last rows clear of the tab bar.
                gridDialog.setPadding(0, 0, 0, paletteLayout.getHeight());
            }
            // Starts the first data load. Later loads come only from tab clicks.
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isFirstLoad = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Makes each NativeAdItem span every column, so an ad fills a whole row while normal items
     * take one cell. Positions past the adapter data size get span 1.
     */
    private void setSpanSizeLookup()
    {
        if(mGridLayoutManager!=null)
        {
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    if ((position) < adapter.getData().size()) {
                        if (adapter.getData().get(position) instanceof AdapterWithNative.NativeAdItem) {
                            return mGridLayoutManager.getSpanCount();
                        }
                    }
                    return 1;
                }
            });
        }
    }

    private boolean checkIfElementIsNative(int position, int elementNum) {
        // True when position+1 is a multiple of elementNum+1. For example, with elementNum 4 it is
        // true at positions 4, 9 and 14.
        return (position + 1) % (elementNum + 1) == 0;
    }

    private void init() {
        int columns;
        gridDialog = findViewById(R.id.dialogGridView);

        // The column count is also written to CustomDialog.numOfColumns, which onPostExecute uses
        // to space the ad rows.
        if (isPalleteSelected) {
            columns = 6;

            mGridLayoutManager = new GridLayoutManager(getContext(), columns);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            CustomDialog.numOfColumns = columns;
        } else {
            columns = 4;

            mGridLayoutManager = new GridLayoutManager(getContext(), columns);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            CustomDialog.numOfColumns = columns;
        }

        // The adapter starts with an empty list, and InitTask fills it later.
        adapter = new CollageDialogAdapter(mContext, type, true, new ArrayList<>(), mCollageDialogInterface);
        gridDialog.setAdapter(adapter);

        head = findViewById(R.id.head);
        bottomContainer = findViewById(R.id.bottomContainer);

        paletteLayout = findViewById(R.id.palleteLayout);
        // Drawables are resolved by name at runtime with getIdentifier, not through R constants.
        paletteLayout.setBackgroundResource(this.mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", this.mContext.getPackageName()));
        patternLayout = findViewById(R.id.patternLayout);
        patternLayout.setBackgroundResource(this.mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", this.mContext.getPackageName()));

        paletteButton = findViewById(R.id.palleteButton);
        paletteButton.setBackgroundResource(this.mContext.getResources().getIdentifier("text_color_tab", "drawable", this.mContext.getPackageName()));
        paletteLayout.setOnClickListener(buttonClickListener);

        patternButton = findViewById(R.id.patternButton);
        patternButton.setBackgroundResource(this.mContext.getResources().getIdentifier("pattern_tab", "drawable", this.mContext.getPackageName()));
        patternLayout.setOnClickListener(buttonClickListener);

        backButton = head.findViewById(R.id.backButton);
        backButton.setOnClickListener(buttonClickListener);
        cancelButton = head.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(buttonClickListener);

        // The tab bar is shown only if at least one drawable named frame_texture_* exists.
        // Otherwise it is hidden and the user stays on the opening tab. The active tab gets a
        // transparent background, and the other tab gets its button drawable.
        if (enableBottomButtons) {
            listRaw("frame_texture_");

            if (resources.size() == 0) {
                bottomContainer.setVisibility(View.GONE);
            } else {
                if (isPalleteSelected) {
                    paletteLayout.setBackgroundColor(0);
                    patternLayout.setBackgroundResource(this.mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", this.mContext.getPackageName()));
                } else {
                    patternLayout.setBackgroundColor(0);
                    paletteLayout.setBackgroundResource(this.mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", this.mContext.getPackageName()));
                }

                bottomContainer.setVisibility(View.VISIBLE);
                paletteButton.setVisibility(View.VISIBLE);
                patternButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                enableBottomButtons = false;
            }
            // Cleared in both branches, so this setup runs once per dialog.
            enableBottomButtons = false;
        }
    }

    /**
     * Uses reflection over the R.drawable fields and keeps every field whose name starts with
     * filter, resolving each to an id in this package. names and resources stay parallel lists in
     * field order. Both are replaced on each call and are empty when nothing matches.
     */
    public void listRaw(String filter) {
        Field[] fields = R.drawable.class.getFields();
        resources = new ArrayList<Integer>();
        names = new ArrayList<String>();
        for (Field field : fields) {
            if (field.getName().startsWith(filter)) {
                String resName = field.getName();
                int currentResourceID = this.mContext.getResources().getIdentifier(resName, "drawable", this.mContext.getPackageName());

                names.add(field.getName());
                resources.add(currentResourceID);
            }
        }
    }

    /**
     * Clears the static flags, may restore stickers, and cancels a pending landingRunnable so it
     * cannot refill the adapter. It then detaches the adapter, recycles each non-null bitmap and
     * nulls its slot, clears the adapter, dismisses the window and finally notifies
     * mDialogInterface.
     */
    @Override
    public void dismiss() {
        PhotoStudio.isDialogUp = false;
        PhotoStudio.isDialogFrameUp = false;
        // solveMissingStickersTextOrPhotos is called only for an editor whose current main type is
        // STICKERS and whose NUM_OF_STICKERS is 0.
        if (editorActivity != null && EditorActivity.currentMainType == PhotoStudio.STICKERS && (PhotoStudio.NUM_OF_STICKERS == 0) && (PhotoStudio.NUM_OF_STICKERS == 0)) {
            editorActivity.solveMissingStickersTextOrPhotos();
        }
        loadingHandler.removeCallbacks(landingRunnable);
        gridDialog.setAdapter(null);
        if (adapter.bitmapArray != null) {
            for (int i = 0; i < adapter.bitmapArray.size(); i++) {
                if (adapter.bitmapArray.get(i) != null) {
                    adapter.bitmapArray.get(i).recycle();
                    adapter.bitmapArray.set(i, null);
                }
            }
        }
        if (adapter != null) {
            adapter.clear();
        }
        super.dismiss();
        mDialogInterface.onDismiss();
    }

    public void setPalleteSelected(boolean palleteSelected) {
        isPalleteSelected = palleteSelected;
    }


    /**
     * Every click first cancels a pending landingRunnable. The back and cancel buttons dismiss the
     * dialog. A tab click, when no load is running, hides the grid, swaps the tab highlight, sets
     * the mode and starts a new InitTask.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingHandler.removeCallbacks(landingRunnable);
            if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
                dismiss();
            } else if (v.getId() == R.id.palleteLayout) {

                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    paletteLayout.setBackgroundColor(0);
                    patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
                    isPalleteSelected = true;

                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else if (v.getId() == R.id.patternLayout) {
                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    patternLayout.setBackgroundColor(0);
                    paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
                    isPalleteSelected = false;
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };
    /**
     * Filled by doInBackground only in pattern mode, then handed to the adapter as bitmapArray.
     */
    ArrayList<Bitmap> bitmaps;

    /**
     * Set in onPreExecute. Cleared once results are shown, either by onPostExecute or by
     * landingRunnable.
     */
    public boolean inNewThread = false;

    /**
     * Loads the items in three phases. onPreExecute runs on the UI thread and shows the spinner.
     * doInBackground runs on a pool thread, fetches the items, builds the bitmaps and sets the
     * adapter data. onPostExecute runs on the UI thread, reattaches the adapter, optionally
     * inserts ads, and shows the grid.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        Bitmap scaledBitmap;
        GPUImage gpuImage;
        ArrayList<Object> data = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            inNewThread = true;
            // INVISIBLE keeps the grid's space in the layout while the spinner plays, with the
            // animation repeating up to 200 times.
            gridDialog.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            Animation imageAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
            imageAnimation.setRepeatCount(200);
            progressBar.startAnimation(imageAnimation);

            // The layout manager is rebuilt here because a tab switch changes the column count
            // between 4 and 6.
            if (!isPalleteSelected) {
                mGridLayoutManager = new GridLayoutManager(getContext(), 4);
                setSpanSizeLookup();
                gridDialog.setLayoutManager(mGridLayoutManager);
                CustomDialog.numOfColumns = 4;
            } else {
                mGridLayoutManager = new GridLayoutManager(getContext(), 6);
                setSpanSizeLookup();
                gridDialog.setLayoutManager(mGridLayoutManager);
                CustomDialog.numOfColumns = 6;

            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            Resources customGridInfos = new Resources();

            if (data != null) {
                data.clear();
                data.addAll(customGridInfos.getSourcePhotos(type, getContext(), isPalleteSelected, -1));
            }
            // In pattern mode, only the CustomGridInfo entries are passed on to build the bitmap
            // list that the adapter draws.
            if (!isPalleteSelected) {
                ArrayList<CustomGridInfo> temp = new ArrayList<>();

                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i) instanceof CustomGridInfo) {
                        temp.add((CustomGridInfo) data.get(i));
                    }
                }
                bitmaps = customGridInfos.populateBitmapArrayByTypeForAdapter(temp, type, gpuImage);

            }
            adapter.myType = type;
            adapter.isPalleteSelected = isPalleteSelected;

            try {
                // The adapter's previous bitmap array is cleared before the new one replaces it.
                // Any exception here is printed and the task still returns true.
                adapter.clearBitmapArray();
                adapter.bitmapArray = bitmaps;
                adapter.setData(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            scaledBitmap = null;
            gridDialog.setAdapter(adapter);
            gridDialog.invalidate();
            // The R.bool.native_popup resource decides whether ad items are inserted into the
            // loaded list.
            if (mContext.getResources().getBoolean(R.bool.native_popup)) {

                //pozicija(row) odakle pocinjemo prikazivati
                dataAdded = false;
                // tmpData refers to the same list as data, so the delayed landingRunnable shows
                // this list, ads included. It runs 3 seconds later and refills the adapter unless
                // dataAdded is true or a click or dismiss removes it first.
                tmpData = data;
                loadingHandler.postDelayed(landingRunnable, 3 * 1000);

                // The first ad goes after three rows. With 4 columns it lands at index 12. Then i
                // counts from 1 and the index from 13, and an ad is marked each time i is a
                // multiple of 25 (6*4+1), at indices 37 and 62. With 6 columns the indices are 18,
                // 55 and 92. Only indices below data.size() are kept.
                int elementPodlaNofColumns = 3 * CustomDialog.numOfColumns;
                ArrayList<Integer> markedForNative = new ArrayList<>();
                if (elementPodlaNofColumns < data.size()) {
                    markedForNative.add(elementPodlaNofColumns);
                }
                elementPodlaNofColumns++;
                // after the first one, mark a native ad position every six rows
                for (int i = 1; elementPodlaNofColumns < data.size(); i++, elementPodlaNofColumns++) {
                    if (i % ((6 * CustomDialog.numOfColumns) + 1) == 0) {
                        markedForNative.add(elementPodlaNofColumns);
                    }
                }


                // Removes any NativeAdItem already in the list, so ads are not doubled.
                ListIterator<Object> resultIterator = data.listIterator();

                while (resultIterator.hasNext()) {
                    if (resultIterator.next() instanceof AdapterWithNative.NativeAdItem) {
                        resultIterator.remove();
                    }
                }

                // Ads are inserted in ascending order, and each insert shifts later items by one.
                // The +1 in the spacing counts that ad slot: after an ad at 12, indices 13 to 36
                // hold exactly six rows of 4.
                for (int i = 0; i < markedForNative.size(); i++) {
                    if (i < markedForNative.size()) {
                        data.add(markedForNative.get(i), new AdapterWithNative.NativeAdItem());
                    }
                }


                adapter.setData(data);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                progressBar.clearAnimation();
                gridDialog.setVisibility(View.VISIBLE);

                inNewThread = false;
            } else {

                adapter.setData(data);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                progressBar.clearAnimation();
                gridDialog.setVisibility(View.VISIBLE);

                inNewThread = false;
            }
        }

        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the dialog,
     * so landingRunnable runs on that thread.
     */
    Handler loadingHandler = new Handler();
    boolean dataAdded = false;
    private ArrayList<Object> tmpData = new ArrayList<>();
    /**
     * Shows tmpData and reveals the grid once, guarded by dataAdded.
     */
    Runnable landingRunnable = new Runnable() {
        @Override
        public void run() {

            if (!dataAdded) {
                dataAdded = true;
                adapter.setData(tmpData);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                progressBar.clearAnimation();
                gridDialog.setVisibility(View.VISIBLE);

                inNewThread = false;
            }
        }
    };

    /**
     * Callback fired at the end of dismiss. dismiss ignores the boolean it returns.
     */
    public interface DialogInterface {
        boolean onDismiss();
    }
}
