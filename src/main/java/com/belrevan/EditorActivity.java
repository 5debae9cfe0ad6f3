/*
 * Runs the photo editor screen. On the first window focus change it sizes the canvas
 * (centerContainer) to the chosen aspect ratio and stacks the active mode's views just under the
 * shared WorkAreaView; in the mirror, splash and eraser modes, that view's touch listener passes
 * gestures down to them. Seven main and six tool buttons carry Integer tags, and
 * mainButtonClickListener reads these tags to switch footers or run actions. Text is typed into a
 * hidden EditText whose watcher re-renders the last text image, while a self-reposting Runnable
 * blinks a cursor. Most state is static, here and in PhotoStudio, so initStaticValues runs first
 * in onCreate.
 */
package com.belrevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.adapters.FontAdapter;
import com.belrevan.adapters.TextColorAdapter;
import com.belrevan.customComponents.CategoryDialog;
import com.belrevan.customComponents.CollageBackgroundDialog;
import com.belrevan.customComponents.CustomBGImageDialog;
import com.belrevan.customComponents.CustomDialog;
import com.belrevan.customComponents.ScratchView;
import com.belrevan.customComponents.WorkAreaView;
import com.belrevan.customComponents.WorkAreaView.Img;
import com.belrevan.galleries.NewMainActivity;
import com.belrevan.gpuimage.GPUImage;
import com.belrevan.gpuimage.GPUImageFilter;
import com.belrevan.gpuimage.GPUImageGrayscaleFilter;
import com.belrevan.gpuimage.GPUImageView;
import com.belrevan.helpers.ExifUtil;
import com.belrevan.helpers.FontItem;
import com.belrevan.helpers.Frame;
import com.belrevan.helpers.GPUImageGLSurfaceView;
import com.belrevan.helpers.ImageHelper;
import com.belrevan.helpers.MultiTouchController;
import com.belrevan.helpers.PreferencesManager;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.blender.BlenderArea;
import com.belrevan.helpers.collage.CollageArea;
import com.belrevan.helpers.eraser.EraserArea;
import com.belrevan.helpers.eraser.EraserController;
import com.belrevan.helpers.eraser.EraserView;
import com.belrevan.helpers.mirror.MirrorsController;
import com.belrevan.helpers.pip.PipAreaView;
import com.belrevan.helpers.textHelpers.TextOptions;
import com.belrevan.models.Constants;
import com.belrevan.models.Font;
import com.library.ads.AdsHelper;
import com.zallalin.application.basemodule.ads.IAdsListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Implements WorkAreaView's selection callback and GPUImageView's save callback; both bodies below
 * are empty, and the screen is driven by its own click listeners and dialogs.
 */
@SuppressWarnings("ALL")
public class EditorActivity extends Activity implements WorkAreaView.OnSelectInterface, GPUImageView.OnPictureSavedListener {
    /**
     * Holds the option button whose click last reached the action branch of
     * mainButtonClickListener. Trash uses it to swap its own icon, and dialog dismiss callbacks
     * read its tag again to see whether the draw colour dialog was the one open.
     */
    public static ImageView currentImage;
    /**
     * Set by the layout listener when the keyboard grows and cleared in closeEditText.
     * closeEditText, onTextSelected and onBackPressed each check it first, so it marks whether the
     * text editing panels are open.
     */
    public static boolean isTextOptionsUp;
    //set displayLayout to Layout id which you use as your editor xml(remember to use all ids in it)
    public int displayLayout = R.layout.activity_editor;
    /**
     * Holds the tag of the selected main button, or -1 before any is chosen. The touch listeners
     * set up in firstInitWindow read it on every event to decide whether a mode view gets the
     * gesture.
     */
    public static int currentMainType;
    /**
     * Static so that the layout listener created in initView can read its height.
     */
    public static RelativeLayout container;
    /**
     * Its layout params' width and height are the canvas size in pixels, written by
     * setAspectRation. Every show* method and the touch-routing code read these values rather than
     * getWidth.
     */
    public static RelativeLayout centerContainer;
    /**
     * Written only on the splash path of initStaticValues. It is the configured aspect, or the
     * best configured aspect when several exist.
     */
    public static String realAspectForColorSplash;
    /**
     * Static and first assigned in onCreate after initView and initFooters run, so nothing in
     * those two methods may touch it while they run.
     */
    public static WorkAreaView workArea;
    Button buttonBack;
    Button buttonFinish;
    //main type buttons
    ImageView mainOption0;
    ImageView mainOption1;
    ImageView mainOption2;
    ImageView mainOption3;
    ImageView mainOption4;
    ImageView mainOption5;
    ImageView mainOption6;
    /**
     * A spinning image rather than a platform progress bar; startAnimationForProgress rotates it,
     * and loadPickedPhoto hides it and stops the animation.
     */
    public ImageView progressBar;

    /** STRING VARIABLES */
    String currentText = "";

    //top tools
    public ImageView toolOption1;
    public ImageView toolOption2;
    public ImageView toolOption3;
    public ImageView toolOption4;
    public ImageView toolOption5;
    public ImageView toolOption6;

    //text tools
    ImageView textOption1;
    ImageView textOption2;
    ImageView textOption3;
    ImageView textOption4;
    ImageView textOption5;
    SeekBar opacitySeekBar;
    SeekBar outlineSeekBar;
    //layouts
    LinearLayout mainMenuLayout;
    LinearLayout toolMenuLayout;
    RelativeLayout textManipulateLayout;
    RelativeLayout textLayout;
    ListView fontListView;
    RelativeLayout gridContainer;
    RecyclerView gridTextColor;
    LinearLayout opacitySlider;
    LinearLayout outlineSlider;

    RelativeLayout rootLayout;
    /**
     * The off-screen field the soft keyboard types into; the text watcher attached in initView
     * turns each change into a text image in workArea.
     */
    public EditText hidenEdit;

    /**
     * Created on the main thread in initView, so the cursor Runnable it posts runs on the UI
     * thread alongside the views it changes.
     */
    public Handler customHandler;
    /**
     * The blinking-cursor loop; it keeps reposting itself while isupdateTimerThreadRun is true.
     */
    public Runnable updateTimerThread;
    /**
     * Last half-second bucket (uptime in ms / 500) in which the cursor changed phase.
     */
    int previousTimeInSeconds;
    /**
     * True when the next phase change shows the cursor and false when it removes it.
     */
    boolean blink;
    /**
     * The cursor image, scaled to 30 x 120 px and re-tinted by changeCursorColor whenever the text
     * colour changes.
     */
    Bitmap cursor;

    /**
     * Set by each cursor run to the canvas centre; used as the cursor position while no text image
     * exists yet.
     */
    float cursorX;
    float cursorY;

    TextColorAdapter gridAdapter;
    FontAdapter fontAdapter;
    /**
     * Recycled in stopSelf if set.
     */
    public Bitmap image;
    public Bitmap image2;
    EditorChanges editorChanges;
    public Bitmap backgroundImage;


    /**
     * MediaStore image ids from the intent extra "all_path". It is null when none are passed, and
     * showBlender, showPip, showCollage and loadPickedPhoto all index it directly.
     */
    public int[] allIds;

    /**
     * True while the soft keyboard is meant to be up; closeKeyboard and the first text option
     * check it before showing or hiding the keyboard.
     */
    public static boolean isKeyboardVisible;
    /**
     * Text opacity from 0 to 255, matching opacitySeekBar's maximum; 255 is fully opaque.
     */
    public static int CURRENT_OPACITY = 255;
    public static int CURRENT_OUTLINE_OPACITY = 255;
    /**
     * Passed to makeBitmapByText as its last argument. It is false for the first keystroke after
     * openKeyboardAndAllTextOptions and true once any text has been rendered.
     */
    public static boolean lastValueValid = false;
    /**
     * True while the outline panel is open, so the opacity seek bar and colour grid change the
     * outline instead of the text fill.
     */
    public static boolean outlineSettings = false;
    /**
     * Picture-in-picture target; each PIP tap in clickedOnSomethingElse flips it between PIP_PIP
     * and PIP_BACKGROUND.
     */
    public static int WHAT_IS_SELECTED = PhotoStudio.BLENDER_SELECT_BLENDER;
    int previousMainType;
    /**
     * Lets the "last photo" toast show once per run of refused deletes; a successful photo delete
     * re-arms it.
     */
    boolean toastPhoto = true;
    CustomBGImageDialog mCustomBGImageDialog;
    private ImageView bgImageI;
    CustomDialog dialog;
    CategoryDialog categoryDialog;

    public static boolean isupdateTimerThreadRun;
    public static boolean cursorLookAtLastPlace = false;
    public boolean isBackgroundChanged = false;
    public static boolean isSticker = false;
    boolean textNotAddedYet; // set to true only in onNewText
    /**
     * Static and reset to true by initStaticValues. It makes onWindowFocusChanged set up just
     * once, and while it is true changesInAspectRatio does not rebuild mode views.
     */
    static boolean firstIn = true;
    int fontListColor;
    public static boolean startFromEditText = false;

    int yesNoChooseMeaning; //YES_NO_MEANING 0 == "back to main menu" 1 == "erase drawing"

    //keyboard adjust
    public static int pomerajTastature;
    /**
     * Height difference (root view height minus rootLayout height) measured in the latest layout
     * pass.
     */
    static int trenutnaVisinaTastature;
    /**
     * The difference from the layout pass before; comparing it to the current one tells whether
     * the keyboard opened or closed.
     */
    static int predhodnaVisinaTastature;

    /**
     * Height of the tool row, captured in openKeyboardAndAllTextOptions before the row is hidden;
     * used for PhotoStudio.CURRENT_KEYBOARD_TOP.
     */
    static int toolMenuHeight;

    /**
     * Small decode of the single picked photo, kept just long enough to read its width/height
     * ratio in initStaticValues.
     */
    Bitmap bitmapForSize;
    /**
     * Gate for the layout listener. When the keyboard shrinks, text options close only if this is
     * true, so panels that hide the keyboard on purpose clear it first.
     */
    public static boolean permissionToCloseTextOptions;

    /**
     * Recomputed by setScale as a tenth of the screen width minus 10; on a 1080 px wide screen
     * that is 98.
     */
    public static int MARGIN = 100;

    /**
     * Density-based multiplier from setScale; the Duplicate action offsets copies by 20 × scale
     * pixels.
     */
    public float scale = 0f;

    int numOfChanges = 0;
    static int previousSelectedFont = -1;

    /**
     * Set once stopSelf has released the bitmaps, so a second call does nothing.
     */
    protected boolean memoryClean = false;

    /**
     * Builds the screen. Order matters: statics are reset before the layout inflates, the views
     * are looked up before the footers are filled, and the canvas is sized later, in
     * onWindowFocusChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because it resets static state left by an earlier editor in
        // the same process and sets CURRENT_ASPECT, which initFooters reads to pick the aspect
        // icon.
        initStaticValues();
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(displayLayout);
        darkSoftKey();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Low-profile mode is applied again after the fullscreen flags change.
        darkSoftKey();
        // All three start at the navigation bar height, so the first layout pass compares its
        // height difference with that value rather than with 0.
        this.predhodnaVisinaTastature = trenutnaVisinaTastature = this.pomerajTastature = getNavBarHeight(this);
        initView();
        initFooters();

        // Both start at -1, so the first main button click stores -1 as the previous type and is
        // never taken for a repeat tap of the same button.
        this.currentMainType = -1;
        this.previousMainType = -1;
        changeMainType(-1);
        // Picks the first tool footer. In photo mode the photo, format, sticker, text and draw
        // fallback chain runs; otherwise, with exactly four main entries and no format footer, the
        // sticker footer is shown if stickers are on.
        if (Constants.getInstance(getApplicationContext()).isPhoto()) {
            solveMissingStickersTextOrPhotos();
        } else {
            if (Constants.getInstance(getApplicationContext()).mainCount == 4 && !populateFormat()) {
                if (Constants.getInstance(getApplicationContext()).isStickers()) {
                    populateStickerFooter();
                }
            }
        }

        // Set here and cleared in exitEditor and onDestroy.
        PhotoStudio.isStartedFromEditor = true;

        workArea = (WorkAreaView) findViewById(R.id.workArea);
        if (workArea != null)
            workArea.setBackgroundColor(0);

        setDialogClickListener();
    }

    /**
     * Runs the one-time setup that needs measured sizes, guarded by the static firstIn. Before the
     * first layout, container.getWidth() is 0; by the first focus change the layout has run, so
     * setAspectRation can size the canvas.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstIn) {
            if (getResources().getBoolean(R.bool.banner_editor)) {
                AdsHelper.Companion.getInstance().loadBanner(findViewById(R.id.bannerView), null);
            }

            // Both the null case and the empty case fall back to a square canvas.
            if (PhotoStudio.CURRENT_ASPECT == null) {
                PhotoStudio.CURRENT_ASPECT = "1:1";
            }
            if (PhotoStudio.CURRENT_ASPECT.length() == 0) {
                PhotoStudio.CURRENT_ASPECT = "1:1";
            }
            // Called first, so centerContainer has its final width and height before workArea and
            // firstInitWindow read them. Its call to changesInAspectRatio rebuilds no mode views
            // here because firstIn is still true.
            setAspectRation(PhotoStudio.CURRENT_ASPECT);
            setScale();
            this.allIds = getIntent().getIntArrayExtra("all_path");
            int aspectWidth = 1, aspectHeight = 1;
            if (!PhotoStudio.CURRENT_ASPECT.equals("")) {
                // "3:4" splits into 3 and 4, giving an aspect of 0.75.
                aspectWidth = Integer.parseInt(PhotoStudio.CURRENT_ASPECT.split(":")[0]);
                aspectHeight = Integer.parseInt(PhotoStudio.CURRENT_ASPECT.split(":")[1]);
            } else {
                aspectWidth = centerContainer.getLayoutParams().width;
                aspectHeight = centerContainer.getLayoutParams().width;
            }
            double aspect = (double) aspectWidth / (double) aspectHeight;
            // The grid passed to workArea.init. For example, five photos at 3:4 give [2, 3].
            int[] order = orderImages(allIds == null ? 0 : allIds.length, aspect);
            workArea.setCenterContainerHeight(centerContainer.getLayoutParams().height);
            workArea.setCenterContainerWidth(centerContainer.getLayoutParams().width);

            WorkAreaView.firstInit = true;
            workArea.setListener(this);
            ArrayList<Integer> allIdsInList = new ArrayList<Integer>();
            if (allIds != null) {
                // The spinner turns until loadPickedPhoto or a view's load task hides it.
                progressBar.setVisibility(View.VISIBLE);
                startAnimationForProgress();
                for (int id : allIds) {
                    allIdsInList.add(id);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }


            // In free edit mode the photo count starts at the number of ids, or at 1 when none
            // were passed, and workArea loads the photos in the computed grid.
            if (Constants.getInstance(getApplicationContext()).isFreeEdit()) {
                if (allIds != null)
                    PhotoStudio.NUM_OF_SELECTED_IMAGES = allIds.length;
                else
                    PhotoStudio.NUM_OF_SELECTED_IMAGES = 1;
                if (allIds != null)
                    workArea.init(allIdsInList, order);
            }

            if (allIds != null)
                WorkAreaView.firstInit = false;
            workArea.setEditorActivity(this);
            // Cleared after setup, so later aspect changes rebuild the mode views in
            // changesInAspectRatio.
            firstIn = false;
            centerContainer.requestLayout();

            // Needs the canvas size set above, because every mode view is made at
            // centerContainer's layout size.
            firstInitWindow();
            // Splash and eraser keep their own canvas backgrounds; every other mode paints the
            // current background colour.
            if (!Constants.getInstance(getApplicationContext()).isSplash() && !Constants.getInstance(getApplicationContext()).isBackgroundEraser()) {
                centerContainer.setBackgroundColor(PhotoStudio.CURRENT_BACKGROUND);
            }
        }
    }

    // the special modes' views, made in firstInitWindow
    public BlenderArea blenderArea; // blender: the top layer, cut by the blend mask
    /**
     * Holds the mirror tiles; it sits just under workArea and fills the canvas.
     */
    RelativeLayout mirrorLayout;
    MirrorsController mirrorsController;
    ScratchView scratchView;
    public EraserView eraserView;
    EraserArea eraserArea; // the background eraser's step 2
    View eraserTouch; // the one of them that takes the current gesture

