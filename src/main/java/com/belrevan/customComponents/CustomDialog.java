/*
 * Grid picker dialog that the editor opens for one kind of choice, chosen by what: aspect, mirror
 * layout, blend mask, sticker to add or replace, frame, filter, brush or eraser size, or draw
 * colour. onCreate builds an empty grid, and the first window focus starts InitTask. InitTask
 * loads the items off the UI thread, plus preview bitmaps for frames and filters, and if the
 * dialog is still showing hands them to the adapter with native ad rows mixed in. A tap goes
 * through mCustomDialogInterface, which applies the choice to EditorActivity, its static work area
 * and PhotoStudio's shared fields, asks the caller for an interstitial and dismisses the dialog.
 * dismiss clears isDialogUp, releases the adapter's bitmaps and calls the caller's onDismiss.
 */
package com.belrevan.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.EditorActivity;
import com.belrevan.R;
import com.belrevan.adapters.AdapterWithNative;
import com.belrevan.adapters.DialogAdapter;
import com.belrevan.gpuimage.GPUImage;
import com.belrevan.gpuimage.GPUImageFilter;
import com.belrevan.helpers.Frame;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.appHelpers.Resources;

import java.util.ArrayList;

/**
 * The editor's grid dialog: aspects, mirror layouts, blend masks, stickers (add or replace), frames, filters, brush and eraser sizes, draw colours.
 */
public class CustomDialog extends Dialog {

    /**
     * Static and rewritten by every init, so it holds the column count of the dialog opened last;
     * InitTask reads it to place the ad rows.
     */
    public static int numOfColumns = 4;

    private Activity mContext;
    private EditorActivity editorActivity;
    /**
     * Kind of item shown, one of the PhotoStudio constants compared in init, InitTask and
     * onDialogClick.
     */
    private int what;
    /**
     * Passed on to Resources.getSourcePhotos when InitTask loads the items.
     */
    private int position;
    /**
     * Lets onWindowFocusChanged start loading only once, not on every focus change.
     */
    private boolean isFirstLoad;

    public ImageView progressBar;

    private RecyclerView gridDialog;
    private DialogAdapter adapter;
    GridLayoutManager mGridLayoutManager;

    private DialogInterface mDialogInterface;

