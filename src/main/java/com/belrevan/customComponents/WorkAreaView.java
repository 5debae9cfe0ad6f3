/*
 * Custom view that keeps the editor's movable pictures in images and draws them in list order,
 * with any frame on top and a freehand drawing layer, an offscreen bitmap, over everything.
 * InitTask loads photos from MediaStore off the UI thread and lays them out in grid cells;
 * stickers, texts and frames come in as bitmaps through addImage, makeBitmapByText and addFrame.
 * Touches go to MultiTouchController, which calls back getDraggableObjectAtPoint, selectObject,
 * getPositionAndScale and setPositionAndScale. In draw mode touches build strokes instead, kept as
 * paths with their paints and a second pair of lists for redo. Much state is static and shared
 * with Img: the last* fields hold both the placement a rejected move returns to and the placement
 * the next load uses when lookAtLastValues is set, and firstInit turns off the bounds checks
 * during the grid layout.
 */
package com.belrevan.customComponents;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belrevan.EditorActivity;
import com.belrevan.helpers.ExifUtil;
import com.belrevan.helpers.FontItem;
import com.belrevan.helpers.Frame;
import com.belrevan.helpers.ImageHelper;
import com.belrevan.helpers.MultiTouchController;
import com.belrevan.helpers.MultiTouchController.MultiTouchObjectCanvas;
import com.belrevan.helpers.MultiTouchController.PointInfo;
import com.belrevan.helpers.MultiTouchController.PositionAndScale;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.textHelpers.TextOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The free-edit canvas: photos (type 1), stickers (0), texts (2), a frame (3) and the blinking text cursor (4), moved
 * with the fingers, and a drawing layer above them with undo and redo.
 */
public class WorkAreaView extends View implements MultiTouchObjectCanvas<WorkAreaView.Img> {

    /**
     * Bit flags tested against UIMode. UIMode is assigned only UI_MODE_ROTATE, so rotation is on
     * and scaling is uniform.
     */
    private static final int UI_MODE_ROTATE = 1;
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    public static final int TYPE_STICKER = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_FRAME = 3;
    public static final int TYPE_CURSOR = 4;
    /**
     * Base text size; makeBitmapByText multiplies it by scale.
     */
    private static final float TEXT_SIZE = 40f;
    /**
     * Pixels a finger must move on one axis or the other before touchMove extends the stroke.
     */
    private static final float TOUCH_TOLERANCE = 8;

    /**
     * setScale replaces this with a tenth of the screen width minus 10, in integer pixels; 1080 px
     * gives 98. A picture must keep that much of itself inside each canvas edge.
     */
    private static float SCREEN_MARGIN = 100f;
    /**
     * Shared by every Img. setPos writes the last accepted placement here and returns to it after
     * a rejected move, and load uses it when lookAtLastValues is set.
     */
    public static float lastX, lastY, lastScaleX = 1f, lastScaleY = 1f, lastAngle;
    /**
     * Makes onSizeChanged create a new drawing layer the first time, even if an old bitmap already
     * has the right size.
     */
    public static boolean firstCanvasInit = true;
    /**
     * True while InitTask lays photos into grid cells; load then fits each photo to its cell, and
     * setPos skips the margin and scale checks.
     */
    public static boolean firstInit;
    public static boolean isImageSelected;
    /**
     * Tells the next load to use the last* placement instead of centring; load clears it after
     * use.
     */
    public static boolean lookAtLastValues;
    /**
     * Until the first text is made, makeBitmapByText adds a new text instead of replacing one.
     */
    public static boolean isFirstText = true;
    /**
     * Static switch that makes onTouchEvent draw in any main type; CustomDialog sets it when the
     * eraser is picked.
     */
    public static boolean DRAW_MODE;

    /**
     * Drawing order: later entries draw over earlier ones, and select moves the touched image to
     * the end.
     */
    public ArrayList<Img> images = new ArrayList<Img>();
    public Canvas mCanvas;
    /**
     * paths and paints are parallel lists, so paths.get(i) is drawn with paints.get(i) and every
     * add or remove has to touch both. The undone pair keeps strokes for redo in the same way.
     */
    public ArrayList<Path> paths = new ArrayList<>();
    public ArrayList<Path> undonePaths = new ArrayList<>();
    public ArrayList<Paint> paints = new ArrayList<>();
    public ArrayList<Paint> undonePaints = new ArrayList<>();
    public boolean eraser;
    public float myHeight;
    public float myWidth;
    static float imageWidth, imageHeight;
    OnSelectInterface listener;
    Context context;
    EditorActivity editorActivity;
    /**
     * Id of the selected image; -1 means none has been selected yet.
     */
    int currentImageId = -1;
    /**
     * Shared ID counter advanced by InitTask, addImage and addFrame.
     */
    int nextImageID = 0;
    /**
     * Drawing layer the size of the view; onSizeChanged remakes it and onDraw paints it over the
     * images.
     */
    private Bitmap bitmap;
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
    private PointInfo currTouchPoint = new PointInfo();
    private int UIMode = UI_MODE_ROTATE;
    /**
     * Screen density, enlarged on big screens by setScale; it sizes text, outlines and the
     * smallest photo load size.
     */
    float scale = 0;