    /**
     * Each Constants mode flag is tested on its own, and every view made here is inserted at
     * workArea's index so it draws beneath workArea. For the mirror, splash and eraser modes,
     * workArea's touch listener forwards gestures to the mode view.
     */
    public void firstInitWindow() {
        if (Constants.getInstance(getApplicationContext()).isBlender()) {
            // The drawable name that showBlender resolves with getIdentifier for the top layer's
            // mask.
            PhotoStudio.CURRENT_BLENDER = "blend_mask_1";
            showBlender();
        }
        if (Constants.getInstance(getApplicationContext()).isPip()) {
            showPip();
            // Starting on PIP_PIP means the first PIP button tap in clickedOnSomethingElse
            // switches the target to the background.
            currentMainType = PhotoStudio.PIP;
            WHAT_IS_SELECTED = PhotoStudio.PIP_PIP;
        }
        if (Constants.getInstance(getApplicationContext()).isMirror()) {
            mirrorLayout = new RelativeLayout(this);
            centerContainer.addView(mirrorLayout, centerContainer.indexOfChild(workArea), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mirrorsController = new MirrorsController(this);
            showMirror();
            // Returning true consumes the event; outside the MIRROR main type, or when the
            // controller declines, workArea handles the touch itself.
            workArea.setOnTouchListener((v, event) -> currentMainType == PhotoStudio.MIRROR && mirrorsController.mOnTouchListener.onTouch(mirrorLayout, event));
        }
        if (Constants.getInstance(getApplicationContext()).isSplash()) {
            scratchView = new ScratchView(this);
            scratchView.startBitmap = loadPickedPhoto(centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
            // GPUImage turns a copy of the colour photo grey; the view keeps both the colour start
            // bitmap and the grey tmpBitmap.
            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(scratchView.startBitmap);
            gpuImage.setFilter(new GPUImageGrayscaleFilter());
            if (scratchView.startBitmap != null) // null if the photo can't be read: the view stays empty
                scratchView.tmpBitmap = gpuImage.getBitmapWithFilterApplied();
            centerContainer.addView(scratchView, centerContainer.indexOfChild(workArea), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // As for the mirror: the scratch view gets events only while SPLASH is the main type.
            workArea.setOnTouchListener((v, event) -> currentMainType == PhotoStudio.SPLASH && scratchView.onTouchEvent(event));
        }
        if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()) {
            showEraser(loadPickedPhoto(centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height));
            // a gesture that starts while DRAW is the main type goes to the eraser (step 1); once its EraserArea is shown (step 2),
            // one that starts while ERASER_SECOND is, or while DRAW is not and on none of the workArea's objects, goes to it
            // (taking the cut-out shows the photo footer); the workArea keeps the others
            workArea.setOnTouchListener((v, event) -> {
                // The target is chosen once, on ACTION_DOWN, and kept in eraserTouch for the rest
                // of the gesture, so moves and the lift reach the same view.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The down point is hit-tested against workArea's objects, so a gesture that
                    // starts on a sticker or text moves it instead of erasing.
                    MultiTouchController.PointInfo down = new MultiTouchController.PointInfo();
                    down.set(event);
                    eraserTouch = currentMainType == PhotoStudio.DRAW && eraserView.getParent() != null ? eraserView
                            : currentMainType == PhotoStudio.ERASER_SECOND || eraserArea != null
                            && currentMainType != PhotoStudio.DRAW && workArea.getDraggableObjectAtPoint(down) == null ? eraserArea : null;
                }
                // A null target returns false, which leaves the event to workArea's own
                // onTouchEvent.
                return eraserTouch != null && eraserTouch.onTouchEvent(event);
            });
        }
        if (Constants.getInstance(getApplicationContext()).isCollage()) {
            showCollage();
        }
    }

    /** Blender: a layer per picked photo under the workArea, at the canvas size; the top one is cut by the blend mask PhotoStudio.CURRENT_BLENDER. */
    public void showBlender() {
        // k = 0 adds the bottom layer and k = 1 the top. Each insert lands just below workArea, so
        // the second layer sits above the first, and the field ends up pointing at the top layer,
        // which receives the mask.
        for (int k = 0; k < 2; k++) {
            blenderArea = new BlenderArea(this);
            blenderArea.setEditorActivity(this);
            blenderArea.setWidth(centerContainer.getLayoutParams().width);
            blenderArea.setHeight(centerContainer.getLayoutParams().height);
            blenderArea.setLayerType(View.LAYER_TYPE_HARDWARE, null); // the mask cuts this layer only, from the first draw
            centerContainer.addView(blenderArea, centerContainer.indexOfChild(workArea));
            // one after the other: the layers share BlenderArea's statics
            blenderArea.new InitTask(new ArrayList<>(Arrays.asList(allIds[Math.min(k, allIds.length - 1)])), new int[]{1, 1}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        // The mask drawable is found by the name in PhotoStudio.CURRENT_BLENDER.
        blenderArea.setMask(ContextCompat.getDrawable(this, getResources().getIdentifier(PhotoStudio.CURRENT_BLENDER, "drawable", getPackageName())));
    }

    /** Picture-in-picture, under the workArea: the picked photo blurred over the whole canvas, then sharp in a centred window. */
    public void showPip() {
        // k = 0 makes the full-canvas background view and k = 1 a centred window at 60% size. On a
        // 1080 x 1350 canvas the window is 648 x 810.
        for (int k = 0; k < 2; k++) {
            float size = k == 0 ? 1f : 0.6f;
            PipAreaView pip = new PipAreaView(this);
            pip.backgroundView = k == 0;
            pip.setEditorActivity(this);
            pip.setCenterContainerWidth(size * centerContainer.getLayoutParams().width);
            pip.setCenterContainerHeight(size * centerContainer.getLayoutParams().height);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pip.centerContainerWidth, (int) pip.centerContainerHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Both views are inserted just below workArea, so the centred window, added second,
            // draws over the background.
            centerContainer.addView(pip, centerContainer.indexOfChild(workArea), params);
            // one after the other: the layers share PipAreaView's statics
            pip.new InitTask(new ArrayList<>(Arrays.asList(allIds[0])), null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /** Background eraser, step 1: an EraserView under the workArea with this canvas-sized photo to erase. */
    public void showEraser(Bitmap photo) {
        // The photo may be null when loadPickedPhoto could not read it.
        int w = centerContainer.getLayoutParams().width, h = centerContainer.getLayoutParams().height;
        eraserView = new EraserView(this);
        eraserView.tmpBitmap = eraserView.startBitmap = photo;
        // A blank bitmap at canvas size, separate from the photo.
        eraserView.colorFlood = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        centerContainer.addView(eraserView, centerContainer.indexOfChild(workArea), new RelativeLayout.LayoutParams(w, h));
    }

    /** Background eraser, step 2: an EraserArea under the workArea, at the canvas size, with EraserController's erasedImage. */
    public void showEraserArea() {
        // Called when step 1 ends, through the ERASER_SECOND button, and again after each aspect
        // change once step 1 is over.
        eraserArea = new EraserArea(this);
        eraserArea.setEditorActivity(this);
        eraserArea.setCenterContainerWidth(centerContainer.getLayoutParams().width);
        eraserArea.setCenterContainerHeight(centerContainer.getLayoutParams().height);
        centerContainer.addView(eraserArea, centerContainer.indexOfChild(workArea), new RelativeLayout.LayoutParams(centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height));
        eraserArea.init(null, null);
    }

    /** Collage: the picked photos in a grid of cells from orderImages for the canvas's ratio, under the workArea, each cover-fitted into its cell. */
    public void showCollage() {
        // Worked example: a 1080 x 1080 canvas with four photos gives a [2, 2] grid and 532 x 532
        // cells; cell 3 gets margins (544, 544), so every cell is inset 4 px on each side of its
        // 540 px slot.
        int w = centerContainer.getLayoutParams().width, h = centerContainer.getLayoutParams().height;
        int[] grid = orderImages(allIds.length, (double) w / h);
        // One shared mask bitmap sizes every cell; the 8 px taken off leaves the 4 px gaps.
        Bitmap mask = Bitmap.createBitmap(w / grid[0] - 8, h / grid[1] - 8, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE); // opaque: the collage templates' masks are missing art
        for (int k = 0; k < allIds.length; k++) {
            CollageArea cell = new CollageArea(this);
            cell.setEditorActivity(this);
            cell.setWidth(mask.getWidth());
            cell.setHeight(mask.getHeight());
            cell.setFinalMask(mask);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mask.getWidth(), mask.getHeight());
            // k % columns gives the column and k / columns the row, so cells fill row by row.
            lp.setMargins(k % grid[0] * w / grid[0] + 4, k / grid[0] * h / grid[1] + 4, 0, 0);
            centerContainer.addView(cell, centerContainer.indexOfChild(workArea), lp);
            // one cell after the other: the cells' InitTasks place their photos through CollageArea's static fields
            cell.new InitTask(new ArrayList<>(Arrays.asList(allIds[k])), new int[]{1, 1}).execute();
        }
    }

    /** The tiles of the mirror layout PhotoStudio.CURRENT_MIRROR, made afresh from the picked photo at the canvas size. */
    public void showMirror() {
        // Called again after each aspect change, so the tiles always match the current canvas
        // size.
        int w = centerContainer.getLayoutParams().width, h = centerContainer.getLayoutParams().height;
        Bitmap photo = loadPickedPhoto(w, h);
        mirrorsController.setViewByMirrorType(mirrorLayout, PhotoStudio.CURRENT_MIRROR, photo, w, h);
        mirrorsController.refreshAll(mirrorLayout);
        // The tiles have been built before the photo is recycled here.
        if (photo != null) // null if the photo can't be read: the tiles stay empty
            photo.recycle();
    }

    /**
     * The first picked photo, upright and scaled to cover a w x h canvas (centred), for the modes that show one
     * photo whole; the loading spinner stops, as a view's InitTask stops it. Null if the photo can't be read.
     */
    public Bitmap loadPickedPhoto(int w, int h) {
        // The spinner is stopped before decoding, so it stops even when the photo fails to load.
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        // Builds a content URI from the first MediaStore id; allIds must not be empty.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, allIds[0]);
        Bitmap photo = null;
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            // The photo is decoded with sampling near w x h to limit memory, then turned upright
            // from its EXIF orientation.
            photo = ExifUtil.rotateBitmap(getApplicationContext(), uri, ImageHelper.decodeSampledBitmapFromResource(is, w, h));
        } catch (Exception e) {
            Log.e("EditorActivity", "photo " + allIds[0] + " not loaded", e);
        }
        return photo == null ? null : cover(photo, w, h);
    }

    /** The photo scaled to cover a w x h canvas, centred; the photo is recycled. */
    public Bitmap cover(Bitmap photo, int w, int h) {
        // The larger of the two ratios fills both sides. A 400 x 300 photo on a 1080 x 1080 canvas
        // gets scale 3.6 and becomes 1440 x 1080, shifted 180 px left so the middle shows.
        float scale = Math.max((float) w / photo.getWidth(), (float) h / photo.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - photo.getWidth() * scale) / 2, (h - photo.getHeight() * scale) / 2);
        Bitmap cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Bitmap filtering smooths the up- or down-scaling.
        new Canvas(cover).drawBitmap(photo, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The input is recycled, so callers must not use the passed bitmap after this call.
        photo.recycle();
        return cover;
    }

    /**
     * Tiles drawable d over the whole canvas background and hides bgImageI, so only one kind of
     * background shows at a time.
     */
    public void setTexture(int d) {
        closeCategoryDialog();
        if (bgImageI != null)
            bgImageI.setVisibility(View.GONE);
        BitmapDrawable bmd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), d));
        bmd.setTileModeX(Shader.TileMode.REPEAT);
        bmd.setTileModeY(Shader.TileMode.REPEAT);

        centerContainer.setBackground(bmd);
        Random random = new Random();
        // The seed runs from 0 to 99, so the ad frequency integer is a percentage. With a value of
        // 25, seeds 0 to 24 show the interstitial.
        int seed = random.nextInt(100);
        if (seed < getResources().getInteger(R.integer.adMob_close_popup_frequency)) {
            // The listener callbacks are empty: nothing waits for the ad, and the background
            // change has already been applied.
            AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                @Override
                public void interstitialClosed(@NonNull String screenName) {
                }

                @Override
                public void interstitialError(@NonNull String screenName) {
                }

                @Override
                public void interstitialLoaded(@NonNull String screenName) {
                }
            });
        }
    }

    /**
     * Plain colour background. Like setTexture, it hides bgImageI and closes the category dialog
     * before the ad roll.
     */
    public void setBGColor(int color) {
        if (bgImageI != null)
            bgImageI.setVisibility(View.GONE);
        closeCategoryDialog();
        centerContainer.setBackgroundColor(color);


        Random random = new Random();
        int seed = random.nextInt(100);
        if (seed < getResources().getInteger(R.integer.adMob_close_popup_frequency)) {
            AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                @Override
                public void interstitialClosed(@NonNull String screenName) {
                }

                @Override
                public void interstitialError(@NonNull String screenName) {
                }

                @Override
                public void interstitialLoaded(@NonNull String screenName) {
                }
            });
        }
    }

    /**
     * Shows a picture background through bgImageI and makes the canvas colour transparent, while
     * setTexture and setBGColor hide bgImageI again, so the picture and the colour or texture take
     * turns.
     */
    public void setBgImage(int resId) {
        if (bgImageI != null) {
            bgImageI.setVisibility(View.VISIBLE);
            bgImageI.setImageResource(resId);
        }

        closeCategoryDialog();
        if (mCustomBGImageDialog != null && mCustomBGImageDialog.isShowing())
            mCustomBGImageDialog.dismiss();
        // Clearing the flag lets openDialog open a dialog again.
        PhotoStudio.isDialogUp = false;
        centerContainer.setBackgroundColor(Color.TRANSPARENT);


        Random random = new Random();
        int seed = random.nextInt(100);
        if (seed < getResources().getInteger(R.integer.adMob_close_popup_frequency)) {
            AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                @Override
                public void interstitialClosed(@NonNull String screenName) {
                }

                @Override
                public void interstitialError(@NonNull String screenName) {
                }

                @Override
                public void interstitialLoaded(@NonNull String screenName) {
                }
            });
        }
    }

    /**
     * Returns {columns, rows} for num photos on a canvas whose width divided by height is aspect;
     * showCollage reads index 0 as columns and index 1 as rows.
     */
    public int[] orderImages(int num, double aspect) {
        int[] rezultat = new int[2];

        // A square canvas with two photos splits side by side as [2, 1]. With more photos it uses
        // the smallest square grid: five photos give sqrt 2.24, so 2 + 1 = 3 and [3, 3], while
        // four give [2, 2].
        if (aspect == 1.0 && num == 2) {
            rezultat[0] = 2;
            rezultat[1] = 1;
        } else if (aspect == 1.0 && num > 1) {
            // smallest square grid that holds num images
            rezultat[0] = rezultat[1] = (int) Math.sqrt(num) +
                    ((Math.sqrt(num) - (int) Math.sqrt(num)) == 0 ? 0 : 1);
        } else if (num == 1) {
            // One photo on a non-square canvas gets a single cell.
            rezultat[0] = 1;
            rezultat[1] = 1;
        } else {
            // Rows are num / (1 + aspect), rounded. For five photos at 0.75: 5 / 1.75 = 2.86, plus
            // 0.5 gives 3 rows, then 5 / 3 + 0.5 = 2.17 gives 2 columns, so [2, 3].
            int m0 = (int) ((float) num / (1 + aspect) + 0.5);
            // m1 keeps the division away from zero. num = 0 gives m0 = 0 and a result of [0, 0],
            // which passes the check below unchanged.
            int m1 = m0 <= 0 ? 1 : m0;
            rezultat[1] = m0;
            rezultat[0] = (int) ((float) num / m1 + 0.5);
        }
        // in case the rounding caused img list length greater than num of img.
        if (rezultat[0] * rezultat[1] < num) {
            if (aspect < 1.0) {
                rezultat[0] += 1;
            } else {
                rezultat[1] += 1;
            }
        }
        return rezultat;
    }

    // SECTION NAME INIT VIEW
    // ALL views are initialised here
    public void initView() {
        bgImageI = (ImageView) findViewById(R.id.bgImageI);
        //backgrounds
        findViewById(R.id.rootLayout).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
        findViewById(R.id.textLayout).setBackgroundResource(getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));

        ((ImageView) findViewById(R.id.iconOpacityView)).setImageResource(getResources().getIdentifier("icon_opacity", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.iconOutlineView)).setImageResource(getResources().getIdentifier("icon_outline", "drawable", getPackageName()));

        progressBar = (ImageView) findViewById(R.id.progressBar);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // Runs after every layout pass and tracks how much the window shrank. Because the text
        // tools switch the window to ADJUST_RESIZE, the shrink is the soft keyboard's height plus
        // the system bars.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Moves the last measurement to the previous slot before measuring again, so the
                // pair always holds two consecutive passes.
                EditorActivity.predhodnaVisinaTastature = EditorActivity.trenutnaVisinaTastature;
                // Top edge used by closeKeyboard to place the text panels: the container's height
                // less the tool row's height.
                PhotoStudio.CURRENT_KEYBOARD_TOP = container.getHeight() - EditorActivity.toolMenuHeight;
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                trenutnaVisinaTastature = heightDiff;

                // KEYBOARD_MAX only grows; closeKeyboard uses it as the height of the panel that
                // takes the keyboard's place, so that panel matches the tallest keyboard seen.
                if (trenutnaVisinaTastature >= PhotoStudio.KEYBOARD_MAX) {
                    PhotoStudio.KEYBOARD_MAX = trenutnaVisinaTastature;
                    refreshColorSplashIfExist(null);
                }

                // A drop in the difference means the keyboard went away. The text options close
                // only when the permission flag allows it, and the footer then falls back to
                // another type when no text image is left.
                if (trenutnaVisinaTastature < predhodnaVisinaTastature) {
                    if (permissionToCloseTextOptions == true && isTextOptionsUp == true) {
                        closeEditText();
                        if (workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT) == null) {
                            checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                        }
                    }
                } else if (trenutnaVisinaTastature > predhodnaVisinaTastature) {
                    // A rise means the keyboard opened, so the text options count as up and may
                    // later close with it.
                    isKeyboardVisible = true;
                    isTextOptionsUp = true;
                    permissionToCloseTextOptions = true;
                }

                // When the difference is back to the value getNavBarHeight gave in onCreate, the
                // keyboard is fully gone, and closing is allowed again.
                if (trenutnaVisinaTastature == pomerajTastature) {
                    permissionToCloseTextOptions = true;
                }
            }
        });

        //layouts
        mainMenuLayout = (LinearLayout) findViewById(R.id.mainManuLayout);
        toolMenuLayout = (LinearLayout) findViewById(R.id.toolMenuLayout);
        textManipulateLayout = (RelativeLayout) findViewById(R.id.textManipulateLayout);
        textLayout = (RelativeLayout) findViewById(R.id.textLayout);
        textLayout.setBackgroundResource(getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));

        container = (RelativeLayout) findViewById(R.id.Container);
        centerContainer = (RelativeLayout) findViewById(R.id.centerContainer);

        buttonBack = (Button) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonClickListener);
        buttonFinish = (Button) findViewById(R.id.buttonFinish);
        buttonFinish.setOnClickListener(buttonClickListener);

        opacitySlider = (LinearLayout) findViewById(R.id.opacitySlider);
        outlineSlider = (LinearLayout) findViewById(R.id.outlineSlider);

        mainOption0 = (ImageView) findViewById(R.id.mainOption0);
        mainOption1 = (ImageView) findViewById(R.id.mainOption1);
        mainOption2 = (ImageView) findViewById(R.id.mainOption2);
        mainOption3 = (ImageView) findViewById(R.id.mainOption3);
        mainOption4 = (ImageView) findViewById(R.id.mainOption4);
        mainOption5 = (ImageView) findViewById(R.id.mainOption5);
        mainOption6 = (ImageView) findViewById(R.id.mainOption6);
        // Slots 0 to 6 of the main row all share mainButtonClickListener, which tells them apart
        // by tag.
        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, true).setOnClickListener(mainButtonClickListener);
        }

        toolOption1 = (ImageView) findViewById(R.id.toolOption1);
        toolOption2 = (ImageView) findViewById(R.id.toolOption2);
        toolOption3 = (ImageView) findViewById(R.id.toolOption3);
        toolOption4 = (ImageView) findViewById(R.id.toolOption4);
        toolOption5 = (ImageView) findViewById(R.id.toolOption5);
        toolOption6 = (ImageView) findViewById(R.id.toolOption6);
        // Tool slots 1 to 6 use the same listener; their tags fall outside -2 to 5, so clicks on
        // them take the action branch.
        for (int i = 1; i <= 6; i++) {
            getImageViewByNumber(i, false).setOnClickListener(mainButtonClickListener);
        }

        textOption1 = (ImageView) findViewById(R.id.textOption1);
        textOption1.setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
        textOption2 = (ImageView) findViewById(R.id.textOption2);
        textOption2.setImageResource(getResources().getIdentifier("icon_font", "drawable", getPackageName()));
        textOption3 = (ImageView) findViewById(R.id.textOption3);
        textOption3.setImageResource(getResources().getIdentifier("icon_text_color", "drawable", getPackageName()));
        textOption4 = (ImageView) findViewById(R.id.textOption4);
        textOption4.setImageResource(getResources().getIdentifier("icon_text_outline", "drawable", getPackageName()));
        // The view with id textOption6 is stored as textOption5; the close case in
        // textOptionClickListener matches that id.
        textOption5 = (ImageView) findViewById(R.id.textOption6);
        textOption5.setImageResource(getResources().getIdentifier("icon_drop_down", "drawable", getPackageName()));

        textOption1.setOnClickListener(textOptionClickListener);
        textOption2.setOnClickListener(textOptionClickListener);
        textOption3.setOnClickListener(textOptionClickListener);
        textOption4.setOnClickListener(textOptionClickListener);
        textOption5.setOnClickListener(textOptionClickListener);

        customHandler = new Handler();
        previousTimeInSeconds = 0;
        {
            blink = true;
            // The cursor drawable is scaled to 30 x 120 px (60 / 2 by 240 / 2) and tinted at once
            // to the current text colour.
            cursor = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cursor", "drawable", getPackageName()));
            if (cursor != null)
                cursor = Bitmap.createScaledBitmap(cursor, 60 / 2, 240 / 2, false);
            changeCursorColor(PhotoStudio.CURRENT_TEXT_COLOR);
            // blinking text cursor, toggled every half second
            updateTimerThread = new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    // Returning without reposting ends the loop even when a post is still queued
                    // after the flag was cleared.
                    if (!isupdateTimerThreadRun)
                        return;
                    // Used as the cursor position while no text has been typed yet.
                    cursorX = centerContainer.getWidth() / 2;
                    cursorY = centerContainer.getHeight() / 2;

                    // Half-second buckets: at uptimes of 1,234 ms and 1,499 ms the bucket is 2,
                    // and it becomes 3 at 1,500 ms, so the cursor changes phase twice a second.
                    int timeInSeconds = (int) (SystemClock.uptimeMillis() / (500));

                    if (previousTimeInSeconds != timeInSeconds) {
                        if (blink) {
                            WorkAreaView.lookAtLastValues = true;

                            // Once text exists, the cursor follows the last text image's centre
                            // and angle at twice its scale; before that it sits upright at the
                            // canvas centre with scale 1.
                            if (cursorLookAtLastPlace && !textNotAddedYet) {
                                Img img = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                                if (img != null) {
                                    WorkAreaView.lastX = img.getCenterX();
                                    WorkAreaView.lastY = img.getCenterY();
                                    WorkAreaView.lastScaleX = img.getScaleX() * 2;
                                    WorkAreaView.lastScaleY = img.getScaleY() * 2;
                                    WorkAreaView.lastAngle = img.getAngle();
                                }
                            } else {
                                WorkAreaView.lastX = cursorX;
                                WorkAreaView.lastY = cursorY;
                                WorkAreaView.lastScaleX = WorkAreaView.lastScaleY = 1;
                                WorkAreaView.lastAngle = 0;
                            }

                            workArea.addImage(cursor, WorkAreaView.TYPE_CURSOR, null);
                            workArea.invalidate();
                        } else {
                            // need to delete the blinking image
                            workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                        }
                        // Alternates between adding the cursor image on one phase and removing it
                        // on the next.
                        blink = blink ? false : true;
                        previousTimeInSeconds = timeInSeconds;
                    }

                    // Reposts with no delay, so the Runnable runs on every pass of the main
                    // looper; the bucket check above keeps the real work to two changes a second.
                    customHandler.postDelayed(this, 0);
                    isupdateTimerThreadRun = true;
                }
            };
        }

        hidenEdit = ((EditText) findViewById(R.id.hidenEdit));
        hidenEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        hidenEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                currentText = hidenEdit.getText().toString();
                // Typing stops the blinking and removes the cursor image; clearing the field
                // starts it again.
                if (currentText.length() > 0) {
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    }
                    // After the first character the text counts as added, so the font, colour and
                    // opacity controls may restyle it.
                    textNotAddedYet = false;
                } else {
                    if (!isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = true;
                        customHandler.post(updateTimerThread);
                    }
                }

                // A new text image takes the global current style.
                if (!startFromEditText) {
                    // lastValueValid is passed before it is set, so the first non-empty keystroke
                    // after openKeyboardAndAllTextOptions renders with false and later ones with
                    // true.
                    workArea.makeBitmapByText(currentText, CURRENT_OPACITY, PhotoStudio.CURRENT_TEXT_COLOR, PhotoStudio.CURRENT_FONT, CURRENT_OUTLINE_OPACITY, PhotoStudio.CURRENT_OUTLINE_COLOR, PhotoStudio.CURRENT_OUTLINE_WIDTH, lastValueValid);
                    if (currentText.equals(""))
                        ;
                    else {
                        lastValueValid = true;
                        cursorLookAtLastPlace = true;
                    }
                    if (currentText.equals("")) {
                        PhotoStudio.CURRENT_TEXT = "Sample text";
                    }
                    fontAdapter.setTextForAdapter();
                } else {
                    // When editing an existing text, its own TextOptions (opacity, colours, font,
                    // outline) are kept and only the string changes.
                    Img textImage = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                    if (textImage != null) {
                        TextOptions textOptions = (TextOptions) textImage.characteristic;
                        WorkAreaView.isFirstText = false;
                        workArea.makeBitmapByText(currentText, textOptions.textOpacity, textOptions.textColor, textOptions.font, textOptions.outlineOpacity, textOptions.outlineColor, textOptions.outlineWidth, lastValueValid);
                        lastValueValid = true;
                        cursorLookAtLastPlace = true;
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                        if (currentText.equals(""))
                            PhotoStudio.CURRENT_TEXT = "Sample text";


                        fontAdapter.setTextForAdapter();
                    } else {

                        // If no text image exists any more, rendering falls back to the global
                        // style, as for new text.
                        workArea.makeBitmapByText(currentText, CURRENT_OPACITY, PhotoStudio.CURRENT_TEXT_COLOR, PhotoStudio.CURRENT_FONT, CURRENT_OUTLINE_OPACITY, PhotoStudio.CURRENT_OUTLINE_COLOR, PhotoStudio.CURRENT_OUTLINE_WIDTH, lastValueValid);
                        if (currentText.equals(""))
                            ;
                        else {
                            lastValueValid = true;
                            cursorLookAtLastPlace = true;
                        }

                        if (currentText.equals("")) {
                            PhotoStudio.CURRENT_TEXT = "Sample text";
                        }
                        fontAdapter.setTextForAdapter();

                        workArea.addImage(cursor, WorkAreaView.TYPE_CURSOR, null);
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    }
                }

            }
        });


        fontListView = (ListView) findViewById(R.id.fontListView);

        {
            // Highlights the tapped row, greys every other visible row, applies the font to the
            // last text image, and saves the choice.
            fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.setSelected(true);
                    TextView textVievInAdapter = (TextView) view.findViewById(R.id.fontTextView);
                    view.setBackgroundColor(fontListColor);

                    //unselect all others
                    int childCount = parent.getChildCount();
                    // Only the rows the list currently shows are children of parent, so this loop
                    // resets just those.
                    for (int i = 0; i < childCount; i++) {
                        if (i != position) {
                            View childview = parent.getChildAt(i);
                            childview.setBackgroundColor(Color.TRANSPARENT);

                            TextView textVievInAdapter2 = (TextView) childview.findViewById(R.id.fontTextView);
                            textVievInAdapter2.setTextColor(ContextCompat.getColor(EditorActivity.this, R.color.fontSelectionNotSelectedColor));

                        }

                    }
                    // done unselecting all others
                    PhotoStudio.CURRENT_FONT_POSITION = position;

                    // The font file name is read from the row's TextView tag.
                    String fontName = String.valueOf(textVievInAdapter.getTag());

                    Img img = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                    // The font is applied to the last text image unless the text has not been
                    // typed yet; either way it becomes the current font for new text.
                    if (img != null && !textNotAddedYet) {

                        TextOptions textOptions = (TextOptions) img.characteristic;
                        WorkAreaView.isFirstText = false;
                        workArea.makeBitmapByText(textOptions.text, CURRENT_OPACITY, textOptions.textColor, fontName, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, textOptions.outlineWidth, true);

                    }
                    PhotoStudio.CURRENT_FONT = fontName;
                    // Saved under "Fontkey", which initStaticValues reads on the next start.
                    PreferencesManager.getInstance(getApplicationContext()).setStringValue("Fontkey", fontName);
                    fontAdapter.notifyDataSetChanged();
                    fontAdapter.notifyDataSetInvalidated();

                }
            });
        }
        {
            // Builds one FontItem per configured font in list order. If this throws, the stack
            // trace is printed and fontListView gets no adapter.
            try {
                FontItem[] fontItem = new FontItem[Constants.getInstance(getApplicationContext()).getFonts().size()];
                int i = 0;
                for (Font font : Constants.getInstance(getApplicationContext()).getFonts()) {
                    fontItem[i] = new FontItem(i, "name", font.getFile(), getApplicationContext());
                    i++;
                }
                fontAdapter = new FontAdapter(this, R.layout.item_font, fontItem);
                ListView listView = new ListView(this);
                listView.setAdapter(fontAdapter);
                fontListView.setAdapter(fontAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        {
            gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
            gridTextColor = (RecyclerView) findViewById(R.id.gridTextColor);

            // A six-column grid of colour swatches; taps reach gridInterface.
            RecyclerView.LayoutManager rlm = new GridLayoutManager(getApplicationContext(), 6);
            gridTextColor.setLayoutManager(rlm);

            gridAdapter = new TextColorAdapter(getApplicationContext(), new com.belrevan.helpers.appHelpers.Resources().getSourcePhotos(PhotoStudio.COLOR, getApplicationContext(), true, -1), gridInterface);
            gridTextColor.setAdapter(gridAdapter);
        }

        // Opacity runs from 0 to 255. Whether it changes the text fill or the outline depends on
        // outlineSettings, the flag textOption3 clears and textOption4 sets.
        opacitySeekBar = (SeekBar) findViewById(R.id.opacitySeekBar);
        opacitySeekBar.setMax(255);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (outlineSettings)
                    CURRENT_OUTLINE_OPACITY = progress;
                else
                    CURRENT_OPACITY = progress;
                Img img = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);

                // The new value is written into the last text image's TextOptions as well as the
                // current global, and the image is rendered again.
                if (img != null && !textNotAddedYet) {
                    TextOptions textOptions = (TextOptions) img.characteristic;
                    String tempString = textOptions.text;
                    if (outlineSettings)
                        textOptions.outlineOpacity = progress;
                    else
                        textOptions.textOpacity = progress;
                    WorkAreaView.isFirstText = false;
                    workArea.makeBitmapByText(tempString, CURRENT_OPACITY, textOptions.textColor, textOptions.font, textOptions.outlineOpacity, textOptions.outlineColor, PhotoStudio.CURRENT_OUTLINE_WIDTH, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Outline width is progress / 50 in integer maths, so 0 to 1000 maps to widths 0 to 20.
        outlineSeekBar = (SeekBar) findViewById(R.id.outlineSeekBar);
        outlineSeekBar.setMax(1000);

        // Starts at 100, which is width 2, the same value onNewText sets.
        outlineSeekBar.setProgress(100);
        outlineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 149 gives width 2 and progress 150 gives 3; the Edit action
                // sets progress back to width × 50.
                PhotoStudio.CURRENT_OUTLINE_WIDTH = (int) (progress / 50);
                Img img = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                if (img != null && !textNotAddedYet) {
                    TextOptions textOptions = (TextOptions) img.characteristic;
                    String tempString = textOptions.text;
                    WorkAreaView.isFirstText = false;
                    workArea.makeBitmapByText(tempString, CURRENT_OPACITY, textOptions.textColor, textOptions.font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, PhotoStudio.CURRENT_OUTLINE_WIDTH, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        (findViewById(R.id.iconOpacityView)).setBackgroundResource(getResources().getIdentifier("icon_opacity", "drawable", getPackageName()));
        (findViewById(R.id.iconOutlineView)).setBackgroundResource(getResources().getIdentifier("icon_text_outline_size", "drawable", getPackageName()));
    }


    /**
     * Always returns false, so checkWhatToSelect goes on to change the footer.
     */
    public boolean checkIfSpecificTypeIsSelect() {
        return false;
    }

    /**
     * Resets every static this screen reads, since statics survive from an earlier editor in the
     * same process. It then picks the canvas aspect and the font, saving both to preferences.
     */
    public void initStaticValues() {
        isBackgroundChanged = false;
        firstIn = true;
        startFromEditText = false;
        isKeyboardVisible = false;
        CURRENT_OPACITY = 255;
        CURRENT_OUTLINE_OPACITY = 255;
        lastValueValid = false;
        outlineSettings = false;
        isTextOptionsUp = false;
        permissionToCloseTextOptions = false;
        try {
            // If the colour resource is missing, the background falls back to transparent.
            PhotoStudio.CURRENT_BACKGROUND = ContextCompat.getColor(this, R.color.defaultBackgroundColor);
        } catch (Exception e) {
            PhotoStudio.CURRENT_BACKGROUND = Color.TRANSPARENT;
        }
        PhotoStudio.CURRENT_TEXT_COLOR = ContextCompat.getColor(this, R.color.defaultFontColor);
        PhotoStudio.CURRENT_OUTLINE_COLOR = ContextCompat.getColor(this, R.color.defaultFontStrokeColor);
        PhotoStudio.DEFAULT_OUTLINE_COLOR = ContextCompat.getColor(this, R.color.defaultFontStrokeColor);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Brush and eraser strokes are a fiftieth of the screen width; 1080 px gives 21.
        PhotoStudio.CURRENT_BRUSH_STROKE = (int) (metrics.widthPixels / 50f);
        PhotoStudio.CURRENT_ERASE_STROKE = (int) (metrics.widthPixels / 50f);

        try {
            fontListColor = ContextCompat.getColor(this, R.color.fontSelectionSelectedBackgroundColor);
            // With one picked photo, and outside mirror mode, the aspect is chosen to match the
            // photo's shape.
            if (PhotoStudio.allImageIds.length == 1 && !Constants.getInstance(getApplicationContext()).isMirror()) {

                String aspect = "1:1";
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PhotoStudio.allImageIds[0]);
                ContentResolver resolver = getApplicationContext().getContentResolver();
                double ratio = 1.0;
                try (InputStream is = resolver.openInputStream(uri)) {
                    // A small decode is enough to read the width/height ratio; it is recycled
                    // right after.
                    bitmapForSize = ImageHelper.decodeSampledBitmapFromResource(is, 100, 100);
                    bitmapForSize = ExifUtil.rotateBitmap(getApplicationContext(), uri, bitmapForSize);

                    if (bitmapForSize != null) {
                        ratio = bitmapForSize.getWidth() / (double) bitmapForSize.getHeight(); //w/h
                    }
                    if (bitmapForSize != null) {
                        bitmapForSize.recycle();
                        bitmapForSize = null;
                    }
                }
                String bestAspect;
                // Splash mode with one or no configured aspects still fits the photo among five
                // fixed ratios, while realAspectForColorSplash keeps the configured one or "1:1".
                if (Constants.getInstance(getApplicationContext()).isSplash()) {
                    ArrayList<String> aspects = new ArrayList<String>();
                    if (Constants.getInstance(getApplicationContext()).getAspects().size() <= 1) {
                        if (Constants.getInstance(getApplicationContext()).getAspects().size() == 0)
                            realAspectForColorSplash = "1:1";
                        else
                            realAspectForColorSplash = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                        aspects.add("1:1");
                        aspects.add("3:4");
                        aspects.add("9:16");
                        aspects.add("4:3");
                        aspects.add("16:9");
                        bestAspect = getBestAspect(ratio, aspects);
                    } else {
                        bestAspect = getBestAspect(ratio, Constants.getInstance(getApplicationContext()).getAspects());
                        realAspectForColorSplash = bestAspect;
                    }

                } else {
                    bestAspect = getBestAspect(ratio, Constants.getInstance(getApplicationContext()).getAspects());
                }


                // An empty best (no aspects configured) takes the first configured aspect. When
                // the list is empty that throws, the stack trace is printed, and the value stays
                // "1:1".
                if (bestAspect.equals("")) {
                    try {
                        aspect = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    aspect = bestAspect;
                }
                // Stored under "AspectKey", the key setAspectRation also writes on every change.
                PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", aspect);
                PhotoStudio.CURRENT_ASPECT = aspect;
            } else {
                // With several photos, or in mirror mode, the saved aspect is reused. Failing
                // that, the first configured aspect is used, and failing that, "1:1".
                if (PreferencesManager.getInstance(getApplicationContext()).isContain("AspectKey")) {
                    PhotoStudio.CURRENT_ASPECT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("AspectKey", "");
                } else {
                    try {
                        PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", Constants.getInstance(getApplicationContext()).getAspects().get(0));
                        PhotoStudio.CURRENT_ASPECT = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                    } catch (Exception e) {
                        PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", "1:1");
                        PhotoStudio.CURRENT_ASPECT = "1:1";
                        e.printStackTrace();
                    }
                }
            }
            if (PreferencesManager.getInstance(getApplicationContext()).isContain("Fontkey")) {
                PhotoStudio.CURRENT_FONT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("Fontkey", "");
                PhotoStudio.DEFAULT_FONT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("Fontkey", "");


            } else {
                // Without a saved font, the last configured font becomes the current and default
                // font and is saved.
                if (Constants.getInstance(getApplicationContext()).getFonts().size() != 0) {
                    PreferencesManager.getInstance(getApplicationContext()).setStringValue("Fontkey", Constants.getInstance(getApplicationContext()).getFonts().get(Constants.getInstance(getApplicationContext()).getFonts().size() - 1).getFile());
                    PhotoStudio.CURRENT_FONT = Constants.getInstance(getApplicationContext()).getFonts().get(Constants.getInstance(getApplicationContext()).getFonts().size() - 1).getFile();
                    PhotoStudio.DEFAULT_FONT = Constants.getInstance(getApplicationContext()).getFonts().get(Constants.getInstance(getApplicationContext()).getFonts().size() - 1).getFile();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns the aspect string closest to ratio. For ratio 0.7 among 1:1, 3:4 and 9:16 the
     * differences are 0.3, 0.05 and 0.14, so "3:4" wins. Ties keep the earlier entry, and an empty
     * list returns "".
     */
    public String getBestAspect(double ratio, ArrayList<String> aspects) {

        double bestAspectValue = 100.0f;
        String bestAspect = "";
        for (String aspect : aspects) {
            // Each entry must look like "w:h"; a string without a colon throws
            // ArrayIndexOutOfBoundsException.
            double aspectAsDouble = Double.parseDouble(aspect.split(":")[0]) / Double.parseDouble(aspect.split(":")[1]);
            double diff = ratio - aspectAsDouble;
            if (Math.abs(diff) < bestAspectValue) {
                bestAspectValue = Math.abs(diff);
                bestAspect = aspect;
            }
        }
        return bestAspect;
    }

    /**
     * Fills the main row from slot 0 upwards: first a mode button, then the aspect and format
     * buttons, then the photo or filter button, then the configured main entries. It counts the
     * filled slots so they share the row's width equally.
     */
    public void initFooters() {
        int i = 0;
        int numOfTotalElements = 0;
        // At most one mode button is placed in slot 0, tagged with the mode's type; the first
        // matching flag in this chain wins.
        if (Constants.getInstance(getApplicationContext()).isPip()) {
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("picture_in_picture", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(PhotoStudio.PIP);

            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
            numOfTotalElements++;

        } else if (Constants.getInstance(getApplicationContext()).isBlender()) {
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_blender", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(PhotoStudio.BLENDER);

            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
            numOfTotalElements++;

        } else if (Constants.getInstance(getApplicationContext()).isMirror()) {
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_mirror", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(PhotoStudio.MIRROR);

            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
            numOfTotalElements++;

        } else if (Constants.getInstance(getApplicationContext()).isSplash()) {
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("color_splash", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(PhotoStudio.SPLASH);

            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
            numOfTotalElements++;

        } else if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()) {
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_eraser_second", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(PhotoStudio.ERASER_SECOND);

            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
            numOfTotalElements++;

        }

        {
            // With more than one format entry, free edit without exactly four main entries, or
            // picture-in-picture, lays the format entries out one per slot. Every other case gets
            // a single FORMAT button that opens them as a tool row.
            if (Constants.formatResIDs.size() > 1) {
                if ((Constants.getInstance(getApplicationContext()).mainCount != 4 && Constants.getInstance(getApplicationContext()).isFreeEdit()) || Constants.getInstance(getApplicationContext()).isPip()) {
                    // Slot 0 stays free for a mode button, so the format entries start at slot 1
                    // or later.
                    if (i == 0) i++;
                    try {
                        if (Constants.getInstance(getApplicationContext()).getAspects().size() > 1) {
                            try {
                                String[] aspectArray = PhotoStudio.CURRENT_ASPECT.split(":");

                                // The icon comes from the current aspect. For "3:4" it is
                                // "icon_aspect_3_4_small", falling back to "icon_aspect_3_4" when
                                // that name is not found (id 0).
                                int aspectResId = getResources().getIdentifier("icon_aspect_" + aspectArray[0] + "_" + aspectArray[1] + "_small", "drawable", getPackageName());
                                if (aspectResId == 0)
                                    aspectResId = getResources().getIdentifier("icon_aspect_" + aspectArray[0] + "_" + aspectArray[1], "drawable", getPackageName());
                                numOfTotalElements++;
                                // The slot number doubles as a 1-based index into formatResIDs, so
                                // slot i takes entry i - 1's tag.
                                getImageViewByNumber(i, true).setTag(Constants.formatResIDs.get(i - 1).second);
                                getImageViewByNumber(i, true).setImageResource(aspectResId);

                                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                                i++;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (Constants.getInstance(getApplicationContext()).getAspects().size() == 1) {
                            // With a single aspect, the ASPECT entry's slot is skipped and no
                            // aspect button is shown.
                            if (Constants.formatResIDs.size() > 0 && Constants.formatResIDs.get(i - 1).second.intValue() == PhotoStudio.ASPECT) {
                                i++;
                            }
                        }

                        // The remaining entries fill slots up to formatCount, each taking
                        // formatResIDs[i - 1]. With formatCount 3 after an aspect button in slot
                        // 1, slots 2 and 3 get entries 1 and 2.
                        for (; i <= Constants.getInstance(getApplicationContext()).formatCount; i++) {
                            numOfTotalElements++;
                            getImageViewByNumber(i, true).setImageResource(Constants.formatResIDs.get(i - 1).first);
                            getImageViewByNumber(i, true).setTag(Constants.formatResIDs.get(i - 1).second);

                            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    numOfTotalElements++;
                    getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_format", "drawable", getPackageName()));
                    getImageViewByNumber(i, true).setTag(PhotoStudio.FORMAT);

                    getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                    i++;
                }
            } else {
                if (i == 0) i++;
                if (Constants.getInstance(getApplicationContext()).getAspects().size() > 1) {
                    try {
                        String[] aspectArray = PhotoStudio.CURRENT_ASPECT.split(":");

                        int aspectResId = getResources().getIdentifier("icon_aspect_" + aspectArray[0] + "_" + aspectArray[1] + "_small", "drawable", getPackageName());
                        if (aspectResId == 0)
                            aspectResId = getResources().getIdentifier("icon_aspect_" + aspectArray[0] + "_" + aspectArray[1], "drawable", getPackageName());
                        numOfTotalElements++;
                        getImageViewByNumber(i, true).setTag(Constants.formatResIDs.get(i - 1).second);
                        getImageViewByNumber(i, true).setImageResource(aspectResId);

                        getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                        i++;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (Constants.getInstance(getApplicationContext()).getAspects().size() == 1) {
                    if (Constants.formatResIDs.size() > 0 && Constants.formatResIDs.get(i - 1).second.intValue() == PhotoStudio.ASPECT) {
                        i++;
                    }
                }


                for (; i <= Constants.getInstance(getApplicationContext()).formatCount; i++) {
                    numOfTotalElements++;
                    getImageViewByNumber(i, true).setImageResource(Constants.formatResIDs.get(i - 1).first);
                    getImageViewByNumber(i, true).setTag(Constants.formatResIDs.get(i - 1).second);

                    getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                }
            }
        }
        int j = 0; //counter for moving through main res ids.
        {

            // Plain photo mode gets a Photo button when several photos, or one non-single photo,
            // are allowed; a single-photo setup gets a Filter button instead. Either way j steps
            // past the first mainResIDs entry.
            if (Constants.getInstance(getApplicationContext()).isPhoto() && !Constants.getInstance(getApplicationContext()).isBlender() && !Constants.getInstance(getApplicationContext()).isPip() && !Constants.getInstance(getApplicationContext()).isMirror() && !Constants.getInstance(getApplicationContext()).isSplash()) {
                if (Constants.getInstance(getApplicationContext()).photoCount > 1 || (Constants.getInstance(getApplicationContext()).photoCount == 1 && !Constants.getInstance(getApplicationContext()).isSinglePhoto())) {
                    numOfTotalElements++;
                    getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_photo", "drawable", getPackageName()));
                    getImageViewByNumber(i, true).setTag(PhotoStudio.PHOTO);

                    getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                    i++;
                    j++;
                } else if (Constants.getInstance(getApplicationContext()).photoCount == 1 && Constants.getInstance(getApplicationContext()).isSinglePhoto()) {
                    numOfTotalElements++;
                    getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                    getImageViewByNumber(i, true).setTag(PhotoStudio.FILTER);

                    getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                    i++;
                    j++;
                } else if (Constants.getInstance(getApplicationContext()).photoCount == 0) {
                    // With photoCount 0, the slot is hidden and skipped, and the element count
                    // drops by one.
                    numOfTotalElements--;
                    getImageViewByNumber(i, true).setVisibility(View.GONE);
                    i++;
                    j++;
                }
            }

            // The special photo modes also skip the first mainResIDs entry without showing it.
            if (Constants.getInstance(getApplicationContext()).isPhoto() && (Constants.getInstance(getApplicationContext()).isBlender() || Constants.getInstance(getApplicationContext()).isPip() || Constants.getInstance(getApplicationContext()).isMirror() || Constants.getInstance(getApplicationContext()).isSplash())) {
                j++;
            }
            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
        }
        {
            // Main entries go into slots i + k from mainResIDs[k + j]. A slot past 6 (a null view)
            // or an index past the list throws, and that entry is silently skipped.
            for (int k = 0; k < Constants.getInstance(getApplicationContext()).mainCount; k++) {
                try {
                    getImageViewByNumber(k + i, true).setImageResource(Constants.mainResIDs.get(k + j).first);
                    getImageViewByNumber(k + i, true).setTag(Constants.mainResIDs.get(k + j).second);
                    getImageViewByNumber(k + i, true).setVisibility(View.VISIBLE);
                    numOfTotalElements++;
                } catch (Exception e) {
                }
            }
            // The weight sum equals the number of filled slots, so the visible buttons share the
            // row's width equally.
            mainMenuLayout.setWeightSum(numOfTotalElements);
        }
    }

    /**
     * Takes the canvas as a bitmap into PhotoStudio.finishBitmap and opens FinishActivity.
     */
    @SuppressWarnings("deprecation")
    private void openFinish() {
        if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()) {
            // In eraser mode, circle drawing is turned off before the snapshot, and with no
            // background chosen, the container background is cleared for two EraserController
            // background settings.
            eraserView.enableDrawCircles = false;
            if (!isBackgroundChanged) {
                if (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3) {
                    centerContainer.setBackgroundResource(0);
                }
            }
        }
        // Null when the canvas has no size; PhotoStudio.finishBitmap then keeps whatever it held.
        Bitmap bitmap = loadBitmapFromView(centerContainer);

        if (bitmap != null) {
            if (PhotoStudio.finishBitmap != null) {
                PhotoStudio.finishBitmap.recycle();
                PhotoStudio.finishBitmap = null;
            }

            // The stored bitmap is a mutable copy, and the previous one is recycled first.
            PhotoStudio.finishBitmap = bitmap.copy(bitmap.getConfig(), true);
            bitmap.recycle();
        }

        Intent i = new Intent(EditorActivity.this, FinishActivity.class);
        EditorActivity.this.startActivity(i);

        // startActivity returns before the new activity is created, so FinishActivity already has
        // the editor when its onCreate runs.
        FinishActivity.setEditor(EditorActivity.this);
    }

    /**
     * Needs a laid-out view: Bitmap.createBitmap throws for a zero width or height.
     */
    public Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Draws the view into a same-size ARGB bitmap; returns null when either dimension is 0.
     */
    public Bitmap loadBitmapFromView(View v) {
        int width = v.getWidth();
        int height = v.getHeight();
        Bitmap b = null;
        if (width > 0 && height > 0) {
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // Re-lays the view at the origin with its current size before drawing.
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }
        return b;
    }

    /**
     * Resets the shared defaults, opens the main activity as a fresh start, clears the work area
     * and finishes this screen, in that order.
     */
    private void exitEditor() {
        PhotoStudio.isStartedFromEditor = false;
        PhotoStudio.resetToDefaults();
        openActivityOnFinish();
        workArea.removeAllImages();
        finish();
    }

    /**
     * One listener serves both yes/no dialogs; yesNoChooseMeaning, set just before each dialog
     * opens, decides what Yes does.
     */
    public void setDialogClickListener() {
        dialogClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                switch (yesNoChooseMeaning) {
                                    case 0: {
                                        //we are returning to main menu, possibly after an ad
                                        if (getResources().getBoolean(R.bool.choose_photo_on_start)) {
                                            Random random = new Random();
                                            int seed = random.nextInt(100);
                                            if (seed < getResources().getInteger(R.integer.adMob_back_button_frequency)) {
                                                // showAd returning false means no ad was shown, so
                                                // the editor exits at once; when an ad was shown,
                                                // exit waits for interstitialClosed.
                                                if (!AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                                                    @Override
                                                    public void interstitialClosed(@NonNull String screenName) {
                                                        exitEditor();
                                                    }

                                                    @Override
                                                    public void interstitialError(@NonNull String screenName) {

                                                    }

                                                    @Override
                                                    public void interstitialLoaded(@NonNull String screenName) {

                                                    }
                                                })) {
                                                    exitEditor();
                                                }
                                            } else {
                                                exitEditor();
                                            }
                                        } else {
                                            exitEditor();
                                        }
                                        break;
                                    }
                                    case 1: {
                                        //we are erasing the drawing
                                        workArea.mCanvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                                        // Both the stroke lists and the undone lists are emptied,
                                        // so after this there is nothing to undo or redo; the undo
                                        // and redo icons turn grey to match.
                                        workArea.paths.clear();
                                        workArea.paints.clear();
                                        workArea.undonePaints.clear();
                                        workArea.undonePaths.clear();
                                        toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
                                        toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
                                        workArea.setDraw();
                                        workArea.invalidate();

                                        // With no strokes left, the Clear button in the last draw
                                        // slot shows its disabled icon.
                                        if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                                            getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                        }
                                        workArea.setDraw();
                                        // Tool slot 1 is the brush and slot 3 the eraser;
                                        // whichever workArea is using gets the selected
                                        // background.
                                        if (!workArea.eraser) {
                                            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                            getImageViewByNumber(1, false)
                                                    .setBackgroundResource(getResources()
                                                            .getIdentifier(
                                                                    "sub_footer_btn_selected", "drawable",
                                                                    getPackageName()));


                                        } else {
                                            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                            getImageViewByNumber(3, false)
                                                    .setBackgroundResource(getResources()
                                                            .getIdentifier(
                                                                    "sub_footer_btn_selected", "drawable",
                                                                    getPackageName()));


                                        }
                                        break;
                                    }
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
    }

    // SECTION VIEW OPERATIONS AND GETTING VIEWS
    // init Views
    DialogInterface.OnClickListener dialogClickListener;
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back asks for confirmation through dialogClickListener with meaning 0.
            if (v.getId() == R.id.buttonBack) {
                //send it back to main
                yesNoChooseMeaning = 0;
                new AlertDialog.Builder(EditorActivity.this).setMessage(getString(R.string.GoBackFromEditorMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes),
                        dialogClickListener).setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
            } else if (v.getId() == R.id.buttonFinish) {
                // Same percentage roll as elsewhere, using the finish frequency; when no ad
                // appears, openFinish runs straight away.
                Random random = new Random();
                int seed = random.nextInt(100);
                if (seed < getResources().getInteger(R.integer.adMob_finish_frequency)) {
                    if (!AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                        @Override
                        public void interstitialClosed(@NonNull String screenName) {
                            openFinish();
                        }

                        @Override
                        public void interstitialError(@NonNull String screenName) {

                        }

                        @Override
                        public void interstitialLoaded(@NonNull String screenName) {

                        }
                    })) {
                        openFinish();//if ad is not shown, we open next act
                    }
                } else {
                    openFinish();
                }
            }
        }
    };
    /**
     * Tags below -2 or above 5 run tool actions on the current selection (dialogs, duplicate,
     * trash, flips, drawing tools). Tags from -2 to 5 make the clicked button the new main type
     * and rebuild the tool row. clickedOnSomethingElse runs last in both cases unless an early
     * return ends the click.
     */
    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saved before anything changes, so a tap on the already selected main button can be
            // told apart as a repeat.
            previousMainType = currentMainType;
            ImageView option = (ImageView) findViewById(v.getId());

            int type = Integer.parseInt(option.getTag().toString());
            // Every click leaves draw mode and clears the brush and eraser highlights; the Brush
            // action and the DRAW main type turn them back on.
            WorkAreaView.DRAW_MODE = false;
            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
            if (type < -2 || type > 5) {
                currentImage = (ImageView) findViewById(v.getId());
                type = Integer.parseInt(currentImage.getTag().toString());

                if (type == PhotoStudio.ASPECT
                        || type == PhotoStudio.BACKGROUND
                        || type == PhotoStudio.FRAME
                        || type == PhotoStudio.STICKERS
                ) {
                    if (type == PhotoStudio.FRAME) {
                        // Frames go through the category dialog; aspect, background and sticker
                        // buttons open their dialogs directly.
                        createCategoryDialog(false, PhotoStudio.FRAME);
                    } else {
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                    }
                } else if (type == PhotoStudio.FILTER) {


                    // Blender and picture-in-picture open the filter dialog with no selection
                    // needed.
                    if (Constants.getInstance(getApplicationContext()).isBlender())
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);

                    else if (Constants.getInstance(getApplicationContext()).isPip()) {
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);

                    } else {
                        // Otherwise a photo must be selected; when nothing is, the last photo is
                        // selected first. Face swap marks a photo whose characteristic is
                        // FACE_SWAP_IMG.
                        if (workArea.isImageSelected()) {
                            if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_PHOTO) {
                                if (Constants.getInstance(getApplicationContext()).isFaceSwap() && workArea.getSelectedImage().characteristic instanceof Integer)
                                    if (((Integer) workArea.getSelectedImage().characteristic) == PhotoStudio.FACE_SWAP_IMG) {
                                        PhotoStudio.IS_IMG_FROM_SWAP = true;
                                    }
                                openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                            }
                        } else {
                            workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
                            if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_PHOTO) {
                                if (Constants.getInstance(getApplicationContext()).isFaceSwap())
                                    if ((Integer) workArea.getSelectedImage().characteristic == PhotoStudio.FACE_SWAP_IMG) {
                                        PhotoStudio.IS_IMG_FROM_SWAP = true;
                                    }
                                openDialog(Integer.parseInt(currentImage.getTag().toString()), false);

                            }
                        }

                    }

                } else {
                    if (type == PhotoStudio.DUPLICATE) {
                        if (workArea.isImageSelected()) {
                            WorkAreaView.lookAtLastValues = true;
                            // The copy's position moves by 20 × scale px on each axis, wrapping at
                            // the work area's edge. With scale 3 and width 1080, 1050 becomes 30.
                            WorkAreaView.lastX = (WorkAreaView.lastX + 20 * scale) % workArea.getWidth();
                            WorkAreaView.lastY = (WorkAreaView.lastY + 20 * scale) % workArea.getHeight();
                            Img imgPrevious = workArea.getSelectedImage();
                            if (imgPrevious.b == null) {
                                return;
                            }

                            if (imgPrevious.resourceType == WorkAreaView.TYPE_TEXT) {
                                // The text limit is the same MAX_PHOTOS value used for photos and
                                // stickers.
                                if (PhotoStudio.NUM_OF_TEXT == PhotoStudio.MAX_PHOTOS) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.TooManyTextMessage), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            // b is copied here and passed to addImage as a second copy, so the
                            // local copy is recycled at the end without touching the added image.
                            Bitmap b = imgPrevious.b.copy(imgPrevious.b.getConfig(), true);
                            int imageGalleryId = imgPrevious.getImageGalleryId();

                            boolean flag = workArea.addImage(b.copy(b.getConfig(), true), imgPrevious.resourceType, imgPrevious.characteristic);
                            // The duplicate keeps the original's nativeBitmap, or a copy of b when
                            // there is none, along with its flips, filter position and gallery id.
                            if (imgPrevious.nativeBitmap != null) {
                                workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = imgPrevious.nativeBitmap.copy(imgPrevious.nativeBitmap.getConfig(), true);
                            } else {
                                workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = imgPrevious.b.copy(imgPrevious.b.getConfig(), true);
                            }
                            workArea.getImage(workArea.getNumOfImages() - 1).flipX = imgPrevious.flipX;
                            workArea.getImage(workArea.getNumOfImages() - 1).flipY = imgPrevious.flipY;
                            workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = imgPrevious.filterPosition;
                            workArea.selectLastImageByType(imgPrevious.resourceType);
                            workArea.getImage((workArea.getNumOfImages() - 1)).imageGalleryId = imageGalleryId;

                            // After a duplicate there is something to delete and filter, so both
                            // icons turn active.
                            if (getImageViewByTypeInTag(PhotoStudio.TRASH, false) != null)
                                getImageViewByTypeInTag(PhotoStudio.TRASH, false).setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
                            if (getImageViewByTypeInTag(PhotoStudio.FILTER, false) != null)
                                getImageViewByTypeInTag(PhotoStudio.FILTER, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                            if (workArea.getImage(workArea.getNumOfImages() - 1).resourceType == WorkAreaView.TYPE_TEXT) {
                                if (flag) {
                                    PhotoStudio.NUM_OF_TEXT++;
                                }
                            }
                            if (b != null) {
                                b.recycle();
                            }
                        }
                    } else if (type == PhotoStudio.TRASH) {
                        // Trash acts on the type of the topmost image and removes the selected
                        // image.
                        if (workArea.getLastImage() != null) {
                            int resourceType = workArea.getLastImage().resourceType;
                            if (resourceType == WorkAreaView.TYPE_PHOTO) {
                                // The photo count is taken from workArea itself. A count of 0
                                // refuses the delete and shows the toast only on the first refusal
                                // in a row.
                                PhotoStudio.NUM_OF_SELECTED_IMAGES = workArea.countImagesByType(WorkAreaView.TYPE_PHOTO);
                                if (PhotoStudio.NUM_OF_SELECTED_IMAGES <= 0) {
                                    if (toastPhoto == true) {
                                        toastPhoto = false;
                                        Toast.makeText(getApplicationContext(), getString(R.string.delete_last_photo), Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }
                                // With one photo counted, the trash and filter icons are shown
                                // disabled before the delete.
                                if (PhotoStudio.NUM_OF_SELECTED_IMAGES == 1) {
                                    currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                    if (getImageViewByTypeInTag(PhotoStudio.FILTER, false) != null)
                                        getImageViewByTypeInTag(PhotoStudio.FILTER, false).setImageResource(getResources().getIdentifier("icon_filter_disabled", "drawable", getPackageName()));
                                }
                                toastPhoto = true;
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                            } else if (resourceType == WorkAreaView.TYPE_STICKER) {
                                // Stickers and texts use the PhotoStudio counters; removing the
                                // last one disables trash and lets checkWhatToSelect move to
                                // another footer.
                                if (PhotoStudio.NUM_OF_STICKERS == 0) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.delete_sticker), Toast.LENGTH_SHORT).show();
                                } else if (PhotoStudio.NUM_OF_STICKERS == 1) {
                                    workArea.removeSelected();
                                    workArea.selectLastImageByType(resourceType);
                                    currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                    checkWhatToSelect(WorkAreaView.TYPE_STICKER);
                                } else {
                                    workArea.removeSelected();
                                    workArea.selectLastImageByType(resourceType);
                                }
                            } else if (resourceType == WorkAreaView.TYPE_TEXT) {
                                if (PhotoStudio.NUM_OF_TEXT == 0) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.delete_text), Toast.LENGTH_SHORT).show();
                                } else if (PhotoStudio.NUM_OF_TEXT == 1) {
                                    workArea.removeSelected();
                                    workArea.selectLastImageByType(resourceType);
                                    currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                    checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                                } else {
                                    workArea.removeSelected();
                                    workArea.selectLastImageByType(resourceType);
                                }
                            }

                        } else {
                            // An empty work area just greys the trash icon and lets
                            // checkWhatToSelect pick a footer.
                            currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                            checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                        }

                    } else if (type == PhotoStudio.ADD && currentMainType == PhotoStudio.PHOTO) {
                        // Adding photos stops at MAX_PHOTOS and otherwise opens the gallery for a
                        // result.
                        if (PhotoStudio.NUM_OF_SELECTED_IMAGES >= PhotoStudio.MAX_PHOTOS) {
                            Toast.makeText(getApplicationContext(), getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        openActivityToAddNewImage();
                    } else if (type == PhotoStudio.ADD && currentMainType == PhotoStudio.STICKERS) {
                        // A new sticker is picked through the category flow while fewer than
                        // MAX_PHOTOS stickers exist.
                        if (PhotoStudio.NUM_OF_STICKERS < PhotoStudio.MAX_PHOTOS) {
                            createCategoryDialog(false, PhotoStudio.STICKERS);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
                        }
                    } else if (type == PhotoStudio.EDIT && currentMainType == PhotoStudio.STICKERS) {

                        // Replacing a sticker needs a selected sticker; the picked bitmap later
                        // reaches changeLastSticker.
                        if (workArea.isImageSelected() && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_STICKER) {
                            createCategoryDialog(true, PhotoStudio.STICKERS);
                        }
                    } else if (type == PhotoStudio.ADD && currentMainType == PhotoStudio.TEXT) {
                        // At the text limit, Add does nothing and shows no message.
                        if (PhotoStudio.NUM_OF_TEXT < PhotoStudio.MAX_PHOTOS) {
                            openKeyboardAndAllTextOptions();
                        }

                    } else if (type == PhotoStudio.EDIT && currentMainType == PhotoStudio.TEXT) {
                        // Edit reloads the last text's style into the globals and controls, then
                        // shows the keyboard with its string.
                        workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                        if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_TEXT) {
                            if (workArea.getSelectedImage().characteristic == null)
                                return;

                            changeVisibilityToUpperButtons(false); //sets invisible back and finish buttons
                            selectOnlyOneTextOption(textOption1);
                            TextOptions options = (TextOptions) workArea.getSelectedImage().characteristic;
                            onTextSelected();
                            PhotoStudio.CURRENT_TEXT = options.text;
                            PhotoStudio.CURRENT_FONT = options.font;
                            PhotoStudio.CURRENT_TEXT_COLOR = options.textColor;
                            PhotoStudio.CURRENT_OUTLINE_COLOR = options.outlineColor;
                            PhotoStudio.CURRENT_OUTLINE_WIDTH = options.outlineWidth;
                            // The opacity bar shows the outline or the fill opacity, depending on
                            // which panel was last open.
                            if (outlineSettings)
                                opacitySeekBar.setProgress(options.outlineOpacity);
                            else
                                opacitySeekBar.setProgress(options.textOpacity);
                            // Width × 50 turns the outline width back into seek bar progress;
                            // width 3 gives 150.
                            outlineSeekBar.setProgress((int) (options.outlineWidth * 50));
                            String tempString = options.text;
                            WorkAreaView.isFirstText = false;

                            // setText runs the watcher at once, with whatever startFromEditText
                            // held before the assignment below.
                            hidenEdit.setText(tempString);
                            hidenEdit.setSelection(tempString.length());
                            WorkAreaView.lookAtLastValues = true;
                            startFromEditText = true;
                            cursorLookAtLastPlace = true;
                            // Adjust-resize has no effect on a fullscreen window, so fullscreen is
                            // dropped first; the window can then shrink for the keyboard and the
                            // layout listener can measure it.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            textManipulateLayout.setVisibility(View.VISIBLE);
                            mainMenuLayout.setVisibility(View.GONE);
                            toolMenuLayout.setVisibility(View.GONE);
                            hidenEdit.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } else if (type == PhotoStudio.FLIPX || type == PhotoStudio.FLIPY) {
                        // Flipping replaces the selected image with a mirrored copy added on top
                        // and removes the old one; the flip flags toggle so a second flip restores
                        // the image.
                        try {
                            if (workArea.isImageSelected()) {
                                Img imgPrevious = workArea.getSelectedImage();
                                int imageGalleryId = imgPrevious.imageGalleryId;
                                Matrix mat = new Matrix();
                                if (type == PhotoStudio.FLIPX) {
                                    mat.preScale(-1, 1);
                                    if (imgPrevious.flipX) {
                                        imgPrevious.flipX = false;
                                    } else {
                                        imgPrevious.flipX = true;
                                    }
                                } else {
                                    mat.preScale(1, -1);

                                    if (imgPrevious.flipY) {
                                        imgPrevious.flipY = false;
                                    } else {
                                        imgPrevious.flipY = true;
                                    }
                                }
                                int resourceType = imgPrevious.resourceType;
                                // The angle is stored negated in lastAngle for the replacement
                                // image.
                                WorkAreaView.lastAngle = -imgPrevious.angle;
                                WorkAreaView.lookAtLastValues = true;
                                // The unfiltered original is saved the first time, so filters and
                                // flips can start again from it.
                                if (imgPrevious.nativeBitmap == null) {
                                    imgPrevious.nativeBitmap = imgPrevious.b.copy(imgPrevious.b.getConfig(), true);
                                }
                                imgPrevious.b = Bitmap.createBitmap(imgPrevious.b.copy(imgPrevious.b.getConfig(), true), 0, 0, imgPrevious.b.getWidth(), imgPrevious.b.getHeight(), mat, true);

                                // The type's counter is lowered before the copy is added; for text
                                // it is raised again after the old image is removed.
                                if (imgPrevious.resourceType == WorkAreaView.TYPE_PHOTO) {
                                    PhotoStudio.NUM_OF_SELECTED_IMAGES--;
                                } else if (imgPrevious.resourceType == WorkAreaView.TYPE_STICKER) {
                                    PhotoStudio.NUM_OF_STICKERS--;
                                } else if (imgPrevious.resourceType == WorkAreaView.TYPE_TEXT) {
                                    PhotoStudio.NUM_OF_TEXT--;
                                }

                                workArea.addImage(imgPrevious.b.copy(imgPrevious.b.getConfig(), true), imgPrevious.resourceType, imgPrevious.characteristic);
                                workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = imgPrevious.nativeBitmap.copy(imgPrevious.nativeBitmap.getConfig(), true);
                                workArea.getImage(workArea.getNumOfImages() - 1).flipX = imgPrevious.flipX;
                                workArea.getImage(workArea.getNumOfImages() - 1).flipY = imgPrevious.flipY;
                                workArea.getImage(workArea.getNumOfImages() - 1).imageGalleryId = imageGalleryId;
                                workArea.removeImage(imgPrevious);
                                workArea.invalidate();
                                workArea.selectLastImageByType(resourceType);
                                if (imgPrevious.resourceType == WorkAreaView.TYPE_TEXT) {
                                    PhotoStudio.NUM_OF_TEXT++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type == PhotoStudio.BRUSH) {
                        // Brush turns draw mode back on, moves the highlight from the eraser slot
                        // to this button, and opens the brush dialog.
                        WorkAreaView.DRAW_MODE = true;
                        getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                        currentImage.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                    } else if (type == PhotoStudio.DRAW_COLOR) {
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                    } else if (type == PhotoStudio.ERASE) {
                        // Eraser moves the highlight from the brush slot to this button before its
                        // dialog opens.
                        getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                        currentImage.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));

                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                    } else if (type == PhotoStudio.CLEAR) {

                        // With nothing drawn, Clear just re-highlights the active tool; otherwise
                        // it asks first, and dialogClickListener's meaning 1 does the wipe.
                        if (workArea.paths.size() == 0 && workArea.undonePaths.size() == 0) {
                            if (!workArea.eraser) {
                                getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(1, false)
                                        .setBackgroundResource(getResources()
                                                .getIdentifier(
                                                        "sub_footer_btn_selected", "drawable",
                                                        getPackageName()));

                            } else {
                                getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(3, false)
                                        .setBackgroundResource(getResources()
                                                .getIdentifier(
                                                        "sub_footer_btn_selected", "drawable",
                                                        getPackageName()));
                            }
                        } else {
                            yesNoChooseMeaning = 1;
                            new AlertDialog.Builder(EditorActivity.this).setMessage(getString(R.string.EraseDrawingMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes),
                                    dialogClickListener).setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
                        }
                    } else if (type == PhotoStudio.UNDO) {
                        // After undo or redo, the highlight follows whichever of brush or eraser
                        // workArea is using.
                        workArea.onClickUndo();
                        if (!workArea.eraser) {
                            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(1, false)
                                    .setBackgroundResource(getResources()
                                            .getIdentifier(
                                                    "sub_footer_btn_selected", "drawable",
                                                    getPackageName()));

                        } else {
                            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(3, false)
                                    .setBackgroundResource(getResources()
                                            .getIdentifier(
                                                    "sub_footer_btn_selected", "drawable",
                                                    getPackageName()));
                        }
                    } else if (type == PhotoStudio.REDO) {
                        workArea.onClickRedo();
                        if (!workArea.eraser) {
                            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(1, false)
                                    .setBackgroundResource(getResources()
                                            .getIdentifier(
                                                    "sub_footer_btn_selected", "drawable",
                                                    getPackageName()));

                        } else {
                            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(3, false)
                                    .setBackgroundResource(getResources()
                                            .getIdentifier(
                                                    "sub_footer_btn_selected", "drawable",
                                                    getPackageName()));
                        }
                    }
                }
            } else {
                // Switching main type: all main highlights are cleared, every tool slot is hidden,
                // and the button whose tag matches is highlighted.
                refreshAlloptions(type);
                visibilityToGone();

                // Six equal slots in the tool row.
                toolMenuLayout.setWeightSum(6);
                option.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));

                currentMainType = type;
                changeMainType(currentMainType);
                if (type == PhotoStudio.FORMAT) {
                    populateFormat();

                } else if (type == PhotoStudio.PHOTO) {
                    // A second tap on Photo opens the gallery to add more, unless the setup allows
                    // a single photo or the limit is reached.
                    if (previousMainType == currentMainType && Constants.getInstance(getApplicationContext()).isSinglePhoto() == false) {
                        if (PhotoStudio.NUM_OF_SELECTED_IMAGES < PhotoStudio.MAX_PHOTOS)
                            openActivityToAddNewImage();
                    }
                    populatePhotoFooter();
                    workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);

                } else if (type == PhotoStudio.STICKERS) {
                    // Stickers and Text share the stickersResIDs tool set.
                    toolMenuLayout.setVisibility(View.VISIBLE);
                    isSticker = true;

                    {
                        for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                            getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                            getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                            getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                        }
                        // The category dialog opens on the first visit while no stickers exist, or
                        // on a repeat tap, as long as the limit is not reached; at the limit a
                        // toast shows instead.
                        if ((PhotoStudio.NUM_OF_STICKERS != 0 && previousMainType != currentMainType) || PhotoStudio.NUM_OF_STICKERS >= PhotoStudio.MAX_PHOTOS) {
                            if (PhotoStudio.NUM_OF_STICKERS >= PhotoStudio.MAX_PHOTOS) {
                                Toast.makeText(getApplicationContext(), getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            createCategoryDialog(false, PhotoStudio.STICKERS);
                        }
                    }
                    workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
                } else if (type == PhotoStudio.TEXT) {
                    {
                        for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                            getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                            getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                            getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                        }
                        // The keyboard opens at once when there is no text yet or on a repeat tap,
                        // below the limit.
                        if ((PhotoStudio.NUM_OF_TEXT == 0 || previousMainType == currentMainType) && PhotoStudio.NUM_OF_TEXT < PhotoStudio.MAX_PHOTOS) {
                            openKeyboardAndAllTextOptions();
                        }
                    }
                    workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                } else if (type == PhotoStudio.DRAW) {
                    // Draw mode starts with the brush: slot 1 is highlighted, and undo and redo
                    // show as disabled while their lists are empty.
                    toolMenuLayout.setVisibility(View.VISIBLE);
                    WorkAreaView.DRAW_MODE = true;
                    workArea.setDraw();
                    getImageViewByNumber(1, false)
                            .setBackgroundResource(getResources()
                                    .getIdentifier(
                                            "sub_footer_btn_selected", "drawable",
                                            getPackageName()));

                    for (int i = 1; i <= Constants.drawResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Constants.drawResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Constants.drawResIDs.get(i - 1).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }
                    // The last draw slot is greyed when it is the Clear button and nothing has
                    // been drawn.
                    if (((Integer) getImageViewByNumber(Constants.drawResIDs.size(), false).getTag()).intValue() == PhotoStudio.CLEAR) {
                        if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                            getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                        }
                    }
                    toolOption4.setImageResource(workArea.paths.size() == 0 ? getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName())
                            : getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
                    toolOption5.setImageResource(workArea.undonePaths.size() == 0 ? getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName())
                            : getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));

                    // Builds the draw colour icon: a square of the current draw colour is clipped
                    // to the mask's shape (SRC_IN) and the pick-colour frame is drawn behind it
                    // (DST_OVER).
                    Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                    b.eraseColor(PhotoStudio.CURRENT_DRAW_COLOR);

                    Bitmap maskBitmap = BitmapFactory.decodeResource(EditorActivity.this.getResources(), getResources().getIdentifier("icon_pick_color_mask", "drawable", getPackageName()));
                    Bitmap newBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_4444);

                    Canvas tempCanvas = new Canvas(newBitmap);
                    Paint paint = new Paint();

                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(false);

                    Matrix matrix = new Matrix();
                    tempCanvas.drawBitmap(maskBitmap, matrix, paint);

                    matrix = new Matrix();
                    // The 120 x 120 colour square is scaled to the mask's size before it is
                    // clipped.
                    matrix.postScale((float) maskBitmap.getWidth() / (float) b.getWidth(), (float) maskBitmap.getHeight() / (float) b.getHeight());

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    tempCanvas.drawBitmap(b, matrix, paint);

                    matrix = new Matrix();

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                    Bitmap pickColorIcon = BitmapFactory.decodeResource(EditorActivity.this.getResources(), getResources().getIdentifier("icon_pick_color", "drawable", getPackageName()));
                    tempCanvas.drawBitmap(pickColorIcon, matrix, paint);

                    // Slot 2 gets a copy, so every temporary bitmap here can be recycled at once.
                    getImageViewByNumber(2, false)
                            .setImageBitmap(newBitmap.copy(newBitmap.getConfig(), true));

                    b.recycle();
                    maskBitmap.recycle();
                    newBitmap.recycle();
                    pickColorIcon.recycle();
                }

            }

            // Lets the mode-specific handlers react to the same tag after the generic handling.
            clickedOnSomethingElse(v, type);
        }
    };
    View.OnClickListener textOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textOption1:
                    // add and manipulate text
                    {
                        // Opening the text field first time arms closing with the keyboard;
                        // blinking restarts when the field is empty.
                        if (isTextOptionsUp == false) {
                            permissionToCloseTextOptions = true;
                        }

                        if (currentText.equals("")) {
                            //restore blinking
                            isupdateTimerThreadRun = true;
                            customHandler.postDelayed(updateTimerThread, 0);
                        }

                        selectOnlyOneTextOption(textOption1);
                        // Editing targets the existing text once it has been typed; before that,
                        // typing keeps creating the new one.
                        startFromEditText = textNotAddedYet ? false : true;
                        cursorLookAtLastPlace = true;

                        // When the keyboard is hidden behind a panel, the panel closes and the
                        // container fills the screen again before the keyboard is shown.
                        if (isKeyboardVisible == false) {
                            textManipulateLayout.setVisibility(View.VISIBLE);
                            textLayout.setVisibility(View.GONE);
                            mainMenuLayout.setVisibility(View.GONE);
                            toolMenuLayout.setVisibility(View.GONE);
                            hidenEdit.requestFocus();
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            container.setLayoutParams(layoutParams);
                            container.requestLayout();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);
                            isKeyboardVisible = true;
                            PhotoStudio.dontDrawText = false;
                        }
                    }
                    break;
                // Fonts, colour and outline panels hide the keyboard themselves, so
                // permissionToCloseTextOptions is cleared first; the layout listener then sees the
                // keyboard shrink without closing the text options.
                case R.id.textOption2:
                    // change fonts
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    // The cursor image is removed, so it is not left visible under the panel.
                    workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    // From here on the watcher and style controls work on the existing text image.
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    {
                        {
                            // Only the font list shows; the colour grid and both sliders are
                            // hidden.
                            fontListView.setVisibility(View.VISIBLE);
                            gridContainer.setVisibility(View.GONE);
                            outlineSlider.setVisibility(View.GONE);
                            opacitySlider.setVisibility(View.GONE);
                        }
                    }
                    selectOnlyOneTextOption(textOption2);
                    textLayout.requestLayout();
                    break;
                case R.id.textOption3:
                    // change color of text
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    // The colour panel works on the fill, so the grid and opacity bar change the
                    // text colour.
                    outlineSettings = false;
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    {
                        gridContainer.setVisibility(View.VISIBLE);
                        fontListView.setVisibility(View.GONE);
                        outlineSlider.setVisibility(View.GONE);
                        opacitySeekBar.setVisibility(View.VISIBLE);
                        opacitySlider.setVisibility(View.VISIBLE);
                    }
                    opacitySlider.requestLayout();
                    selectOnlyOneTextOption(textOption3);
                    textLayout.requestLayout();
                    com.belrevan.helpers.appHelpers.Resources resources = new com.belrevan.helpers.appHelpers.Resources();
                    {
                        // A fresh adapter rebuilds the swatches each time the panel opens.
                        gridAdapter = new TextColorAdapter(EditorActivity.this, resources.getSourcePhotos(PhotoStudio.COLOR, getApplicationContext(), true, -1), gridInterface);
                        gridTextColor.setAdapter(gridAdapter);
                        // The bottom padding of one main-row height keeps the last swatches
                        // reachable above the row.
                        gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight());
                        try {
                            // The bar shows the last text's fill opacity. Without a text image the
                            // access throws, the trace is printed, and the bar keeps its value.
                            TextOptions options = (TextOptions) workArea.getLastImageByType(WorkAreaView.TYPE_TEXT).characteristic;
                            opacitySeekBar.setProgress(options.textOpacity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.textOption4:
                    // change color of text outline
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    // The outline panel shows the colour grid, opacity bar and width bar together,
                    // all working on the outline.
                    outlineSettings = true;
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    {
                        outlineSlider.setVisibility(View.VISIBLE);
                        gridContainer.setVisibility(View.VISIBLE);
                        opacitySlider.setVisibility(View.VISIBLE);
                        fontListView.setVisibility(View.GONE);
                        outlineSeekBar.setVisibility(View.VISIBLE);
                        opacitySeekBar.setVisibility(View.VISIBLE);
                    }
                    selectOnlyOneTextOption(textOption4);
                    textLayout.requestLayout();
                    com.belrevan.helpers.appHelpers.Resources resources1 = new com.belrevan.helpers.appHelpers.Resources();
                    {
                        gridAdapter = new TextColorAdapter(EditorActivity.this, resources1.getSourcePhotos(PhotoStudio.COLOR, getApplicationContext(), true, -1), gridInterface);
                        gridTextColor.setAdapter(gridAdapter);

                        gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight() * 2); //because 2 rows are visible
                        try {
                            TextOptions options = (TextOptions) workArea.getLastImageByType(WorkAreaView.TYPE_TEXT).characteristic;
                            // The bar shows the last text's outline opacity.
                            opacitySeekBar.setProgress(options.outlineOpacity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.textOption6:
                    // close text editing
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    }
                    changeVisibilityToUpperButtons(true);
                    {
                        // Closing is allowed, the panels close, and when no text image is left the
                        // footer moves to another type.
                        permissionToCloseTextOptions = true;
                        closeEditText();
                        if (workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT) == null) {
                            checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                        }
                    }
                    break;
            }
            // Runs after every text option, so the eraser stroke width follows the current eraser
            // or brush setting.
            refreshColorSplashIfExist(v);
        }
    };
    /**
     * Colour taps from the swatch grid; the return value is false only when recolouring threw.
     */
    TextColorAdapter.CustomDialogInterface gridInterface = new TextColorAdapter.CustomDialogInterface() {
        @Override
        public boolean onTextColorClick(int color) {
            try {
                Img img = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                // Before any text is typed, a tap changes nothing, not even the global colour.
                if (img != null && !textNotAddedYet) {

                    TextOptions textOptions = (TextOptions) img.characteristic;
                    String tempString = textOptions.text;
                    WorkAreaView.isFirstText = false;
                    // The outline panel recolours the outline; otherwise the fill is recoloured,
                    // and so is the cursor.
                    if (outlineSettings) {
                        workArea.makeBitmapByText(tempString, CURRENT_OPACITY, textOptions.textColor, textOptions.font, CURRENT_OUTLINE_OPACITY, color, textOptions.outlineWidth, true);
                        PhotoStudio.CURRENT_OUTLINE_COLOR = color;
                    } else {
                        workArea.makeBitmapByText(tempString, CURRENT_OPACITY, color, textOptions.font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, textOptions.outlineWidth, true);
                        PhotoStudio.CURRENT_TEXT_COLOR = color;

                        changeCursorColor(color);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    };

    /**
     * Tells a registered EditorChanges listener about the new main type; does nothing when none is
     * set.
     */
    public void changeMainType(int type) {
        if (editorChanges != null)
            editorChanges.onCurrentMainTypeChange(type);
    }

    //SECTION FORMAT
    //values managing format
    public boolean populateFormat() {
        // Shows the format entries in the tool row and returns true; with one or no entries, it
        // returns false so callers can fall back to another footer.
        refreshAlloptions(PhotoStudio.FORMAT);
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (Constants.formatResIDs.size() > 1) {

            // Remembered so a later tap on Format counts as a repeat.
            previousMainType = currentMainType;
            for (int i = 1; i <= Constants.getInstance(getApplicationContext()).formatCount; i++) {

                // The ASPECT slot shows the current ratio's icon rather than its fixed resource.
                if (Constants.formatResIDs.get(i - 1).second.intValue() == PhotoStudio.ASPECT) {
                    String[] aspectArray = PhotoStudio.CURRENT_ASPECT.split(":");
                    String aspectIcon = aspectArray[0] + "_" + aspectArray[1];
                    int aspectResId = getResources().getIdentifier("icon_aspect_" + aspectIcon + "_small", "drawable", getPackageName());
                    if (aspectResId == 0)
                        aspectResId = getResources().getIdentifier("icon_aspect_" + aspectIcon, "drawable", getPackageName());
                    getImageViewByNumber(i, false).setImageResource(aspectResId);
                } else
                    getImageViewByNumber(i, false).setImageResource(Constants.formatResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Constants.formatResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                // Alpha is reset in case a slot was dimmed before.
                getImageViewByNumber(i, false).setAlpha(1f);
            }
            return true;
        }
        return false;
    }
    //END FORMAT

    public void populateDraw() {
        // Shows the draw tool row with the brush active; the same steps as the DRAW case in
        // mainButtonClickListener, but the main button is highlighted through
        // selectMainOptionByType.
        toolMenuLayout.setVisibility(View.VISIBLE);
        selectMainOptionByType(PhotoStudio.DRAW);
        WorkAreaView.DRAW_MODE = true;
        workArea.setDraw();
        getImageViewByNumber(1, false)
                .setBackgroundResource(getResources()
                        .getIdentifier(
                                "sub_footer_btn_selected", "drawable",
                                getPackageName()));
        for (int i = 1; i <= Constants.drawResIDs.size(); i++) {
            getImageViewByNumber(i, false).setImageResource(Constants.drawResIDs.get(i - 1).first);
            getImageViewByNumber(i, false).setTag(Constants.drawResIDs.get(i - 1).second);
            getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
        }
        if (((Integer) getImageViewByNumber(Constants.drawResIDs.size(), false).getTag()).intValue() == PhotoStudio.CLEAR) {
            if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
            }
        }
        toolOption4.setImageResource(workArea.paths.size() == 0 ? getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName())
                : getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        toolOption5.setImageResource(workArea.undonePaths.size() == 0 ? getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName())
                : getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));

        // Rebuilds the draw colour swatch icon in slot 2, as in the main click listener.
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(PhotoStudio.CURRENT_DRAW_COLOR);

        Bitmap maskBitmap = BitmapFactory.decodeResource(EditorActivity.this.getResources(), getResources().getIdentifier("icon_pick_color_mask", "drawable", getPackageName()));
        Bitmap newBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_4444);

        Canvas tempCanvas = new Canvas(newBitmap);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(false);

        Matrix matrix = new Matrix();
        tempCanvas.drawBitmap(maskBitmap, matrix, paint);

        matrix = new Matrix();
        matrix.postScale((float) maskBitmap.getWidth() / (float) b.getWidth(), (float) maskBitmap.getHeight() / (float) b.getHeight());

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        tempCanvas.drawBitmap(b, matrix, paint);

        matrix = new Matrix();

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        Bitmap pickColorIcon = BitmapFactory.decodeResource(EditorActivity.this.getResources(), getResources().getIdentifier("icon_pick_color", "drawable", getPackageName()));
        tempCanvas.drawBitmap(pickColorIcon, matrix, paint);

        getImageViewByNumber(2, false)
                .setImageBitmap(newBitmap.copy(newBitmap.getConfig(), true));

        b.recycle();
        maskBitmap.recycle();
        newBitmap.recycle();
        pickColorIcon.recycle();
    }

    /**
     * Called by the text and sticker footers before they fill the row; its body is empty.
     */
    public void clearSpecificLayout() {

    }

    /**
     * Shows the text tools when a main button is tagged TEXT; otherwise it changes only the tool
     * row's visibility.
     */
    public void populateTextFooter() {
        previousMainType = currentMainType;
        toolMenuLayout.setVisibility(View.VISIBLE);
        clearSpecificLayout();
        // The footer changes only when a main button carries this type.
        if (selectMainOptionByType(PhotoStudio.TEXT)) {
            {
                changeMainType(currentMainType = PhotoStudio.TEXT);
                refreshAlloptions(currentMainType);
                toolMenuLayout.setWeightSum(6);
                for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                    getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                    getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Clears every main highlight, hides every tool slot, and highlights the main button whose tag
     * equals type. Tags must be Integers for the cast.
     */
    public void refreshAlloptions(int type) {
        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setVisibility(View.GONE);
            getImageViewByNumber(i, false).setAlpha(1f);
            if (getImageViewByNumber(i, true) != null && getImageViewByNumber(i, true).getTag() != null
                    && type == ((Integer) getImageViewByNumber(i, true).getTag()).intValue()) {
                getImageViewByNumber(i, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
            }
            // The listener is set again on each tool slot, so slots filled later still route
            // clicks to mainButtonClickListener.
            getImageViewByNumber(i, false).setOnClickListener(mainButtonClickListener);
        }
    }

    /**
     * method for changing views by all options are over
     */
    public void visibilityToGone() {
    }

    // SECTION PHOTO FOOTER
    //values managing photo footer
    public boolean populatePhotoFooter() {
        // Fills the tool row with the photo actions and returns true when a main button is tagged
        // PHOTO. Otherwise it hides the tool slots, keeps the row's space with INVISIBLE, and
        // returns false.
        previousMainType = currentMainType;
        closeEditText();
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (selectMainOptionByType(PhotoStudio.PHOTO)) {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }

            changeMainType(currentMainType = PhotoStudio.PHOTO);

            toolMenuLayout.setWeightSum(6);

            int loopNumber = Constants.getInstance(getApplicationContext()).photoCount;
            // With no photo placed yet and a first entry that is not ADD, slot 1 becomes ADD and
            // the configured actions shift one slot right.
            if (PhotoStudio.NUM_OF_SELECTED_IMAGES == 0 && Constants.photoResIDs.size() > 0 && Constants.photoResIDs.get(0).second.intValue() != PhotoStudio.ADD) {
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_add", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(PhotoStudio.ADD);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

                loopNumber++;
                isSticker = false;
                // The shift is capped at slot 6. With photoCount 6, the loop fills slots 2 to 6
                // with entries 0 to 4, and the last entry has no slot.
                for (int i = 2; i <= loopNumber && i <= 6; i++) {
                    getImageViewByNumber(i, false).setImageResource(Constants.photoResIDs.get(i - 2).first);
                    getImageViewByNumber(i, false).setTag(Constants.photoResIDs.get(i - 2).second);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                }
            } else {
                isSticker = false;
                for (int i = 1; i <= loopNumber; i++) {
                    getImageViewByNumber(i, false).setImageResource(Constants.photoResIDs.get(i - 1).first);
                    getImageViewByNumber(i, false).setTag(Constants.photoResIDs.get(i - 1).second);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                }


                // Trash is greyed out while no photo is counted.
                if (PhotoStudio.NUM_OF_SELECTED_IMAGES <= 0) {
                    if (getImageViewByTypeInTag(PhotoStudio.TRASH, false) != null)
                        getImageViewByTypeInTag(PhotoStudio.TRASH, false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                }
            }
            return true;
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            toolMenuLayout.setVisibility(View.INVISIBLE);
        }
        return false;
    }
    //END SECTION PHOTO


    // SECTION STICKER FOOTER
    //values managing sticker footer
    public void populateStickerFooter() {
        // Same pattern as the photo footer for stickers; when no main button is tagged STICKERS,
        // the tool row is hidden but keeps its space.
        previousMainType = currentMainType;
        closeEditText();
        clearSpecificLayout();
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (selectMainOptionByType(PhotoStudio.STICKERS)) {
            changeMainType(currentMainType = PhotoStudio.STICKERS);
            refreshAlloptions(currentMainType);
            toolMenuLayout.setWeightSum(6);
            isSticker = true;
            for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            toolMenuLayout.setVisibility(View.INVISIBLE);
        }
    }
    //END STICKERS

    public void refreshColorSplashIfExist(View v) {
        if (Constants.getInstance(getApplicationContext()).isBackgroundEraser() && eraserView != null) { // the layout listener may call it before firstInitWindow
            // The eraser's stroke width follows whichever tool the eraser view is using: the erase
            // width when erasing, the brush width otherwise.
            PhotoStudio.CURRENT_BGD_ERASE_STROKE = eraserView.eraser ? PhotoStudio.CURRENT_ERASE_STROKE : PhotoStudio.CURRENT_BRUSH_STROKE;
            eraserView.setScratchWidth(PhotoStudio.CURRENT_BGD_ERASE_STROKE);
        }
    }

    protected void refreshPipIfExist(int number) {
    }

    /**
     * Registers the single EditorChanges receiver; a new call replaces the old one.
     */
    public void setListener(EditorChanges listener) {
        this.editorChanges = listener;
    }

    public void notifyWhatIsSelectChange(int selectType) {
        if (editorChanges != null)
            editorChanges.onWhatIsSelectedChanges(selectType);
    }

    ///////////////////////////////////////////////
    // SECTION DIALOG

    private void createCategoryDialog(boolean openEdit, int what) {
        // Resource booleans decide whether stickers and frames go through the category dialog or
        // open their item dialog directly at position 0.
        if (what == PhotoStudio.STICKERS && !getResources().getBoolean(R.bool.dialog_stickers_category)) {
            openDialog(openEdit ? PhotoStudio.EDIT : PhotoStudio.ADD, false, 0);
        } else if (what == PhotoStudio.FRAME && !getResources().getBoolean(R.bool.dialog_frames_category)) {
            openDialog(PhotoStudio.FRAME, false, 0);
        } else {
            // Dismissing the category dialog may show an interstitial, on the same percentage roll
            // as the background setters.
            categoryDialog = new CategoryDialog(this, openEdit, what,
                    new CategoryDialog.CategoryDialoInterface() {
                        @Override
                        public void onDismiss() {
                            Random random = new Random();
                            int seed = random.nextInt(100);
                            if (seed < getResources().getInteger(R.integer.adMob_close_popup_frequency)) {
                                AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                                    @Override
                                    public void interstitialClosed(@NonNull String screenName) {}

                                    @Override
                                    public void interstitialError(@NonNull String screenName) {}

                                    @Override
                                    public void interstitialLoaded(@NonNull String screenName) {}
                                });
                            }
                        }
                    });
            categoryDialog.show();
            // The dialog is made full screen after show(), once it has a window.
            categoryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            categoryDialog.getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Clears isDialogUp even when no category dialog was showing.
     */
    public void closeCategoryDialog() {
        if (categoryDialog != null && categoryDialog.isShowing()) {
            categoryDialog.dismiss();
        }
        PhotoStudio.isDialogUp = false;
    }

    public void onActivityFinish() {
    }

    /**
     * Request code 1 is the one onActivityResult handles; the flag is cleared there.
     */
    public void openActivityToAddNewImage() {
        PhotoStudio.WANT_TO_ADD_NEW_IMAGES = true;
        Intent nextIntent = new Intent(EditorActivity.this, NewMainActivity.class);
        nextIntent.putExtra("startNewActivity", false);
        startActivityForResult(nextIntent, 1);
    }

    /**
     * Opens the main activity with startNewActivity true; exitEditor calls it before finishing
     * this screen.
     */
    public void openActivityOnFinish() {
        Intent nextIntent = new Intent(EditorActivity.this, NewMainActivity.class);
        nextIntent.putExtra("startNewActivity", true);
        startActivity(nextIntent);
    }

    public void changesInAspectRatio() {
        if (Constants.getInstance(getApplicationContext()).isMirror() && mirrorsController != null) { // not before firstInitWindow
            PhotoStudio.PREVIOUS_MIRROR = PhotoStudio.CURRENT_MIRROR;
            showMirror();
        }
        Constants modes = Constants.getInstance(getApplicationContext());
        if (!firstIn && (modes.isBlender() || modes.isPip() || modes.isBackgroundEraser() || modes.isCollage())) { // not before firstInitWindow
            // the mode's views again at the new size, in their place between bgImageI and the workArea
            int w = centerContainer.getLayoutParams().width, h = centerContainer.getLayoutParams().height;
            // In eraser step 1, what has been erased so far is captured at the new size before the
            // old view is removed; cover recycles the old view's mFillCache.
            Bitmap cutOut = modes.isBackgroundEraser() && eraserView.getParent() != null ? cover(eraserView.mFillCache, w, h) : null;
            // Keeps child 0 and workArea with everything above it, removing every view in between.
            // For children [0, a, b, workArea], this removes a and b.
            centerContainer.removeViews(1, centerContainer.indexOfChild(workArea) - 1);
            if (modes.isBlender()) {
                showBlender();
            }
            if (modes.isPip()) {
                showPip();
            }
            if (modes.isCollage()) {
                showCollage();
            }
            if (cutOut != null) {
                showEraser(cutOut); // what was erased stays erased; undo starts afresh
            } else if (modes.isBackgroundEraser()) {
                showEraserArea();
            }
        }
    }

    /**
     * Finds the type of the topmost image, looking past a frame on top, and switches the footer to
     * it when that type differs from currentType. Draw mode always returns to the draw footer.
     */
    public void checkWhatToSelect(int currentType) {
        try {
            if (workArea.images.size() > 0 && workArea.getNumOfImages() > 0) {
                int what = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;
                if (what == WorkAreaView.TYPE_FRAME) {
                    try {
                        // A lone frame has no image beneath it; the lookup at index -1 throws, and
                        // selectSpecificType runs the footer fallback chain instead.
                        what = workArea.images.get(workArea.getNumOfImages() - 2).resourceType;
                    } catch (Exception e) {
                        e.printStackTrace();
                        selectSpecificType();
                        return;
                    }
                }
                if (!checkIfSpecificTypeIsSelect()) {
                    if (currentMainType == PhotoStudio.DRAW) {
                        populateDraw();
                    } else if (what == WorkAreaView.TYPE_TEXT && currentType != WorkAreaView.TYPE_TEXT) {
                        workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                        populateTextFooter();
                    } else if (what == WorkAreaView.TYPE_PHOTO && currentType != WorkAreaView.TYPE_PHOTO) {
                        workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
                        solveMissingStickersTextOrPhotos();

                    } else if (what == WorkAreaView.TYPE_STICKER && currentType != WorkAreaView.TYPE_STICKER) {
                        workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
                        populateStickerFooter();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            selectSpecificType();
        }
    }

    public void clickedOnSomethingElse(View v, int type) {
        // Mode buttons: Blender and Mirror open their layout pickers, and each PIP tap toggles
        // which picture-in-picture layer takes touches.
        if (Constants.getInstance(getApplicationContext()).isBlender() && type == PhotoStudio.BLENDER) {
            openDialog(PhotoStudio.BLENDER_CHOSE, false);
        }
        if (Constants.getInstance(getApplicationContext()).isPip() && type == PhotoStudio.PIP) {
            // touches go to the pip views; each tap switches them between the window's photo and the background's
            currentMainType = PhotoStudio.PIP;
            WHAT_IS_SELECTED = WHAT_IS_SELECTED == PhotoStudio.PIP_PIP ? PhotoStudio.PIP_BACKGROUND : PhotoStudio.PIP_PIP;
        }
        if (Constants.getInstance(getApplicationContext()).isMirror() && type == PhotoStudio.MIRROR) {
            openDialog(PhotoStudio.MIRROR_CHOSE, false);
        }
        if (Constants.getInstance(getApplicationContext()).isSplash()) {
            // The Splash button fills tool slots 1 to 4 with draw, erase, undo and redo, and later
            // taps on those slots go straight to the scratch view.
            if (type == PhotoStudio.SPLASH) {
                currentMainType = PhotoStudio.SPLASH;
                refreshAlloptions(PhotoStudio.SPLASH);
                toolMenuLayout.setVisibility(View.VISIBLE);
                String[] icons = {"icon_draw", "icon_eraser", "icon_undo_button", "icon_redo_button"};
                int[] tags = {PhotoStudio.SPLASH_DRAW, PhotoStudio.SPLASH_ERASE, PhotoStudio.SPLASH_UNDO, PhotoStudio.SPLASH_REDO};
                for (int i = 1; i <= tags.length; i++) {
                    getImageViewByNumber(i, false).setImageResource(getResources().getIdentifier(icons[i - 1], "drawable", getPackageName()));
                    getImageViewByNumber(i, false).setTag(tags[i - 1]);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                }
            } else if (type == PhotoStudio.SPLASH_DRAW) {
                scratchView.setDraw();
            } else if (type == PhotoStudio.SPLASH_ERASE) {
                scratchView.setErase();
            } else if (type == PhotoStudio.SPLASH_UNDO) {
                scratchView.onClickUndo();
            } else if (type == PhotoStudio.SPLASH_REDO) {
                scratchView.onClickRedo();
            }
        }
        // In eraser mode, the generic brush, erase, undo and redo tags also drive the eraser view,
        // after mainButtonClickListener has handled them.
        if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()) {
            if (type == PhotoStudio.BRUSH) {
                eraserView.setDraw();
            } else if (type == PhotoStudio.ERASE) {
                eraserView.setErase();
            } else if (type == PhotoStudio.UNDO) {
                eraserView.onClickUndo();
            } else if (type == PhotoStudio.REDO) {
                eraserView.onClickRedo();
            } else if (type == PhotoStudio.ERASER_SECOND) {
                // The step 2 button takes a copy of the cut-out into EraserController, removes the
                // step 1 view, and shows the EraserArea; once the view is detached, later taps
                // only change the main type.
                currentMainType = PhotoStudio.ERASER_SECOND;
                refreshAlloptions(PhotoStudio.ERASER_SECOND);
                if (eraserView.getParent() != null) {
                    EraserController.getMyInstance().erasedImage = eraserView.mFillCache.copy(Bitmap.Config.ARGB_8888, false);
                    centerContainer.removeView(eraserView);
                    showEraserArea();
                }
            }
        }
    }

    /**
     * Runs the footer fallback chain from solveMissingStickersTextOrPhotos.
     */
    public void selectSpecificType() {
        solveMissingStickersTextOrPhotos();
    }

    /**
     * Opens the keyboard for a new text. The style is reset through onNewText, the window is made
     * resizable, the text panel shows, the field is emptied, and blinking starts.
     */
    public void openKeyboardAndAllTextOptions() {
        //close back and finish buttons
        changeVisibilityToUpperButtons(false);
        isKeyboardVisible = true;
        startFromEditText = false;
        cursorLookAtLastPlace = false;
        lastValueValid = false;
        // Resets the style to the defaults and marks the text as not yet added.
        onNewText();
        selectOnlyOneTextOption(textOption1);
        // Read while the tool row still has its height, before it is hidden below.
        toolMenuHeight = toolMenuLayout.getHeight();
        // Fullscreen is dropped so adjust-resize can shrink the window for the keyboard, which the
        // layout listener then measures.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        textManipulateLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.GONE);
        toolMenuLayout.setVisibility(View.GONE);
        hidenEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);
        PhotoStudio.dontDrawText = true; //because you dont want listener to trigger on each input, since it was set after adding listener.
        hidenEdit.setText("");
        PhotoStudio.dontDrawText = false;
        WorkAreaView.isFirstText = true;
        // The container fills the screen with no margins while the keyboard is up.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        container.setLayoutParams(layoutParams);
        container.requestLayout();
        //restore blinking
        isupdateTimerThreadRun = true;
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Hides the keyboard and puts the text panel where the keyboard was: textManipulateLayout at
     * PhotoStudio.CURRENT_KEYBOARD_TOP, textLayout below it at the tallest keyboard height seen,
     * and the container's bottom margin of that height.
     */
    public void closeKeyboard() {
        if (isKeyboardVisible) {
            //remove blinking
            if (isupdateTimerThreadRun) {
                isupdateTimerThreadRun = false;
                customHandler.removeCallbacks(updateTimerThread);
                workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
            }
            // Worked from the layout listener's last values: the container's height less the tool
            // row's height.
            int adjustmentTop = PhotoStudio.CURRENT_KEYBOARD_TOP;

            RelativeLayout.LayoutParams relL = new RelativeLayout.LayoutParams(textManipulateLayout.getWidth(), PhotoStudio.KEYBOARD_MAX);
            relL.setMargins(0, textManipulateLayout.getHeight() + adjustmentTop, 0, 0);
            textLayout.setLayoutParams(relL);
            relL = new RelativeLayout.LayoutParams(textManipulateLayout.getWidth(), textManipulateLayout.getHeight());
            relL.setMargins(0, adjustmentTop, 0, 0);
            textManipulateLayout.setLayoutParams(relL);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, PhotoStudio.KEYBOARD_MAX);
            container.setLayoutParams(layoutParams);
            container.requestLayout();
            textManipulateLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            // The main and tool rows stay invisible, keeping their space while the panels are
            // open.
            mainMenuLayout.setVisibility(View.INVISIBLE);
            toolMenuLayout.setVisibility(View.INVISIBLE);
            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard through the window token of whatever view has focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            isKeyboardVisible = false;
        }
    }

    /**
     * Leaves text editing: fullscreen comes back, the container sits above the tool row, the rows
     * show, the field is cleared, an empty last text is removed, and blinking stops. It does
     * nothing unless the text options are up.
     */
    public void closeEditText() {
        if (isTextOptionsUp) {

            changeVisibilityToUpperButtons(true);

            isTextOptionsUp = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            isKeyboardVisible = false;
            // The container goes back above the tool row and to the top right of the parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.setLayoutParams(layoutParams);
            container.requestLayout();
            textManipulateLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            mainMenuLayout.setVisibility(View.VISIBLE);
            toolMenuLayout.setVisibility(View.VISIBLE);
            // dontDrawText is set while the field is emptied and cleared again at the end.
            PhotoStudio.dontDrawText = true;
            hidenEdit.setText("");
            Img img = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);   // check if last is empty
            if (img != null) {
                TextOptions options = (TextOptions) img.characteristic;
                // A text left empty is taken off the canvas, and the text count is lowered to
                // match.
                if (options.text.equals("")) {
                    workArea.removeLastImageByType(WorkAreaView.TYPE_TEXT);
                    PhotoStudio.NUM_OF_TEXT--;
                }
            }
            //make sure that blinking cursor is removed
            if (isupdateTimerThreadRun) {
                isupdateTimerThreadRun = false;
                customHandler.removeCallbacks(updateTimerThread);
                workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
            }
            PhotoStudio.dontDrawText = false;
            WorkAreaView.isFirstText = true;
        }
    }


    /**
     * Resets the style for a new text: default outline colour and width, full opacity, and the
     * seek bars moved to match (255 and progress 100, which is width 2).
     */
    public void onNewText() {
        //select all options for adding text.
        textNotAddedYet = true;
        changeVisibilityToUpperButtons(false);
        PhotoStudio.CURRENT_OUTLINE_COLOR = PhotoStudio.DEFAULT_OUTLINE_COLOR;
        PhotoStudio.CURRENT_OUTLINE_WIDTH = PhotoStudio.DEFAULT_OUTLINE_WIDTH;

        CURRENT_OPACITY = 255;
        CURRENT_OUTLINE_OPACITY = 255;
        opacitySeekBar.setProgress(255);
        outlineSeekBar.setProgress(100);
        startFromEditText = false;
        cursorLookAtLastPlace = false;
        WorkAreaView.isFirstText = true;
    }

    /**
     * While the text options are up, loads the last text image's style into the globals, seek
     * bars, grid and font list, and switches editing to that text.
     */
    public void onTextSelected() {
        if (isTextOptionsUp) {
            TextOptions options = (TextOptions) workArea.getLastImageByType(WorkAreaView.TYPE_TEXT).characteristic;
            PhotoStudio.CURRENT_TEXT = options.text;
            PhotoStudio.CURRENT_FONT = options.font;
            PhotoStudio.CURRENT_TEXT_COLOR = options.textColor;
            PhotoStudio.CURRENT_OUTLINE_COLOR = options.outlineColor;
            PhotoStudio.CURRENT_OUTLINE_WIDTH = options.outlineWidth;
            if (outlineSettings)
                opacitySeekBar.setProgress(options.outlineOpacity);
            else
                opacitySeekBar.setProgress(options.textOpacity);
            outlineSeekBar.setProgress((int) (options.outlineWidth * 50));
            gridTextColor.setAdapter(gridAdapter);
            fontAdapter.notifyDataSetInvalidated();
            fontAdapter.notifyDataSetChanged();

            startFromEditText = true;
            cursorLookAtLastPlace = true;
            textNotAddedYet = false;
        }
    }

    public void openDialog(int what, boolean openEdit) {
        openDialog(what, openEdit, -1);
    }

    public void openDialog(int what, boolean openEdit, int position) {
        // isDialogUp keeps a second dialog from opening over the first; closeCategoryDialog and
        // setBgImage clear it.
        if (!PhotoStudio.isDialogUp) {
            PhotoStudio.isDialogUp = true;
            // Backgrounds go through the category dialog; every other type uses CustomDialog at
            // the given position.
            if (what == PhotoStudio.BACKGROUND) {
                createCategoryDialog(false, PhotoStudio.BACKGROUND);
            } else {
                dialog = new CustomDialog(this, this, what, openEdit, new CustomDialog.DialogInterface() {
                    @Override
                    public boolean onDismiss() {
                        // On dismiss, the eraser stroke is refreshed, and after the draw colour
                        // dialog, draw mode and the brush or eraser highlight come back.
                        refreshColorSplashIfExist(null);
                        if (currentImage != null && currentImage.getTag() != null)
                            refreshPipIfExist((Integer) currentImage.getTag());

                        if (Constants.getInstance(getApplicationContext()).isFreeEdit() || Constants.getInstance(getApplicationContext()).isSplash() || Constants.getInstance(getApplicationContext()).isBlender() || Constants.getInstance(getApplicationContext()).isMirror() || Constants.getInstance(getApplicationContext()).isBackgroundEraser() || Constants.getInstance(getApplicationContext()).isCollage()) {
                            if (currentImage != null && currentImage.getTag() != null && ((Integer) currentImage.getTag()).intValue() == PhotoStudio.DRAW_COLOR) {
                                WorkAreaView.DRAW_MODE = true;
                                if (!workArea.eraser) {
                                    getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                    getImageViewByNumber(1, false)
                                            .setBackgroundResource(getResources()
                                                    .getIdentifier(
                                                            "sub_footer_btn_selected", "drawable",
                                                            getPackageName()));
                                } else {
                                    getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                    getImageViewByNumber(3, false)
                                            .setBackgroundResource(getResources()
                                                    .getIdentifier(
                                                            "sub_footer_btn_selected", "drawable",
                                                            getPackageName()));
                                }
                            }
                        }
                        // Returns false whatever it did.
                        return false;
                    }

                    @Override
                    public void showInterstital() {
                        Random random = new Random();
                        int seed = random.nextInt(100);
                        if (seed < getResources().getInteger(R.integer.adMob_close_popup_frequency)) {
                            AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                                @Override
                                public void interstitialClosed(@NonNull String screenName) {}

                                @Override
                                public void interstitialError(@NonNull String screenName) {}

                                @Override
                                public void interstitialLoaded(@NonNull String screenName) {}
                            });
                        }
                    }
                }, position);
                dialog.show();
                // Each dismissal restores the dimmed system bar.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        EditorActivity.this.darkSoftKey();
                    }
                });
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                darkSoftKey();
            }
        }
    }

    /**
     * position -1 is passed through as it is, the same as any other position.
     */
    public void openCustomBGImageDialog(int position) {
        if (position == -1) {
            mCustomBGImageDialog = new CustomBGImageDialog(this, -1);
        } else {
            mCustomBGImageDialog = new CustomBGImageDialog(this, position);
        }
        mCustomBGImageDialog.show();
        mCustomBGImageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCustomBGImageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        darkSoftKey();
    }

    /**
     * Collage background picker; its dismiss callback restores draw mode after the draw colour
     * dialog, as openDialog's does.
     */
    public void openCollageBgdDialog(boolean palleteSelected) {
        CollageBackgroundDialog collageBackgroundDialog = new CollageBackgroundDialog(this, this, PhotoStudio.COLLAGE_BACKGROUND,
                new CollageBackgroundDialog.DialogInterface() {
                    @Override
                    public boolean onDismiss() {
                        refreshColorSplashIfExist(null);
                        if (Constants.getInstance(getApplicationContext()).isCollage()
                                && currentImage != null && currentImage.getTag() != null
                                && ((Integer) currentImage.getTag()).intValue() == PhotoStudio.DRAW_COLOR) {
                            WorkAreaView.DRAW_MODE = true;
                            if (!workArea.eraser) {
                                getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(1, false)
                                        .setBackgroundResource(getResources()
                                                .getIdentifier(
                                                        "sub_footer_btn_selected", "drawable",
                                                        getPackageName()));
                            } else {
                                getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(3, false)
                                        .setBackgroundResource(getResources()
                                                .getIdentifier(
                                                        "sub_footer_btn_selected", "drawable",
                                                        getPackageName()));
                            }
                        }
                        return false;
                    }
                });
        collageBackgroundDialog.setPalleteSelected(palleteSelected);
        collageBackgroundDialog.show();
        collageBackgroundDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EditorActivity.this.darkSoftKey();
            }
        });
        collageBackgroundDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        collageBackgroundDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        darkSoftKey();
    }

    /**
     * Shows or removes the Back and Finish buttons together; the text tools hide them while
     * typing.
     */
    public void changeVisibilityToUpperButtons(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        buttonBack.setVisibility(visibility);
        buttonFinish.setVisibility(visibility);
    }

    /**
     * Handles the gallery result from openActivityToAddNewImage. New photos are added to workArea,
     * or replace the last image in single-photo setups other than face swap, and the photo footer
     * is rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            PhotoStudio.WANT_TO_ADD_NEW_IMAGES = false;
            if (resultCode == RESULT_OK) {
                int[] newIds = data.getIntArrayExtra("all_path");
                ArrayList<Integer> allIdsInList = new ArrayList<Integer>();
                // Single-photo setups other than face swap replace the last image; otherwise the
                // photo count goes up by one.
                if (Constants.getInstance(getApplicationContext()).isSinglePhoto() && !Constants.getInstance(getApplicationContext()).isFaceSwap()) {
                    workArea.removeLastImage();
                } else {
                    PhotoStudio.NUM_OF_SELECTED_IMAGES++;
                }
                startAnimationForProgress();
                for (int id : newIds) {
                    allIdsInList.add(id);
                }
                WorkAreaView.firstInit = false;
                if (WorkAreaView.firstInit) {
                    int aspectWidth = !PhotoStudio.CURRENT_ASPECT.equals("")
                            ? Integer.parseInt(PhotoStudio.CURRENT_ASPECT.split(":")[0])
                            : centerContainer.getLayoutParams().width;
                    int aspectHeight = !PhotoStudio.CURRENT_ASPECT.equals("")
                            ? Integer.parseInt(PhotoStudio.CURRENT_ASPECT.split(":")[1])
                            : centerContainer.getLayoutParams().width;
                    int[] order = orderImages(newIds == null ? 0 : newIds.length, (double) aspectWidth / aspectHeight);
                    workArea.init(allIdsInList, order);
                    WorkAreaView.firstInit = false;
                } else {
                    workArea.init(allIdsInList, null);
                }
                // Loads the bitmaps for the ids just handed to workArea.
                workArea.loadImages(null);
                workArea.invalidate();
                // Tool slots are hidden before the footer chain refills them.
                for (int i = 1; i <= 6; i++) {
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                }
                solveMissingStickersTextOrPhotos();
                workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
            }
        }
    }

    /**
     * Plays the rotate animation, repeated 200 times, on the spinner image.
     */
    public void startAnimationForProgress() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        animation.setRepeatCount(200);
        progressBar.startAnimation(animation);
    }

    /**
     * Sizes centerContainer to the "w:h" ratio inside container, rebuilds the mode views, moves
     * each image to keep its offset from the centre, swaps frames for the new ratio, then saves
     * the ratio. Null or empty input changes nothing.
     */
    public void setAspectRation(String aspect) {
        if (aspect == null)
            return;
        if (aspect.equals(""))
            return;

        String[] asp = aspect.split(":");

        // container must be laid out, since its measured size bounds the canvas.
        int defineWidth = container.getWidth();
        int defineHeight = container.getHeight();
        int dx = Integer.parseInt(asp[0]);
        int dy = Integer.parseInt(asp[1]);

        int currentW;
        int currentH;

        float prethodniX = centerContainer.getWidth();
        float prethodniY = centerContainer.getHeight();


        // Wider than tall: full container width, height scaled down. A 1080 px width at 16:9 gives
        // a height of 607.
        if (dx > dy) {
            centerContainer.getLayoutParams().width = defineWidth;
            centerContainer.getLayoutParams().height = (defineWidth * dy) / dx;
        } else if (dx < dy) {
            // Taller than tall-enough: the height is tried first and shrunk in 5% steps until the
            // width fits. At 9:16 in 1080 x 1500 the width is 843 and fits; at 3:4 in 1080 x 1700
            // the steps stop near 0.8, giving about 1020 x 1360.
            currentH = defineWidth;
            float multiplicand = 1;

            // shrink until the width fits into the container
            while (((currentW = (dx * defineHeight) / dy) * multiplicand) > currentH)
                multiplicand -= 0.05;

            centerContainer.getLayoutParams().height = (int) (defineHeight * multiplicand);
            centerContainer.getLayoutParams().width = (int) (currentW * multiplicand);
        } else {
            // A square canvas takes the full container width.
            centerContainer.getLayoutParams().width = defineWidth;
            centerContainer.getLayoutParams().height = centerContainer.getLayoutParams().width;
        }
        // Mode views are rebuilt before the image positions change; during the first setup firstIn
        // skips the rebuild.
        changesInAspectRatio();
        centerContainer.requestLayout();
        // CURRENT_ASPECT still holds the old ratio here, so images move only on a real change and
        // never on the first call.
        if (workArea.getNumOfImages() > 0 && !aspect.equals(PhotoStudio.CURRENT_ASPECT)) {
            PhotoStudio.changeAspect = true;
            for (int i = 0; i < workArea.getNumOfImages(); i++)
                if (workArea.getImage(i).resourceType == WorkAreaView.TYPE_FRAME) {
                    Frame frame = (Frame) workArea.getImage(i).characteristic;
                    // Frame resources are named prefix + width + "_" + height + "_" + number, so
                    // the same frame is reloaded for the new ratio.
                    String newFrame = frame.getPrefix() + aspect.split(":")[0] + "_" + aspect.split(":")[1] + "_" + frame.getRedniBroj();
                    int resourceId = getResources().getIdentifier(newFrame, "drawable", getPackageName());
                    frame = new Frame(resourceId, newFrame, frame.getPrefix(), aspect, frame.getRedniBroj(), frame.isPatern(), frame.getColor(), frame.getTextureResource());
                    frame.setFrameWidth(centerContainer.getLayoutParams().width);
                    frame.setFrameHeight(centerContainer.getLayoutParams().height);
                    workArea.addFrame(frame);
                    newFrame = frame.getPrefix() + frame.getRedniBroj();
                    PhotoStudio.CURRENT_FRAME_RESOURCE = getResources().getIdentifier("icon_" + newFrame, "drawable", getPackageName());
                } else {
                    Img img = workArea.getImage(i);
                    // Keeps each image's offset from the centre. Going from 1080 x 1080 to 1080 x
                    // 607, an image at the old centre (540, 540) moves to (540, 303).
                    float x = centerContainer.getLayoutParams().width / 2 - (prethodniX / 2.000f - img.getCenterX());
                    float y = centerContainer.getLayoutParams().height / 2 - (prethodniY / 2.000f - img.getCenterY());
                    img.setPos(x, y, img.getScaleX(), img.getScaleY(), img.getAngle());
                    workArea.changeImageAt(i, img);
                }
            PhotoStudio.changeAspect = false;
        }
        workArea.invalidate();

        // The new ratio is stored only after the comparison above.
        PhotoStudio.CURRENT_ASPECT = aspect;
        if (!firstIn)
            centerContainer.requestLayout();
        PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", aspect);
    }

    /**
     * Stops the cursor loop, marks a return from the editor, and dismisses an open CustomDialog
     * without its dismiss listener.
     */
    @Override
    public void onPause() {
        // The callbacks are removed but the run flag is kept, so onResume knows to restart
        // blinking.
        if (isupdateTimerThreadRun) {
            customHandler.removeCallbacks(updateTimerThread);
        }
        PhotoStudio.backFromEditor = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Blinking resumes half a second after the screen returns.
        if (isupdateTimerThreadRun) {
            customHandler.postDelayed(updateTimerThread, 500);
        }
        if (PhotoStudio.backFromFinish) {
            PhotoStudio.backFromFinish = false;
        }
        if (centerContainer != null) {
            centerContainer.requestLayout();
        }
        super.onResume();
    }

    /**
     * Footer fallback chain: the photo footer if a Photo button exists; otherwise, with exactly
     * four main entries and no format footer, stickers, then text, then draw, whichever the
     * configuration has.
     */
    public void solveMissingStickersTextOrPhotos() {
        if (!populatePhotoFooter() && Constants.getInstance(getApplicationContext()).mainCount == 4 && !populateFormat()) {
            if (Constants.getInstance(getApplicationContext()).isStickers()) {
                populateStickerFooter();
            } else if (Constants.getInstance(getApplicationContext()).isText()) {
                populateTextFooter();
            } else if (Constants.getInstance(getApplicationContext()).isDraw()) {
                populateDraw();
            }
        }
    }

    /**
     * Filters the selected photo. It starts from the unfiltered original (saved the first time),
     * repeats the photo's flips so the result keeps its orientation, adds the filtered copy on
     * top, and removes the old photo.
     */
    public void setImageWithFilter(Context context, GPUImageFilter filter, int filterPosition) {
        if (workArea.isImageSelected() && workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_PHOTO) {
            Img img = workArea.getSelectedImage();
            Bitmap bitmap;
            // nativeBitmap is kept unfiltered, so repeated filters do not stack.
            if (img.nativeBitmap == null) {
                bitmap = img.b.copy(img.b.getConfig(), true);
                img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
            } else {
                bitmap = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);
            }
            Matrix mat = new Matrix();
            boolean flipX;
            boolean flipY = false;
            if (img.isFlipX()) {
                mat.preScale(-1, 1);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
                flipX = true;
            } else {
                flipX = false;
            }
            if (img.isFlipY()) {
                Matrix matY = new Matrix();
                matY.preScale(1, -1);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matY, true);
                flipY = true;
            }
            int imageGalleryId = img.imageGalleryId;
            Object characteristic = img.characteristic;
            WorkAreaView.lookAtLastValues = true;
            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
            gpuImage.setImage(bitmap);
            gpuImage.setFilter(filter);
            gpuImage.getBitmapWithFilterApplied();
            // The photo count is lowered before the add and raised after the removal, so it ends
            // where it started.
            PhotoStudio.NUM_OF_SELECTED_IMAGES--;
            workArea.addImage(gpuImage.getBitmapWithFilterApplied(), WorkAreaView.TYPE_PHOTO, imageGalleryId);
            if (img.nativeBitmap != null) {
                workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);
            }
            workArea.getImage(workArea.getNumOfImages() - 1).imageGalleryId = imageGalleryId;
            workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
            workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;
            workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = filterPosition;
            if (Constants.getInstance(getApplicationContext()).isFaceSwap()) {
                workArea.getImage(workArea.getNumOfImages() - 1).characteristic = characteristic;
            }
            // removeSelected is called after the add, while the old photo is still the selected
            // image.
            workArea.removeSelected();
            PhotoStudio.NUM_OF_SELECTED_IMAGES++;
            workArea.invalidate();
            bitmap.recycle();
        }
    }

    /**
     * Places a new sticker without reusing the last position values, selects it, and turns the
     * trash icon active.
     */
    public void addSticker(Bitmap bitmap, String name) {
        closeCategoryDialog();
        WorkAreaView.lookAtLastValues = false;
        workArea.addImage(bitmap, WorkAreaView.TYPE_STICKER, name);
        workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
        if (getImageViewByTypeInTag(PhotoStudio.TRASH, false) != null)
            getImageViewByTypeInTag(PhotoStudio.TRASH, false).setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
    }

    /**
     * Replaces the selected sticker with a new bitmap, applying the old sticker's flips first and
     * keeping the position values. Any failure, such as no selection, is printed and ignored.
     */
    public void changeLastSticker(Bitmap bitmap, String name) {
        try {
            closeCategoryDialog();
            Img img = workArea.getSelectedImage();
            Matrix mat = new Matrix();
            Bitmap flipped;
            if (img.flipX) {
                mat.preScale(-1, 1);
                flipped = Bitmap.createBitmap(bitmap.copy(bitmap.getConfig(), true), 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
            } else {
                flipped = bitmap;
            }
            if (img.flipY) {
                Matrix matY = new Matrix();
                matY.preScale(1, -1);
                flipped = Bitmap.createBitmap(flipped.copy(flipped.getConfig(), true), 0, 0, flipped.getWidth(), flipped.getHeight(), matY, true);
            }
            if (img.resourceType == WorkAreaView.TYPE_STICKER) {
                boolean flipX = img.flipX;
                boolean flipY = img.flipY;
                WorkAreaView.lookAtLastValues = true;
                workArea.removeSelected();
                workArea.addImage(flipped, WorkAreaView.TYPE_STICKER, name);
                workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
                workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;
                workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a view through its drawing cache, then restores the cache settings. Returns null when
     * no cache could be built.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * Maps slots 0 to 6 to the main row when main is true, or to the tool row otherwise. Tool slot
     * 0 returns toolOption1, and numbers outside 0 to 6 give null.
     */
    public ImageView getImageViewByNumber(int number, boolean main) {
        switch (number) {
            case 0:
                if (main)
                    return mainOption0;
                return toolOption1;
            case 1:
                if (main)
                    return mainOption1;
                return toolOption1;
            case 2:
                if (main)
                    return mainOption2;
                return toolOption2;
            case 3:
                if (main)
                    return mainOption3;
                return toolOption3;
            case 4:
                if (main)
                    return mainOption4;
                return toolOption4;
            case 5:
                if (main)
                    return mainOption5;
                return toolOption5;
            case 6:
                if (main)
                    return mainOption6;
                return toolOption6;
            default:
                return null;
        }
    }

    /**
     * Gives the text option with the same id as selected the highlighted background, and clears
     * every other one.
     */
    public void selectOnlyOneTextOption(ImageView selected) {
        if (textOption1.getId() != selected.getId())
            textOption1.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption1.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        if (textOption2.getId() != selected.getId())
            textOption2.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption2.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        if (textOption3.getId() != selected.getId())
            textOption3.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption3.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        if (textOption4.getId() != selected.getId())
            textOption4.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption4.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        if (textOption5.getId() != selected.getId())
            textOption5.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption5.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
    }

    /**
     * Returns the first slot in the row whose Integer tag equals type, or null. A non-Integer tag
     * makes the cast throw.
     */
    public ImageView getImageViewByTypeInTag(int type, boolean main) {
        for (int i = 0; i <= 6; i++) {
            if (getImageViewByNumber(i, main).getTag() != null && ((Integer) getImageViewByNumber(i, main).getTag()).intValue() == type) {
                return getImageViewByNumber(i, main);
            }
        }
        return null;
    }

    /**
     * Highlights every main button tagged type and clears the other tagged buttons; returns
     * whether any matched.
     */
    public boolean selectMainOptionByType(int type) {
        boolean found = false;
        for (int i = 0; i <= 6; i++) {
            if (getImageViewByNumber(i, true).getTag() != null) {
                if (type == ((Integer) getImageViewByNumber(i, true).getTag()).intValue()) {
                    getImageViewByNumber(i, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
                    found = true;
                } else {
                    getImageViewByNumber(i, true).setBackgroundResource(android.R.color.transparent);
                }
            }
        }
        return found;
    }

    /**
     * Tints the cursor: a square of colour drawn with SRC_IN takes the cursor's alpha shape.
     * Tinting uses only that alpha, so repeated calls on the tinted copy still work.
     */
    public void changeCursorColor(int color) {
        if (cursor != null) {
            Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            Bitmap newBitmap = Bitmap.createBitmap(cursor.getWidth(), cursor.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas tempCanvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(false);
            Matrix matrix = new Matrix();
            tempCanvas.drawBitmap(cursor, matrix, paint);
            matrix = new Matrix();
            matrix.postScale((float) cursor.getWidth() / (float) b.getWidth(), (float) cursor.getHeight() / (float) b.getHeight());
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            tempCanvas.drawBitmap(b, matrix, paint);
            cursor = newBitmap.copy(newBitmap.getConfig(), true);
            b.recycle();
            newBitmap.recycle();
        }
    }

    /**
     * Clears the work area, resets PhotoStudio's shared defaults, and recycles the cursor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhotoStudio.isStartedFromEditor = false;
        if (workArea != null)
            workArea.clearWorkArea();
        PhotoStudio.resetToDefaults();
        if (cursor != null) {
            cursor.recycle();
            cursor = null;
        }
    }

    /**
     * Back closes the text tools when they are up. With no dialog flagged it asks before leaving.
     * With PhotoStudio.isDialogUp still set it leaves straight away, after an interstitial on the
     * back-button roll when choose_photo_on_start is set.
     */
    @Override
    public void onBackPressed() {
        if (isTextOptionsUp) {
            permissionToCloseTextOptions = true;
            closeEditText();
            if (workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT) == null) {
                checkWhatToSelect(WorkAreaView.TYPE_TEXT);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            toolMenuLayout.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.setLayoutParams(layoutParams);
            container.requestLayout();
        } else if (!PhotoStudio.isDialogUp) {
            yesNoChooseMeaning = 0;
            new AlertDialog.Builder(this).setMessage(getString(R.string.GoBackFromEditorMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes),
                    dialogClickListener).setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
        } else if (getResources().getBoolean(R.bool.choose_photo_on_start)
                && new Random().nextInt(100) < getResources().getInteger(R.integer.adMob_back_button_frequency)) {
            if (!AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                @Override
                public void interstitialClosed(@NonNull String screenName) {
                    exitEditor();
                }

                @Override
                public void interstitialError(@NonNull String screenName) {
                }

                @Override
                public void interstitialLoaded(@NonNull String screenName) {
                }
            })) {
                exitEditor(); // no ad to show
            }
        } else {
            exitEditor();
        }
    }

    /**
     * Returns the navigation bar size in pixels from the platform's dimen resources, but only on
     * devices with neither a permanent menu key nor a back key. Phones in landscape read
     * navigation_bar_width; in every other case, or when the resource is missing, it returns 0.
     */
    public int getNavBarHeight(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            Resources resources = getResources();
            int orientation = getResources().getConfiguration().orientation;
            int resourceId;
            if (isTablet(context)) {
                resourceId = resources.getIdentifier(orientation != Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height_landscape" : "navigation_bar_height", "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(orientation != Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_width" : "navigation_bar_height", "dimen", "android");
            }
            if (resourceId > 0) {
                return getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Counts large and xlarge screen sizes as tablets.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Dims the system bars; it is applied again after each dialog shows or closes.
     */
    public void darkSoftKey() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Scale from the screen diagonal in inches. 1080 x 1920 at 420 dpi is about 5.25 in and keeps
     * the density (2.625); 1600 x 2560 at 320 dpi is about 9.4 in and gets twice the density.
     */
    public void setScale() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double diagonalInches = Math.sqrt(metrics.widthPixels * metrics.widthPixels
                + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
        scale = metrics.density;
        if (diagonalInches > 9.0) {
            scale = metrics.density * 2f;
        } else if (diagonalInches > 6.0) {
            scale = (float) (metrics.density * 1.5);
        }
        MARGIN = metrics.widthPixels / 10 - 10;
    }

    @Override
    protected void onStop() {
        // Bitmaps are freed only when the activity is finishing, not on an ordinary stop.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    /**
     * Releases the work area, cursor and size bitmaps and stops the mirror or splash helpers;
     * memoryClean makes it run once.
     */
    protected void stopSelf() {
        if (!memoryClean) {
            if (workArea != null)
                workArea.clearWorkArea();
            if (cursor != null) {
                cursor.recycle();
                cursor = null;
            }
            if (image != null) {
                image.recycle();
                image = null;
            }
            if (bitmapForSize != null) {
                bitmapForSize.recycle();
                bitmapForSize = null;
            }
            if (Constants.getInstance(getApplicationContext()).isMirror()) {
                mirrorsController.onStop();
            }
            if (Constants.getInstance(getApplicationContext()).isSplash()) {
                scratchView.onStop();
            }
            memoryClean = true;
        }
    }

    @Override
    public void onPictureSaved(Uri uri) {
    }

    @Override
    public void onSelectImage(int id) {
    }

    /**
     * Receiver registered through setListener; changeMainType and notifyWhatIsSelectChange are the
     * calls shown that reach it.
     */
    public interface EditorChanges {
        void onCurrentMainTypeChange(int type);

        void onImageChange(Bitmap bitmap);

        void onWhatIsSelectedChanges(int selectType);
    }
}