    public CustomDialog(Activity mContext, EditorActivity editorActivity, int what, boolean openEdit, DialogInterface dialogInterface, int position) {
        super(mContext, R.style.AppCombatDialog);
        // Set on construction and cleared in dismiss, so other code can see that a picker is open.
        PhotoStudio.isDialogUp = true;
        this.mContext = mContext;
        this.editorActivity = editorActivity;
        this.what = what;
        this.position = position;
        isFirstLoad = true;
        mDialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        progressBar = findViewById(R.id.progressBar);

        init();
        if (getWindow() != null) {
            // Dims the system bars while the dialog is up.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    private void init() {
        // Colours use six columns; every other kind uses four.
        numOfColumns = what == PhotoStudio.DRAW_COLOR ? 6 : 4;
        gridDialog = findViewById(R.id.dialogGridView);
        mGridLayoutManager = new GridLayoutManager(getContext(), numOfColumns);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An ad item spans the whole row. The size check keeps positions outside the
                // current data at one span.
                if (position < adapter.getData().size() && adapter.getData().get(position) instanceof AdapterWithNative.NativeAdItem) {
                    return mGridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        gridDialog.setLayoutManager(mGridLayoutManager);

        // The adapter starts with no items; InitTask fills it later.
        adapter = new DialogAdapter(mContext, what, false, new ArrayList<>(), mCustomDialogInterface);
        if (what == PhotoStudio.FILTER && EditorActivity.workArea.getSelectedImage() != null) {
            // For filters, the adapter gets the filterPosition of the selected image.
            adapter.filterPosition = EditorActivity.workArea.getSelectedImage().filterPosition;
        } else if (what == PhotoStudio.EDIT && EditorActivity.workArea.getSelectedImage() != null) {
            // For replacing a sticker, the selected image's characteristic, as a string, becomes
            // the current sticker.
            PhotoStudio.CURRENT_STICKER = String.valueOf(EditorActivity.workArea.getSelectedImage().characteristic);
        }
        gridDialog.setAdapter(adapter);

        findViewById(R.id.bottomContainer).setVisibility(View.GONE);
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (isFirstLoad) {
            // Runs on the thread pool, so it does not queue behind other AsyncTasks on the default
            // serial executor.
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isFirstLoad = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    DialogAdapter.CustomDialogInterface mCustomDialogInterface = new DialogAdapter.CustomDialogInterface() {
        @Override
        public boolean onDialogClick(CustomGridInfo cgi, int pos) {
            if (what == PhotoStudio.ASPECT) {
                editorActivity.setAspectRation(cgi.value);
                if (EditorActivity.currentImage != null && cgi.resource != 0) {
                    EditorActivity.currentImage.setImageResource(cgi.resource);
                }
            } else if (what == PhotoStudio.MIRROR_CHOSE) {
                // The old layout is kept in PREVIOUS_MIRROR before the pick overwrites
                // CURRENT_MIRROR; showMirror then lays out the new one.
                PhotoStudio.PREVIOUS_MIRROR = PhotoStudio.CURRENT_MIRROR;
                PhotoStudio.CURRENT_MIRROR = cgi.redniBroj;
                editorActivity.showMirror();
            } else if (what == PhotoStudio.ADD || what == PhotoStudio.EDIT) {
                PhotoStudio.CURRENT_STICKER = cgi.resourceName;
                // The sticker is decoded from its resource on the UI thread at every tap.
                Bitmap sticker = BitmapFactory.decodeResource(getContext().getResources(), cgi.resource);
                if (what == PhotoStudio.ADD) {
                    editorActivity.addSticker(sticker, cgi.resourceName);
                } else {
                    editorActivity.changeLastSticker(sticker, cgi.resourceName);
                }
            } else if (what == PhotoStudio.FRAME) {
                // The category dialog is closed before the frame changes.
                editorActivity.closeCategoryDialog();
                // Index 0 removes the last frame from the work area and clears the remembered
                // frame.
                if (cgi.redniBroj == 0) { // the first item: no frame
                    EditorActivity.workArea.removeLastImageByType(WorkAreaView.TYPE_FRAME);
                    PhotoStudio.CURRENT_FRAME_RESOURCE = -1;
                    PhotoStudio.lastSelectedFrame = null;
                } else {
                    // The frame is sized to the centre container's layout size, and addFrame
                    // scales the frame picture to that size.
                    Frame frame = new Frame(cgi.id, cgi.resourceName, cgi.value, PhotoStudio.CURRENT_ASPECT, cgi.redniBroj, false, 0, 0);
                    frame.setFrameWidth(EditorActivity.centerContainer.getLayoutParams().width);
                    frame.setFrameHeight(EditorActivity.centerContainer.getLayoutParams().height);
                    EditorActivity.workArea.addFrame(frame);
                    PhotoStudio.CURRENT_FRAME_RESOURCE = cgi.resource;
                    PhotoStudio.lastSelectedFrame = frame;
                }
                EditorActivity.workArea.invalidate();
            } else if (what == PhotoStudio.FILTER) {
                // The item carries its GPUImageFilter in objectValue; pos goes along with it.
                editorActivity.setImageWithFilter(getContext(), (GPUImageFilter) cgi.objectValue, pos);
            } else if (what == PhotoStudio.BRUSH) {
                // Size items hold their stroke width as text in value; a value that is not a
                // number makes Float.valueOf throw NumberFormatException.
                PhotoStudio.CURRENT_BRUSH_STROKE = Float.valueOf(cgi.value);
                EditorActivity.workArea.setDraw();
            } else if (what == PhotoStudio.ERASE) {
                PhotoStudio.CURRENT_ERASE_STROKE = Float.valueOf(cgi.value);
                // DRAW_MODE makes the work area take touches as strokes, even when the current
                // main type is not DRAW.
                WorkAreaView.DRAW_MODE = true;
                EditorActivity.workArea.setErase();
            } else if (what == PhotoStudio.DRAW_COLOR) {
                PhotoStudio.CURRENT_DRAW_COLOR = cgi.color;
                PhotoStudio.SELECTED_DRAW_COLOR = cgi.color;
                editorActivity.populateDraw(); // back to the brush, the picker icon in the new colour
            } else if (what == PhotoStudio.BLENDER_CHOSE) {
                PhotoStudio.CURRENT_BLENDER = cgi.resourceName;
                editorActivity.blenderArea.setMask(ContextCompat.getDrawable(getContext(), cgi.resource));
            }
            // Every pick ends the same way: the caller may show an interstitial, then the dialog
            // closes.
            mDialogInterface.showInterstital();
            dismiss();
            return true;
        }
    };

    @Override
    public void dismiss() {
        PhotoStudio.isDialogUp = false;
        // Closing the sticker picker with no sticker on the canvas hands the empty state to the
        // editor.
        if (EditorActivity.currentMainType == PhotoStudio.STICKERS && PhotoStudio.NUM_OF_STICKERS == 0) {
            editorActivity.solveMissingStickersTextOrPhotos();
        }
        if (gridDialog != null) {
            // The grid lets go of the adapter before the adapter's bitmaps and items are cleared.
            gridDialog.setAdapter(null);
            adapter.clearBitmapArray();
            adapter.clear();
        }
        super.dismiss();
        // The caller hears onDismiss only after the dialog is gone.
        mDialogInterface.onDismiss();
    }

    /**
     * Loads the grid items, and for frames and filters their preview bitmaps, on a worker thread;
     * the results are handed to the adapter in onPostExecute.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        ArrayList<CustomGridInfo> data = new ArrayList<>();
        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            gridDialog.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            Animation imageAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
            // The repeat count is fixed rather than endless; onPostExecute hides the spinner and
            // clears its animation.
            imageAnimation.setRepeatCount(200);
            progressBar.startAnimation(imageAnimation);
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            Resources resources = new Resources();
            data.addAll(resources.getSourcePhotos(what, getContext(), false, position));
            if (what == PhotoStudio.FRAME || what == PhotoStudio.FILTER) {
                GPUImage gpuImage = null;
                WorkAreaView.Img img = EditorActivity.workArea.getSelectedImage();
                if (what == PhotoStudio.FILTER && img != null) {
                    // Filter previews use the selected image's nativeBitmap when it has one, and
                    // its shown bitmap b otherwise.
                    Bitmap source = img.nativeBitmap != null ? img.nativeBitmap : img.b;
                    // The longer side is scaled to 256 px. For example, a 1024×768 image gives
                    // scale 0.25 and a 256×192 preview; Math.max(1, …) keeps a very thin image at
                    // least one pixel across.
                    float scale = 256f / Math.max(source.getWidth(), source.getHeight());
                    gpuImage = new GPUImage(getContext());
                    gpuImage.setImage(Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)), Math.max(1, (int) (source.getHeight() * scale)), true));
                }
                // For frames gpuImage stays null, and so it does for filters when no image is
                // selected.
                bitmaps = resources.populateBitmapArrayByTypeForAdapter(data, what, gpuImage);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Results that arrive after the dialog was dismissed are dropped.
            if (!isShowing()) {
                return;
            }
            ArrayList<Object> items = new ArrayList<Object>(data);
            if (mContext.getResources().getBoolean(R.bool.native_popup)) {
                // a native ad after the first three rows, then one every six rows
                for (int i = 3 * numOfColumns; i < items.size(); i += 6 * numOfColumns + 1) {
                    // With 4 columns, ads go in at index 12, then 37, 62 and so on. The step of 25
                    // is six rows of 4 plus the ad just inserted, and the bound reads the growing
                    // list size.
                    items.add(i, new AdapterWithNative.NativeAdItem());
                }
            }
            // The bitmaps are set before the data, so both are in place when the adapter is
            // notified.
            adapter.bitmapArray = bitmaps;
            adapter.setData(items);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            gridDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the caller: onDismiss runs after every dismiss, and showInterstital runs
     * after every pick.
     */
    public interface DialogInterface {
        boolean onDismiss();

        void showInterstital();
    }
}