    /**
     * Paint and path of the stroke in progress; each finished stroke stores a copy of this paint.
     */
    private final Paint mNullPaint = new Paint();
    private Path mNullPath = new Path();
    private float mX, mY;
    private boolean isInMove;
    /**
     * Asks the next onDraw to rebuild the layer from all stored paths.
     */
    private boolean drawAll;

    public WorkAreaView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        setScale();
        mNullPaint.setAntiAlias(true);
        mNullPaint.setDither(true);
        mNullPaint.setStyle(Paint.Style.STROKE);
        mNullPaint.setStrokeJoin(Paint.Join.ROUND);
        mNullPaint.setStrokeCap(Paint.Cap.ROUND);
        // The view starts as a brush with PhotoStudio's current colour and width.
        setDraw();
    }

    public WorkAreaView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WorkAreaView(Context context) {
        this(context, null);
    }

    public void setEditorActivity(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    public interface OnSelectInterface {
        void onSelectImage(int id);
    }

    public void setScale() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        double screenDiagonal = Math.sqrt(displayMetrics.widthPixels * displayMetrics.widthPixels + displayMetrics.heightPixels * displayMetrics.heightPixels);

        // Diagonal in inches using densityDpi. For example, 1080×1920 at 420 dpi gives about 2203
        // / 420 ≈ 5.2 inches, so scale stays at density.
        double diagonalInches = screenDiagonal / (displayMetrics.densityDpi);

        scale = displayMetrics.density;

        // Over 9 inches doubles the scale; over 6 inches multiplies it by 1.5.
        if (diagonalInches > 9) {
            scale = scale * 2f;
        } else if (diagonalInches > 6) {
            scale = scale * 1.5f;
        }
        SCREEN_MARGIN = displayMetrics.widthPixels / 10 - 10;
    }

    public void setCenterContainerWidth(int width) {
        myWidth = width;
    }

    public void setCenterContainerHeight(int height) {
        myHeight = height;
    }

    public void clearWorkArea() {
        // Recycles every image's bitmaps before the list is dropped. Afterwards images is null,
        // which InitTask, addImage, addFrame and makeBitmapByText check so that they do nothing.
        unloadImages();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            mCanvas = null;
        }
        if (images != null) {
            images.clear();
            images = null;
        }
    }

    public void init(ArrayList<Integer> imagesGalleryIDs, int[] rez) {
        InitTask initTask = new InitTask(imagesGalleryIDs, rez);
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
    }

    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

        /**
         * Columns and rows of the photo grid; a zero on either axis counts as one cell.
         */
        int[] rez;
        ArrayList<Integer> imagesGalleryIds;
        // made and loaded here, then handed to images on the main thread, which draws them
        ArrayList<Img> added = new ArrayList<Img>();

        public InitTask(ArrayList<Integer> imagesGalleryIds, int[] rez) {
            this.imagesGalleryIds = imagesGalleryIds;
            this.rez = rez;
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            Resources resources = context.getResources();
            if (images == null) {
                return false;
            }
            if (imagesGalleryIds != null) {
                // Photo IDs continue from the counter that addImage and addFrame also advance.
                nextImageID++;
                for (int i = 0; i < imagesGalleryIds.size(); i++) {
                    added.add(new Img(nextImageID, imagesGalleryIds.get(i), TYPE_PHOTO, imagesGalleryIds.get(i)));
                    nextImageID++;
                }
            }

            int imagesNumber = added.size();
            if (rez != null) {
                // Uses the measured view size when the container size has not been set.
                float width = myWidth > 0 ? myWidth : getWidth();
                float height = myHeight > 0 ? myHeight : getHeight();
                // For example, rez {2, 3} on a 1000×1500 canvas gives 500×500 cells.
                imageWidth = rez[0] > 0 ? width / rez[0] : width;
                imageHeight = rez[1] > 0 ? height / rez[1] : height;

                // Centre of every grid cell, column by column
                ArrayList<Pair<Integer, Integer>> coordinates = new ArrayList<>();
                for (int x = 0; x < (rez[0] > 0 ? rez[0] : 1); x++) {
                    for (int y = 0; y < (rez[1] > 0 ? rez[1] : 1); y++) {
                        // With 2×3 cells, photo 3 gets column 1, row 0, centred at (750, 250).
                        coordinates.add(new Pair<Integer, Integer>((int) (imageWidth / 2 + x * imageWidth), (int) (imageHeight / 2 + y * imageHeight)));
                    }
                }
                for (int i = 0; i < imagesNumber; i++) {
                    // A photo past the last cell still has firstInit but not lookAtLastValues,
                    // which the previous load cleared, so it is fitted to cell size and centred on
                    // the canvas.
                    if (i < coordinates.size()) {
                        firstInit = true;
                        lookAtLastValues = true;
                        lastX = coordinates.get(i).first;
                        lastY = coordinates.get(i).second;
                    }
                    added.get(i).load(resources);
                }
            } else {
                for (int i = 0; i < imagesNumber; i++) {
                    added.get(i).load(resources);
                }
            }
            // Cleared once all photos are placed, so later moves get the margin and scale checks
            // again.
            firstInit = false;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread. If the work area was cleared meanwhile (images is null), the
            // loaded photos are dropped.
            if (images != null) {
                images.addAll(added);
            }
            if (images != null && images.size() > 0) {
                // Selects the topmost photo, which also seeds the last* values from it.
                selectLastImageByType(TYPE_PHOTO);
            }
            invalidate();
            if (editorActivity != null) {
                editorActivity.progressBar.setVisibility(GONE);
                editorActivity.progressBar.clearAnimation();
            }
        }
    }

    public int getNumOfImages() {
        return images.size();
    }

    public Img getImage(int index) {
        return images.get(index);
    }

    /**
     * Returns the replaced image so the caller can unload it, as addFrame does.
     */
    public Img changeImageAt(int index, Img newImg) {
        Img temp = images.get(index);
        images.set(index, newImg);
        return temp;
    }

    public void loadImages(int[] rez) {

    }

    public void unloadImages() {
        if (images != null) {
            int imagesNumber = images.size();
            for (int i = 0; i < imagesNumber; i++) {
                images.get(i).unload();
            }
        }
    }

    public int countImagesByType(int type) {
        int count = 0;
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (images != null) {
            int imagesNumber = images.size();
            for (int i = 0; i < imagesNumber; i++) {
                // The first pass draws everything except frames, in list order.
                if (images.get(i).resourceType != TYPE_FRAME) {
                    images.get(i).draw(c);
                }
            }
            // the frame lies over everything it frames
            for (int i = 0; i < imagesNumber; i++) {
                if (images.get(i).resourceType == TYPE_FRAME) {
                    images.get(i).draw(c);
                }
            }
        }
        if (mCanvas != null) {
            // After a resize, undo or redo, the layer is cleared and every stored path is redrawn
            // with its own paint.
            if (drawAll) {
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                for (int i = 0; i < paths.size(); i++) {
                    mCanvas.drawPath(paths.get(i), paints.get(i));
                }
                drawAll = false;
            }
            // An eraser stroke in progress has to be drawn into the layer, because CLEAR only
            // removes pixels there; the growing path is drawn again on each frame.
            if (isInMove && eraser) {
                mCanvas.drawPath(mNullPath, mNullPaint);
            }
            c.drawBitmap(bitmap, 0, 0, null);
            // A brush stroke in progress is drawn on the screen canvas only; touch_up commits it
            // to the layer.
            if (isInMove && !eraser) {
                c.drawPath(mNullPath, mNullPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (EditorActivity.currentMainType == PhotoStudio.PIP) return false; // the pip views under it take the touch
        // Drawing uses one finger and consumes every event, so no image moves while drawing;
        // events with two or more fingers are swallowed without drawing.
        if (DRAW_MODE || EditorActivity.currentMainType == PhotoStudio.DRAW) {
            if (event.getPointerCount() < 2) {
                float x = event.getX(0);
                float y = event.getY(0);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchStart(x, y);
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    touchMove(x, y);
                    invalidate();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    touch_up();
                    invalidate();
                }
            }
            return true;
        }
        // Otherwise the multitouch controller moves, scales and rotates images through the
        // callbacks below.
        return multiTouchController.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a new aspect resizes the canvas: new pictures are centred and kept on it by its new size
        if (w > 0 && h > 0) {
            myWidth = w;
            myHeight = h;
        }
        // A new layer is made only on the first call or a real size change. It starts empty, so
        // drawAll replays the stored strokes at their old pixel coordinates.
        if (w > 0 && h > 0 && (firstCanvasInit || bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h)) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            firstCanvasInit = false;
            drawAll = true;
        }
    }

    // SECTION DRAW

    public void setDraw() {
        eraser = false;
        // Drops the CLEAR mode that setErase may have left on the shared paint.
        mNullPaint.setXfermode(null);
        mNullPaint.setColor(PhotoStudio.CURRENT_DRAW_COLOR);
        mNullPaint.setStrokeWidth(PhotoStudio.CURRENT_BRUSH_STROKE);
    }

    public void setErase() {
        eraser = true;
        // CLEAR wipes the layer's pixels along the stroke, showing the images underneath.
        mNullPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mNullPaint.setStrokeWidth(PhotoStudio.CURRENT_ERASE_STROKE);
    }

    public void onClickUndo() {
        if (paths.size() > 0) {
            // The last stroke moves to the undone lists with its paint. Pixels already drawn
            // cannot be taken out, so drawAll rebuilds the layer without it.
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            drawAll = true;
            invalidate();
        }
        // Puts the current brush or eraser settings back on the live paint.
        if (!eraser) {
            setDraw();
        } else {
            setErase();
        }
        refreshDrawButtons();
    }

    public void onClickRedo() {
        if (!eraser) {
            setDraw();
        } else {
            setErase();
        }
        if (undonePaths.size() > 0) {
            // The most recently undone stroke returns to the end of paths.
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));
            drawAll = true;
            invalidate();
        }
        refreshDrawButtons();
    }

    private void touchStart(float x, float y) {
        // the brush or eraser as the draw dialogs last set it
        if (!eraser) {
            setDraw();
        } else {
            setErase();
        }
        isInMove = false;
        // A fresh path each time, since the previous one may now be stored in paths.
        mNullPath = new Path();
        mNullPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touchMove(float x, float y) {
        // Moves under TOUCH_TOLERANCE on both axes are ignored. A larger move curves to the
        // midpoint with the last point as control, which smooths the line: from (0,0) to (10,4)
        // the control is (0,0) and the end (5,2).
        if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
            mNullPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            isInMove = true;
        }
    }

    private void touch_up() {
        // a tap without a move draws nothing
        if (isInMove && mCanvas != null) {
            // Ends the stroke at the last accepted point, not at the point where the finger
            // lifted.
            mNullPath.lineTo(mX, mY);
            mCanvas.drawPath(mNullPath, mNullPaint);
            paths.add(mNullPath);
            // Stores a copy because the next setDraw or setErase changes mNullPaint.
            paints.add(new Paint(mNullPaint));
            // A new stroke drops the redo history.
            undonePaths.clear();
            undonePaints.clear();
            refreshDrawButtons();
        }
        isInMove = false;
        mNullPath = new Path();
    }

    private void refreshDrawButtons() {
        if (editorActivity == null) {
            return;
        }
        String packageName = context.getPackageName();
        // Icons are looked up by resource name at run time, so these drawable names have to exist.
        editorActivity.toolOption4.setImageResource(getResources().getIdentifier(paths.size() == 0 ? "icon_undo_button_disabled" : "icon_undo_button", "drawable", packageName));
        editorActivity.toolOption5.setImageResource(getResources().getIdentifier(undonePaths.size() == 0 ? "icon_redo_button_disabled" : "icon_redo_button", "drawable", packageName));
        ImageView clear = editorActivity.getImageViewByTypeInTag(PhotoStudio.CLEAR, false);
        if (clear != null) {
            clear.setImageResource(getResources().getIdentifier(paths.size() == 0 && undonePaths.size() == 0 ? "icon_trash_disabled" : "icon_trash", "drawable", packageName));
        }
    }

    // END DRAW

    @Override
    public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
        int n = images.size();
        float x = touchPoint.getX(), y = touchPoint.getY();
        // Searches from the end, the topmost image, so the picture on top wins an overlap.
        for (int i = n - 1; i >= 0; i--) {
            Img im = images.get(i);
            // the frame and the text cursor stay where they are
            if (im.resourceType != TYPE_FRAME && im.resourceType != TYPE_CURSOR && im.containsPoint(x, y)) {
                return im;
            }
        }
        return null;
    }

    public boolean isImageSelected() {
        return isImageSelected;
    }

    public Img getSelectedImage() {
        for (Img image : images) {
            if (image.id == currentImageId) {
                return image;
            }
        }
        return null;
    }

    private void select(Img img) {
        currentImageId = img.id;
        if (listener != null) {
            listener.onSelectImage(img.id);
        }
        // Remove then add moves the image to the end of the list, so it draws on top and appears
        // once.
        images.remove(img);
        images.add(img);
        // Only photos carry a gallery id; other types keep -1.
        if (img.imageGalleryId != -1) {
            PhotoStudio.selectedImageGalleryId = img.imageGalleryId;
        }
        // Seeds the last* values with this image's state, so a rejected first move snaps back to
        // where it was.
        lastX = img.getCenterX();
        lastY = img.getCenterY();
        lastScaleX = img.getScaleX();
        lastScaleY = img.getScaleY();
        lastAngle = img.getAngle();
        isImageSelected = true;
    }

    public Img selectLastImageByType(int type) {
        int n = images.size();
        for (int i = n - 1; i >= 0; i--) {
            Img img = images.get(i);
            if (img.resourceType == type) {
                select(img);
                return img;
            }
        }
        return null;
    }

    @Override
    public void selectObject(Img img, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (img != null) {
            select(img);
            // the footer follows what was touched, as EditorActivity.checkWhatToSelect does
            if (editorActivity != null) {
                // Mirrors EditorActivity's footer choice for what was touched; a text leaves the
                // footer alone while text options are open.
                if (img.resourceType == TYPE_PHOTO) {
                    EditorActivity.permissionToCloseTextOptions = true;
                    editorActivity.populatePhotoFooter();
                } else if (img.resourceType == TYPE_STICKER) {
                    EditorActivity.permissionToCloseTextOptions = true;
                    editorActivity.populateStickerFooter();
                } else if (img.resourceType == TYPE_TEXT && !EditorActivity.isTextOptionsUp) {
                    editorActivity.populateTextFooter();
                }
            }
        }
        invalidate();
    }

    @Override
    public void nothingSelected() {
        if (listener != null) {
            // Reports the previously selected id, which is not reset.
            listener.onSelectImage(currentImageId);
        }
        isImageSelected = false;
        invalidate();
    }

    public Img getLastImage() {
        if (images.size() > 0) {
            return images.get(images.size() - 1);
        }
        return null;
    }

    public Img getLastImageByType(int type) {
        int n = images.size();
        for (int i = n - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type) {
                return images.get(i);
            }
        }
        return null;
    }

    public void removeLastImage() {
        if (images != null && images.size() > 0) {
            images.get(images.size() - 1).unload();
            images.remove(images.size() - 1);
            invalidate();
        }
    }

    public void removeImage(Img img) {
        int n = images.size();
        for (int i = n - 1; i >= 0; i--) {
            if (images.get(i) == img) {
                images.get(i).unload();
                images.remove(i);
                return;
            }
        }
    }

    public void removeAllImages() {
        if (images != null) {
            for (int i = images.size() - 1; i >= 0; i--) {
                if (images.get(i).resourceType != TYPE_CURSOR) // the cursor bitmap belongs to EditorActivity
                    images.get(i).unload();
                images.remove(i);
            }
            invalidate();
        }
    }

    public void removeLastImageByType(int type) {
        int n = images.size();
        for (int i = n - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type) {
                // the cursor bitmap belongs to EditorActivity
                if (type != TYPE_CURSOR) {
                    images.get(i).unload();
                }
                images.remove(i);
                invalidate();
                return;
            }
        }
    }

    public void removeSelected() {
        if (images != null) {
            for (Img img : images) {
                if (currentImageId == img.id) {
                    // Keeps PhotoStudio's per-type counters in step with the removal.
                    if (img.resourceType == TYPE_PHOTO) {
                        PhotoStudio.NUM_OF_SELECTED_IMAGES--;
                    } else if (img.resourceType == TYPE_STICKER) {
                        PhotoStudio.NUM_OF_STICKERS--;
                    } else if (img.resourceType == TYPE_TEXT) {
                        PhotoStudio.NUM_OF_TEXT--;
                    }
                    img.unload();
                    // Removing inside the for-each is followed by return, so the iterator is not
                    // used again.
                    images.remove(img);
                    nothingSelected();
                    return;
                }
            }
        }
    }

    @Override
    public void getPositionAndScale(Img img, PositionAndScale objPosAndScaleOut) {
        // With UIMode fixed at rotate, this reports a uniform scale, the average of x and y, and
        // turns rotation on.
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
                img.getScaleX(), img.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    @Override
    public boolean setPositionAndScale(Img img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        // A rejected move leaves the image at its last accepted placement and returns false to the
        // controller.
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok) {
            invalidate();
        }
        return ok;
    }

    /**
     * Puts a picture on the canvas: at lastX/lastY with the last scale and angle when lookAtLastValues is set, else in
     * the middle. A photo or a sticker counts in NUM_OF_SELECTED_IMAGES or NUM_OF_STICKERS; texts are counted by the
     * caller.
     */
    public boolean addImage(Bitmap bitmap, int resourceType, Object characteristic) {
        if (images != null) {
            // The new ID is one past the counter, which then advances.
            int nextImgId = 1 + nextImageID;
            nextImageID++;
            images.add(new Img(nextImgId, bitmap, resourceType, characteristic));
            images.get(images.size() - 1).load(bitmap);
            // Only photos and stickers are counted here; texts are counted in makeBitmapByText.
            if (resourceType == TYPE_PHOTO) {
                PhotoStudio.NUM_OF_SELECTED_IMAGES++;
            } else if (resourceType == TYPE_STICKER) {
                PhotoStudio.NUM_OF_STICKERS++;
            }
            invalidate();
        }
        return true;
    }

    /**
     * Lays the frame over the whole canvas, in place of the frame there is.
     */
    public void addFrame(Frame frame) {
        if (images == null) {
            return;
        }
        // Uses the frame's own size if it is set, and the container size otherwise.
        int width = frame.getFrameWidth() > 0 ? frame.getFrameWidth() : (int) myWidth;
        int height = frame.getFrameHeight() > 0 ? frame.getFrameHeight() : (int) myHeight;
        Bitmap shape = BitmapFactory.decodeResource(getResources(), frame.getResId());
        if (shape == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap frameBitmap = Bitmap.createScaledBitmap(shape, width, height, true);
        // createScaledBitmap can return the same bitmap when no scaling is needed, so the decoded
        // one is recycled only when it differs.
        if (shape != frameBitmap) {
            shape.recycle();
        }

        int nextImgId = 1 + nextImageID;
        nextImageID++;
        Img img = new Img(nextImgId, frameBitmap, TYPE_FRAME, frame);
        img.load(frameBitmap);
        // Centred at scale 1 and angle 0, so the frame covers the canvas exactly.
        img.setPos(width / 2f, height / 2f, 1, 1, 0);
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).resourceType == TYPE_FRAME) {
                // An existing frame is swapped in place and its bitmaps unloaded, so there is at
                // most one frame.
                changeImageAt(i, img).unload();
                invalidate();
                return;
            }
        }
        images.add(img);
        invalidate();
    }

    /**
     * Renders a text with its outline into a picture and puts it on the canvas as a text (type 2) carrying its
     * TextOptions: a new text (counted in NUM_OF_TEXT) at the start of a text, else in place of the last text.
     */
    public void makeBitmapByText(String text, int textOpacity, int textColor, String fontFile, int outlineOpacity, int outlineColor, float outlineWidth, boolean replaceLast) {
        if (PhotoStudio.dontDrawText || images == null) {
            return;
        }
        PhotoStudio.CURRENT_TEXT = text; // the font list previews it
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(new FontItem(0, fontFile, fontFile, context).typeface);
        textPaint.setTextSize(TEXT_SIZE * scale);
        // Copied before the colour is set, so the outline keeps the typeface and size but gets its
        // own colour and alpha.
        Paint outlinePaint = new Paint(textPaint);
        textPaint.setColor(textColor);
        textPaint.setAlpha(textOpacity);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeWidth(outlineWidth * scale);
        outlinePaint.setColor(outlineColor);
        outlinePaint.setAlpha(outlineOpacity);

        String[] lines = text.split("\n");
        float lineHeight = textPaint.getFontSpacing();
        // Leaves room around the text for the outline stroke plus a quarter line.
        float padding = outlineWidth * scale + lineHeight / 4;
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, textPaint.measureText(line));
        }
        // The +1 keeps truncation from cutting the last pixel; a widest line of 300 px with
        // padding 20 gives width 341.
        Bitmap textBitmap = Bitmap.createBitmap((int) (textWidth + 2 * padding) + 1, (int) (lines.length * lineHeight + 2 * padding) + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        for (int i = 0; i < lines.length; i++) {
            // ascent is negative, so the first baseline sits one ascent below the top padding, and
            // each later line one font spacing lower.
            float y = padding - textPaint.ascent() + i * lineHeight;
            if (outlineWidth > 0) {
                // The outline is drawn first so the fill lies over its inner half.
                canvas.drawText(lines[i], padding, y, outlinePaint);
            }
            canvas.drawText(lines[i], padding, y, textPaint);
        }

        Img last = getLastImageByType(TYPE_TEXT);
        // Copies the old text's placement into the last* values with lookAtLastValues, so the new
        // text takes its place, scale and angle.
        if (replaceLast && !isFirstText && last != null) {
            lookAtLastValues = true;
            lastX = last.getCenterX();
            lastY = last.getCenterY();
            lastScaleX = last.getScaleX();
            lastScaleY = last.getScaleY();
            lastAngle = last.getAngle();
            // One text replaces another, so NUM_OF_TEXT stays as it is.
            removeLastImageByType(TYPE_TEXT);
        } else {
            lookAtLastValues = false;
            PhotoStudio.NUM_OF_TEXT++;
        }
        isFirstText = false;
        addImage(textBitmap, TYPE_TEXT, new TextOptions(text, fontFile, textColor, textOpacity, outlineColor, outlineOpacity, outlineWidth));
        selectLastImageByType(TYPE_TEXT);
    }

    /**
     * One picture on the canvas, with its bitmap, drawable, placement and bounds. minX…maxY is the
     * unrotated box that draw rotates about its centre and containsPoint tests against.
     */
    public class Img {
        /**
         * Second bitmap besides b; CustomDialog's filter previews prefer it, and unload recycles
         * it.
         */
        public Bitmap nativeBitmap;
        public Bitmap b;
        public int width, height;
        public float centerX, centerY, scaleX, scaleY, angle;
        public float minX, maxX, minY, maxY;
        public boolean flipX;
        public boolean flipY;
        /**
         * -1 marks an image that is not a gallery photo.
         */
        public int imageGalleryId = -1;
        private int id;
        /**
         * load does its work only once per Img; later calls change nothing.
         */
        private boolean firstLoad;
        public int resourceType;
        /**
         * What the image stands for: gallery id for photos, resource name for stickers, the Frame,
         * or the TextOptions.
         */
        public Object characteristic;

        public int filterPosition;

        public Drawable drawable;

        public Img(int id, int imageGalleryId, int resourceType, Object characteristic) {
            firstLoad = true;
            this.id = id;
            this.imageGalleryId = imageGalleryId;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            flipY = false;
            flipX = false;
            nativeBitmap = null;
            // Starting filter index read by CustomDialog's filter grid.
            filterPosition = 38;
        }

        public Img(int id, Bitmap b, int resourceType, Object characteristic) {
            this.id = id;
            this.b = b;
            this.resourceType = resourceType;
            firstLoad = true;
            this.characteristic = characteristic;
            flipY = false;
            flipX = false;
            nativeBitmap = null;
            filterPosition = 38;
        }

        public boolean isFlipY() {
            return flipY;
        }

        public boolean isFlipX() {
            return flipX;
        }

        public int getImageGalleryId() {
            return imageGalleryId;
        }

        /** Loads the photo from MediaStore, sampled to about half the canvas. */
        public void load(Resources resources) {
            if (firstLoad) {
                Uri photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageGalleryId);
                ContentResolver content = context.getApplicationContext().getContentResolver();
                // Target decode size: half the larger canvas side, but at least 125 px times
                // scale. A 1080×1350 canvas gives 675.
                int size = (int) Math.max(125 * scale + 0.5f, Math.max(myWidth, myHeight) / 2);
                try (InputStream inputStream = content.openInputStream(photoUri)) {
                    b = ImageHelper.decodeSampledBitmapFromResource(inputStream, size, size);
                    // Turns the photo upright according to its Exif orientation.
                    b = ExifUtil.rotateBitmap(context, photoUri, b);
                } catch (Exception e) {
                    Log.e("WorkAreaView", "photo " + imageGalleryId + " not loaded", e);
                }
                // Cleared even when loading fails, so a failed photo is not retried and keeps a
                // null drawable, which draw skips.
                firstLoad = false;
                if (b == null) {
                    return;
                }
                drawable = new BitmapDrawable(resources, b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float startScaleX = 1;
                float startScaleY = 1;

                float x = myWidth / 2;
                float y = myHeight / 2;
                if (firstInit && imageWidth > 0 && imageHeight > 0) {
                    // Grow until the image covers its grid cell, then shrink back until it just fits
                    while (width * startScaleX < imageWidth || height * startScaleY < imageHeight) {
                        // A 400×300 photo in a 500×500 cell grows by 1.1 until its height reaches
                        // 500 (s ≈ 1.77). It then shrinks 0.5% at a time while both sides exceed
                        // the cell, stopping at about 666×499, so one side fits and the other
                        // spills over.
                        startScaleX *= 1.1;
                        startScaleY *= 1.1;
                    }
                    while (width * startScaleX > imageWidth && height * startScaleY > imageHeight) {
                        startScaleX -= 0.005 * startScaleX;
                        startScaleY -= 0.005 * startScaleY;
                    }
                }

                // A grid photo goes to its cell centre at the fitted scale.
                if (firstInit && lookAtLastValues) {
                    setPos(lastX, lastY, startScaleX, startScaleY, 0);
                    lookAtLastValues = false;
                } else if (lookAtLastValues) {
                    // Takes over a stored placement, for example to redo a photo in place.
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(x, y, startScaleX, startScaleY, 0);
                }
            }
        }

        public void load(Bitmap bitmapF) {
            if (firstLoad) {
                b = bitmapF;
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                firstLoad = false;

                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    // By default the picture is centred at its natural size.
                    setPos(myWidth / 2, myHeight / 2, 1, 1, 0);
                }
            }
        }

        public void unload() {
            drawable = null;
            if (b != null) {
                b.recycle();
                b = null;
            }
            if (nativeBitmap != null) {
                nativeBitmap.recycle();
                nativeBitmap = null;
            }
            // Also drops characteristic, so a removed text or frame no longer holds its options.
            characteristic = null;
        }

        public boolean setPos(PositionAndScale newImgPosAndScale) {
            // Uniform scaling passes the one scale as both x and y.
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(), newImgPosAndScale.getAngle());
        }

        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {

            // width / 2 is integer division, so an odd width loses half a pixel on each side
            // before scaling.
            float halfWidth = (width / 2) * scaleX;
            float halfHeight = (height / 2) * scaleY;
            float pointX1 = centerX - halfWidth;
            float pointY1 = centerY - halfHeight;
            float pointX2 = centerX + halfWidth;
            float pointY2 = centerY + halfHeight;
            float myWidth = WorkAreaView.this.myWidth;
            float myHeight = WorkAreaView.this.myHeight;
            // At least SCREEN_MARGIN of the box must stay inside each edge, or the move is undone.
            // During firstInit or an aspect change this check is skipped.
            if (!firstInit && (pointX1 > myWidth - SCREEN_MARGIN || pointX2 < SCREEN_MARGIN || pointY1 > myHeight - SCREEN_MARGIN || pointY2 < SCREEN_MARGIN) && !PhotoStudio.changeAspect) {
                this.centerX = lastX;
                this.centerY = lastY;
                this.scaleX = lastScaleX;
                this.scaleY = lastScaleY;
                this.angle = lastAngle;
                return false;
            }
            // Scales must stay between 0.1 and 3. During firstInit the limits are not checked, but
            // scales above 3 are still capped when they are stored.
            if ((scaleX > 3f || scaleY > 3f || scaleX < 0.1 || scaleY < 0.1) && !firstInit) {
                this.centerX = lastX;
                this.centerY = lastY;
                this.scaleX = lastScaleX;
                this.scaleY = lastScaleY;
                this.angle = lastAngle;
                return false;
            }

            // Only an accepted placement updates the shared last* values.
            lastX = centerX;
            lastY = centerY;
            lastScaleX = scaleX;
            lastScaleY = scaleY;
            lastAngle = angle;

            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX > 3 ? 3 : scaleX;
            this.scaleY = scaleY > 3 ? 3 : scaleY;
            this.angle = angle;
            this.minX = pointX1;
            this.minY = pointY1;
            this.maxX = pointX2;
            this.maxY = pointY2;

            return true;
        }

        public boolean pointInRotatedRect(float[] point, RectF rect, float degrees) {
            Matrix matrix = new Matrix();
            float[] mappedPoints = Arrays.copyOf(point, 2);
            // Rotating the touch back with the inverse matrix lets an unrotated box test stand in
            // for the rotated one.
            matrix.setRotate(degrees, rect.centerX(), rect.centerY());

            Matrix inverseMatrix = new Matrix();
            if (matrix.invert(inverseMatrix)) {
                inverseMatrix.mapPoints(mappedPoints);
                return inclusiveContains(rect, mappedPoints[0], mappedPoints[1]);
            } else {
                return false;
            }
        }

        public boolean inclusiveContains(RectF rect, float x, float y) {
            // Includes all edges, unlike RectF.contains, which excludes the right and bottom
            // edges.
            return !(x > rect.right || x < rect.left || y > rect.bottom || y < rect.top);
        }

        public boolean containsPoint(float x, float y) {
            RectF rectf = new RectF(minX, minY, maxX, maxY);
            // angle is in radians and is converted to degrees for Matrix.
            return pointInRotatedRect(new float[]{x, y}, rectf, (float) (angle * 180f / Math.PI));
        }

        public void draw(Canvas c) {
            if (drawable != null) {
                c.save();
                float midX = (maxX + minX) / 2;
                float midY = (maxY + minY) / 2;
                // Rotate the canvas around the image centre
                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                c.translate(midX, midY);
                c.rotate(angle * 180f / (float) Math.PI);
                c.translate(-midX, -midY);

                drawable.draw(c);

                c.restore();
            }
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
