/*
 * Lays out, draws and masks a stack of photos inside a custom Android view. InitTask decodes
 * gallery photos off the main thread, optionally placing them in a columns-by-rows grid, and hands
 * them to the images list on the main thread, while addImage and addImageGallery add single images
 * directly. Each Img keeps its own centre, per-axis scale and angle in radians. onDraw paints the
 * photos in list order, so the last one is on top, and dispatchDraw then cuts the result with the
 * mask bitmap. The multi-touch callbacks pick, select and move images through Img.setPos, which
 * shares the static last* fields with selection and loading as the fallback placement for refused
 * moves.
 */
package com.belrevan.helpers.blender;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.belrevan.EditorActivity;
import com.belrevan.helpers.ExifUtil;
import com.belrevan.helpers.ImageHelper;
import com.belrevan.helpers.MultiTouchController;
import com.belrevan.helpers.MultiTouchController.MultiTouchObjectCanvas;
import com.belrevan.helpers.MultiTouchController.PointInfo;
import com.belrevan.helpers.MultiTouchController.PositionAndScale;
import com.belrevan.helpers.appHelpers.PhotoStudio;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the multi-touch controller's callbacks, so the controller can ask which Img lies
 * under a finger, read that image's current placement and write a new one back.
 */
public class BlenderArea extends View implements MultiTouchObjectCanvas<BlenderArea.Img> {

    /**
     * UIMode is read as a bit set: bit 1 enables rotation, and bit 2 switches from uniform scaling
     * to separate X and Y scaling.
     */
    private static final int UI_MODE_ROTATE = 1;
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    public static final int TYPE_PHOTO = 1;


    /**
     * Margin in pixels that an image's box must not lie wholly beyond at any view edge; setScale
     * replaces it with a tenth of the screen width minus 10.
     */
    private static float SCREEN_MARGIN = 100f ;
    /**
     * Shared by all instances: the last accepted placement, written by setPos and by every
     * selection, and read back when setPos refuses a move or when a load consumes
     * lookAtLastValues.
     */
    public static float lastX, lastY, lastScaleX = 1f, lastScaleY = 1f, lastAngle;
    public static boolean firstCanvasInit = true;

    public static boolean isImageSelected;
    /**
     * One-shot flag: the next Img.load places the image at lastX/lastY and then clears it.
     */
    public static boolean lookAtLastValues;

    public ArrayList<Img> images = new ArrayList<Img>();
    /**
     * True while InitTask lays out a grid; it relaxes the margin and scale limits in setPos and
     * switches load(Resources) to cell fitting.
     */
    public boolean firstInit;
    public Canvas mCanvas;
    public int BLENDER_NUMBER;
    /**
     * Size set by the owner through setWidth and setHeight; placement, the margin checks and the
     * mask use it rather than the measured size.
     */
    public float myHeight;
    public float myWidth;
    /**
     * Size of one grid cell, computed by InitTask and used by load(Resources) to fit each photo.
     */
    static float imageWidth, imageHeight;
    Bitmap mFinalMask;
    Drawable mDrawableMask;
    OnSelectInterface listener;
    Context context;
    Bitmap mask;
    Paint mPaint;
    EditorActivity editorActivity;
    /**
     * -1 means no image has been selected yet.
     */
    int currentImageId = -1;
    /**
     * Counter for Img ids; callers take 1 + its value and then increment it, so each new image
     * gets an id one above the last.
     */
    int nextImageID = 0;
    private Bitmap bitmap;
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
    private PointInfo currTouchPoint = new PointInfo();
    private int UIMode = UI_MODE_ROTATE;

    private Paint linePaintTouchPointCircle = new Paint();
    float scale = 0;
    public int realWidth = 0;
    public int realHeight = 0;
    private static final float TOUCH_TOLERANCE = 8;

    /**
     * DST_IN keeps the already drawn pixels only where the mask is opaque, scaled by the mask's
     * alpha.
     */
    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    boolean canTouch = true;
    boolean toast = true;


    /**
     * The other constructors delegate here, so context is set before setScale reads it.
     */
    public BlenderArea(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        setScale();
        mPaint = createPaint(false);
    }

    public void setEditorActivity(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    /**
     * Chains through the two-argument constructor to the three-argument one, which already sets
     * context and mPaint.
     */
    public BlenderArea(Context context) {
        this(context, null);
        this.context = context;
        mPaint = createPaint(false);
    }

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    public interface OnSelectInterface {
        void onSelectImage(int id);
    }

    public void setScale() {
        // Picks a size multiplier from the screen's physical diagonal. For 1080x1920 pixels at 480
        // dpi the diagonal is about 2203 pixels, or 4.6 inches, so scale stays at the density, 3.
        // Above 6 inches it grows by 1.5, and above 9 inches by 2.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        double screenDiagonal = Math.sqrt(displayMetrics.widthPixels * displayMetrics.widthPixels + displayMetrics.heightPixels * displayMetrics.heightPixels);

        double diagonalInches = screenDiagonal / (displayMetrics.densityDpi);

        scale = displayMetrics.density;

        if (diagonalInches > 9) {
            scale = scale * 2f;
        } else if (diagonalInches > 6) {
            scale = scale * 1.5f;
        }
        // Integer division comes first: a 1080-pixel-wide screen gives 108 - 10 = 98 pixels.
        SCREEN_MARGIN = displayMetrics.widthPixels / 10 - 10 ;
    }

    public BlenderArea(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        this.context = context;
        setScale();
        mPaint = createPaint(false);
    }

    /**
     * Afterwards images is null, so the methods that check for null do nothing and a running
     * InitTask drops what it loaded.
     */
    public void clearWorkArea() {
        unloadImages();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        images.clear();
        images = null;
    }

    public void setWidth(float width) {
        this.myWidth = width;
    }

    public void setHeight(float height) {
        myHeight = height;
    }

    /**
     * rez holds the column and row counts for a grid layout, or null to skip the grid.
     * editorActivity must already be set, because onPostExecute hides its progress bar.
     */
    public void init(ArrayList<Integer> imagesGalleryIDs, int[] rez) {
        InitTask initTask = new InitTask(imagesGalleryIDs, rez);
        initTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, null); // one after the other: the tasks place the photos through the static fields
    }

    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

        int[] rez;
        ArrayList<Integer> imagesGalleryIds;
        ArrayList<Img> loaded = new ArrayList<>(); // loaded here, handed to images on the main thread, which draws them meanwhile

        public InitTask(ArrayList<Integer> imagesGalleryIds, int[] rez) {
            this.imagesGalleryIds = imagesGalleryIds;
            this.rez = rez;
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            Resources resources = context.getResources();

            if (imagesGalleryIds != null) {
                // The counter advances before the first id is taken. With the counter at 0, a
                // batch of two gets ids 1 and 2 and leaves the counter at 3.
                nextImageID++;

                // A grid request switches firstInit on, which later loads and setPos read.
                if(this.rez != null ){
                    firstInit = true;
                }
                if (images != null) {
                    int imagesNumber = imagesGalleryIds.size();
                    for (int i = 0; i < imagesNumber; i++) {
                        loaded.add(new Img(nextImageID, imagesGalleryIds.get(i), -1, resources, TYPE_PHOTO, imagesGalleryIds.get(i)));
                        nextImageID++;
                    }
                }
            }

            if (images != null) {

                //Load images
                int imagesNumber = loaded.size();
                ArrayList<Pair<Integer, Integer>> coordinates = new ArrayList<>();
                if(firstInit && rez!=null){
                        // A count of zero or less means one cell spanning the whole side. Before
                        // layout getWidth() is 0, so the size set through setWidth is used
                        // instead. For a 1000x1500 view and rez {2, 3}, each cell is 500x500.
                        imageWidth = (rez[0] > 0 ? (getWidth() <=0 ? myWidth : getWidth()) / rez[0]: getWidth() <=0 ? myWidth : getWidth() );
                        imageHeight = (rez[1] > 0 ? (getHeight() <=0 ? myHeight : getHeight()) / rez[1]: getHeight() <=0 ? myHeight : getHeight());

                    // Centre of every grid cell, column by column
                    for (int x = 0; x < (rez[0] > 0 ? rez[0] : 1); x++) {
                        for (int y = 0; y < (rez[1] > 0 ? rez[1] : 1); y++) {
                            // With 500x500 cells and rez {2, 3} this gives (250, 250), (250, 750),
                            // (250, 1250), (750, 250) and so on, and photo i goes to centre i.
                            coordinates.add(new Pair<Integer, Integer>((int)(imageWidth /  2 + x * imageWidth), (int)(imageHeight /  2 + y * imageHeight)));
                        }
                    }
                    lookAtLastValues = true;
                    for (int i = 0; i < imagesNumber; i++) {
                        // Photos beyond the number of cells are not loaded here, so their drawable
                        // stays null and draw skips them.
                        if(coordinates.size() > i) {
                            // load reads lastX/lastY only through lookAtLastValues, so both must
                            // be set right before each call.
                            lookAtLastValues = true;
                            lastX = coordinates.get(i).first;
                            lastY = coordinates.get(i).second;
                            loaded.get(i).load(resources);
                        }
                    }
                }else {
                    // Without a grid, placement depends on whatever lookAtLastValues holds at this
                    // point.
                    for (int i = 0; i < imagesNumber; i++) {
                        loaded.get(i).load(resources);
                    }
                }
                // Cleared only after every load, so the grid fitting and the relaxed setPos limits
                // apply to this whole batch.
                firstInit = false;

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (images != null) { // null once clearWorkArea ran
                images.addAll(loaded);
            }
            if (images != null && images.size() > 0) {
                // Selecting moves the topmost photo to the end of the list and records its
                // placement in the last* fields.
                selectLastImageByType(TYPE_PHOTO);
            }
            invalidate();
            // editorActivity is dereferenced here without a check, so it must be non-null.
            editorActivity.progressBar.setVisibility(GONE);
            editorActivity.progressBar.clearAnimation();
        }

        @Override
        protected void onCancelled() {

        }
    }


    public int getNumOfImages() {
        return images.size();
    }

    public boolean noImages() {
        return (images.size() == 0);
    }

    public Img getImage(int index) {
        return images.get(index);
    }

    /**
     * Returns the replaced image without unloading it, so the caller owns its bitmaps.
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

    public void setFinalMask(Bitmap b) {
        if (b != null) {
            // Stores a mutable copy, so the caller may recycle or change its own bitmap
            // afterwards.
            mFinalMask = b.copy(b.getConfig(), true);
        }
    }

    public void setMask(Drawable d) {
        // The drawable is rasterised at myWidth by myHeight, so setWidth and setHeight must
        // already hold positive sizes; Bitmap.createBitmap throws on a side of zero.
        initMask(d);
        mFinalMask = makeBitmapMask(mDrawableMask);
        invalidate();
    }

    private void initMask(Drawable d) {
        if (d != null) {
            mDrawableMask = d;
            if (d instanceof AnimationDrawable) {
                // An AnimationDrawable needs a callback to request redraws as its frames change.
                d.setCallback(this);
            }
        }
    }

    private Bitmap makeBitmapMask(Drawable d) {
        Bitmap b = null;
        if (d != null) {
            b = Bitmap.createBitmap((int) myWidth, (int) myHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            d.setBounds(0, 0, (int) myWidth, (int) myHeight);
            d.draw(c);
            // Also kept in mask, alongside the returned bitmap that becomes mFinalMask.
            mask = b;
        }
        return b;
    }

    private Paint createPaint(boolean autoAntialias) {
        // The setAntiAlias call right after overrides the flag, so passing false turns
        // antialiasing off. Bitmap filtering stays on to smooth scaled images.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(autoAntialias);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        return paint;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // Only TYPE_PHOTO images are painted, in list order, so the image at the end of the list
        // appears on top.
        if (images != null) {
            int imagesNumber = images.size();
            for (int i = 0; i < imagesNumber; i++) {
                if (images.get(i).resourceType == TYPE_PHOTO) {
                    images.get(i).draw(c);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        setBackgroundColor(Color.TRANSPARENT);
        // Rendering into a layer makes DST_IN act on this view's own pixels rather than on what
        // lies beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, mPaint);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
        }
        super.dispatchDraw(canvas);

        if (mFinalMask != null && mPaint != null) {
            mPaint.setXfermode(mPorterDuffXferMode);
            // Drawn at 0,0 without scaling, so the mask must match the view size to cover the
            // whole view.
            canvas.drawBitmap(mFinalMask, 0, 0, mPaint);
            // Reset so that mPaint draws normally on later passes.
            mPaint.setXfermode(null);
        }
    }

    public void trackballClicked() {
        // Cycles 1, 2, 0, 1: rotation only, then separate X/Y scaling only, then uniform scaling
        // with no rotation.
        UIMode = (UIMode + 1) % (UI_MODE_ANISOTROPIC_SCALE + 1);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so this view does not consume touch events itself.
        return false;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // firstCanvasInit is static, so only the first size change in the process creates the
        // backing bitmap; views created later keep mCanvas null.
        if (firstCanvasInit) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            firstCanvasInit = false;
        }
    }

    @Override
    public Img getDraggableObjectAtPoint(PointInfo touchPoint) {

        int n = images.size();
        float x = touchPoint.getX(), y = touchPoint.getY();
        // Searches from the end of the list, where the topmost drawn image sits, so overlapping
        // images yield the one on top.
        for (int i = n - 1; i >= 0; i--) {
            Img im = images.get(i);
            if (im.containsPoint(x, y)) {
                return im;
            }
        }
        return null;
    }

    public boolean isImageSelected() {
        return isImageSelected;
    }

    public Img getSelectedImage() {
        // Linear search by id. Returns null when currentImageId is -1 or when the selected image
        // has been removed.
        for (Img image : images) {
            if (image.id == currentImageId) {
                return image;
            }
        }
        return null;
    }

    public Img selectLastImage() {
        int last = images.size() - 1;
        if (last >= 0) {
            Img img = images.get(last);
            currentImageId = img.id;
            if (listener != null) {
                listener.onSelectImage(img.id);
            }
            // Removing and re-adding moves the image to the end of the list, which puts it on top
            // in onDraw and first in hit testing.
            images.remove(img);
            images.add(img);
            if (img.galleryImageId != -1) {
                PhotoStudio.selectedImageGalleryId = img.galleryImageId;
            }
            // Records the selected image's placement as the fallback for refused moves.
            lastX = img.getCenterX();
            lastY = img.getCenterY();
            lastScaleX = img.getScaleX();
            lastScaleY = img.getScaleY();
            lastAngle = img.getAngle();
            isImageSelected = true;
            return img;
        }
        return null;
    }

    public Img selectLastImageByType(int type) {

        int n = images.size();
        // Works like selectLastImage, but takes the topmost image of the given type and skips all
        // others.
        for (int i = n - 1; i >= 0; i--) {
            Img img = images.get(i);
            if (img.resourceType == type) {
                currentImageId = img.id;
                if (listener != null) {
                    listener.onSelectImage(img.id);
                }
                images.remove(img);
                images.add(img);
                if (img.galleryImageId != -1) {
                    PhotoStudio.selectedImageGalleryId = img.galleryImageId;
                }
                lastX = img.getCenterX();
                lastY = img.getCenterY();
                lastScaleX = img.getScaleX();
                lastScaleY = img.getScaleY();
                lastAngle = img.getAngle();
                isImageSelected = true;
                return img;
            }
        }

        return null;

    }

    @Override
    public void selectObject(Img img, PointInfo touchPoint) {

        // The touch point is stored even when img is null, that is, when the touch hit no image.
        currTouchPoint.set(touchPoint);

        if (img != null) {
            currentImageId = img.id;
            if (listener != null) {
                listener.onSelectImage(img.id);
            }
            images.remove(img);
            images.add(img);
            if (img.galleryImageId != -1) {
                PhotoStudio.selectedImageGalleryId = img.galleryImageId;
            }
            lastX = img.getCenterX();
            lastY = img.getCenterY();
            lastScaleX = img.getScaleX();
            lastScaleY = img.getScaleY();
            lastAngle = img.getAngle();
            isImageSelected = true;
            // Photos overwrite the selected gallery id even when it is -1, unlike the check above.
            if (img.resourceType == TYPE_PHOTO) {
                PhotoStudio.selectedImageGalleryId = img.galleryImageId;
                EditorActivity.permissionToCloseTextOptions = true;
            }
        }
        invalidate();
    }

    @Override
    public void nothingSelected() {
        if (listener != null) {
            // Reports the previously selected id, because currentImageId is not reset here.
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
            // Unloaded before removal, so its bitmaps are recycled and must not be used
            // afterwards.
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
            // Walks backwards, so removing by index does not shift the entries still to be
            // visited.
            for (int i = images.size() - 1; i >= 0; i--) {
                images.get(i).unload();
                images.remove(i);
            }
            images.clear();
        }
    }

    public void removeLastImageByType(int type) {
        int n = images.size();
        for (int i = n - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type) {
                // Images of type 4 are removed from the list, but their bitmaps are not recycled.
                if (type != 4) {
                    images.get(i).unload();
                }
                images.remove(i);
                invalidate();
                return;
            }
        }
    }

    @Override
    public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {

        // The flags follow UIMode. Outside anisotropic mode the controller gets the mean of the
        // two scales as one uniform value, so 1.2 and 0.8 give 1.0. Rotation is offered only when
        // bit 1 is set.
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
                img.getScaleX(), img.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    @Override
    public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale,
                                       PointInfo touchPoint) {

        currTouchPoint.set(touchPoint);
        // Redraws only on an accepted move. A refused move has already reset the image to the
        // last* values, which appear on the next redraw.
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok) {
            invalidate();
        }
        return ok;
    }

    public void addImage(int resourceId, int resourceType, Object object) {
        // Post-increment: with the counter at 5, the image gets id 6 and the counter becomes 6.
        int nextImgId = 1 + nextImageID++;
        images.add(new Img(nextImgId, -1, resourceId, context.getResources(), resourceType, object));
        // Loads synchronously on the calling thread.
        images.get(images.size() - 1).load(context.getResources());
        invalidate();
    }


    public boolean addImage(Bitmap bitmap, int resourceType, Object object) {
        if (images != null) {
            int nextImgId = 1 + nextImageID;
            nextImageID++;
            images.add(new Img(nextImgId, bitmap, 0, context.getResources(), resourceType, object));
            // Loaded straight away so it can be drawn at once. It is centred on the editor's
            // container unless lookAtLastValues is set.
            images.get(images.size() - 1).load(bitmap);
            invalidate();
        }

        return true;
    }

    public void addImageGallery(int galleryId, int resourceType, Object object) {
        if (images != null) {
            int nextImgId = 1 + nextImageID;
            nextImageID++;
            images.add(new Img(nextImgId, galleryId, -1, context.getResources(), resourceType, object));
            images.get(images.size() - 1).load(galleryId);
            // The grid batch from InitTask is not counted; removeSelected decrements the same
            // counter for photos.
            if (resourceType == TYPE_PHOTO && !firstInit) {
                PhotoStudio.NUM_OF_SELECTED_IMAGES++;
            }
            invalidate();
        }
    }

    public void removeSelected() {
        if (images != null) {
            // Returns right after removing, so the for-each loop never advances its iterator past
            // the change.
            for (Img img : images) {
                if (currentImageId == img.id) {
                    if (img.resourceType == TYPE_PHOTO) {
                        PhotoStudio.NUM_OF_SELECTED_IMAGES--;
                    }
                    img.unload();
                    images.remove(img);
                    nothingSelected();
                    return;
                }
            }
        }
    }

    /**
     * An image with its bitmap and its placement: centre, per-axis scale and angle in radians,
     * plus the bounding box minX..maxY that setPos derives from them.
     */
    public class Img {
        public Bitmap nativeBitmap;
        public Bitmap b;
        public int width, height;
        public int displayWidth, displayHeight;
        public float centerX, centerY, scaleX, scaleY, angle;
        public float minX, maxX, minY, maxY;
        public boolean flipX;
        public boolean flipY;
        public int galleryImageId;
        private int id;
        private boolean firstLoad;
        public int resourceType;
        private int resourceId;
        public Object characteristic;

        public int filterPosition;

        public Drawable drawable;


        /**
         * For gallery or resource images; the bitmap is decoded later, by load.
         */
        public Img(int id, int galleryImageId, int resId, Resources resources, int resourceType, Object characteristic) {
            firstLoad = true;
            this.id = id;
            this.galleryImageId = galleryImageId;
            resourceId = resId;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            flipY = false;
            flipX = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(resources);
        }


        /**
         * For a ready bitmap. galleryImageId stays 0 because it is not set here.
         */
        public Img(int id, Bitmap bitmap, int resId, Resources resources, int resourceType, Object characteristic) {

            this.id = id;
            b = bitmap;
            resourceId = resId;
            this.resourceType = resourceType;
            firstLoad = true;
            this.characteristic = characteristic;
            flipY = false;
            flipX = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(resources);
        }

        public boolean isFlipY() {
            return flipY;
        }

        public boolean isFlipX() {
            return flipX;
        }

        private void getMetrics(Resources resources) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            // The larger screen side counts as width in landscape and the smaller as width in
            // portrait, whatever order DisplayMetrics reports them in.
            displayWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) : Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            displayHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) : Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        }

        public void load(Resources resources) {
            // Runs once per Img: firstLoad is cleared below, so later calls do nothing.
            if (firstLoad) {
                getMetrics(resources);
                if (resourceId > 0) {
                    // A positive resource id decodes a packaged resource bounded near 250 times
                    // scale pixels; with scale 3 that bound is 750.
                    b = ImageHelper.decodeSampledBitmapFromResource(resources, resourceId, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
                    if (galleryImageId != -1) {
                        Uri photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryImageId);
                        b = ExifUtil.rotateBitmap(context, photoUri, b);
                    }
                } else {
                    // Otherwise the photo comes from MediaStore by gallery id, at the smaller
                    // bound of 125 times scale, and is rotated by its EXIF data. On failure b
                    // keeps its previous value, which is null for a new gallery image.
                    Uri photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryImageId);
                    ContentResolver content = context.getApplicationContext().getContentResolver();
                    try (InputStream inputStream = content.openInputStream(photoUri)) {
                        b = ImageHelper.decodeSampledBitmapFromResource(inputStream, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
                        if (galleryImageId != -1) {
                            b = ExifUtil.rotateBitmap(context, photoUri, b);
                        }
                    } catch (Exception e) {
                        Log.e("BlenderArea", "photo " + galleryImageId + " not loaded", e);
                    }
                }
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float startScaleX = 1;
                float startScaleY = 1;

                float x = myWidth / 2;
                float y = myHeight / 2;
                // Fitting runs only in a grid batch and needs a decoded bitmap.
                if (firstInit && b != null) {
                    // Grow until the image covers its grid cell, then shrink back until it just fits
                    while (width * startScaleX < imageWidth || height * startScaleY < imageHeight) {
                        startScaleX *= 1.1;

                        startScaleY *= 1.1;
                    }
                    // Example: a 400x300 photo in a 500x500 cell grows by 1.1 six times, to about
                    // 708x531. It then shrinks in 0.5% steps until its height falls to about 498,
                    // leaving its width near 664. This second loop stops as soon as either side is
                    // within the cell.
                    while (width * startScaleX > imageWidth && height * startScaleY > imageHeight) {
                        startScaleX -= 0.005 * startScaleX;
                        startScaleY -= 0.005 * startScaleY;
                    }
                }

                firstLoad = false;
                // In a grid batch the image takes its cell centre with the fitted scale and no
                // rotation. Outside a grid batch it takes the full last* placement when the flag
                // is set, or else the view centre at the computed scale.
                if (firstInit && lookAtLastValues) {
                    setPos(lastX, lastY, startScaleX, startScaleY, 0);
                    lookAtLastValues = false;
                } else if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(x, y, startScaleX, startScaleY, 0);
                }
            }
        }

        /**
         * For an already decoded bitmap; no decoding happens here.
         */
        public void load(Bitmap bitmapF) {
            if (firstLoad) {
                b = bitmapF;
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float startScaleX = 1;

                float startScaleY = 1;

                // Integer division of the container's layout size, so an odd width of 1081 gives
                // 540.
                float x = EditorActivity.centerContainer.getLayoutParams().width / 2;

                float y = EditorActivity.centerContainer.getLayoutParams().height / 2;
                firstLoad = false;

                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(x, y, startScaleX, startScaleY, 0);
                }
            }
        }

        public void load(int galleryId) {
            if (firstLoad) {
                {
                    Uri photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryId);
                    ContentResolver content = context.getApplicationContext().getContentResolver();
                    try (InputStream inputStream = content.openInputStream(photoUri)) {
                        // Decoded with a bound of 180 times scale pixels and rotated by the
                        // photo's EXIF data.
                        b = ImageHelper.decodeSampledBitmapFromResource(inputStream, (int) (180 * scale + 0.5f), (int) (180 * scale + 0.5f));
                        if (galleryId != -1) {
                            b = ExifUtil.rotateBitmap(context, photoUri, b);
                        }
                    } catch (Exception e) {
                        Log.e("BlenderArea", "photo " + galleryId + " not loaded", e);
                    }
                }
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float startScaleX = 1;
                float startScaleY = 1;

                float x = myWidth / 2;
                float y = myHeight / 2;
                if (b != null) {
                    // Cover scaling: the larger of the two ratios fills the view on both sides. A
                    // 400x300 bitmap in a 1000x1500 view gives ratios 2.5 and 5, so the scale is
                    // 5. Outside a grid batch, setPos refuses any scale above 3 and falls back to
                    // the last* placement.
                    float widthRatio = myWidth / b.getWidth();
                    float heightRatio = myHeight / b.getHeight();
                    startScaleX = Math.max(widthRatio, heightRatio);
                    startScaleY = Math.max(widthRatio, heightRatio);
                }
                firstLoad = false;
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(x, y, startScaleX, startScaleY, 0);
                }
            }
        }

        /**
         * Recycles both bitmaps, so the Img cannot be drawn again. load will not run again either,
         * because firstLoad is already false.
         */
        public void unload() {
            drawable = null;

            {
                if (b != null) {
                    b.recycle();
                    b = null;
                }
                if (nativeBitmap != null) {
                    nativeBitmap.recycle();
                    nativeBitmap = null;
                }
            }
            characteristic = null;
        }

        public boolean setPos(PositionAndScale newImgPosAndScale) {
            // Outside anisotropic mode, the single uniform scale is used for both axes.
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(), newImgPosAndScale.getAngle());
        }


        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {

            // width / 2 is integer division, so a 401-pixel image counts as a half-width of 200
            // before scaling.
            float halfWidth = (width / 2) * scaleX;
            float halfHeight = (height / 2) * scaleY;
            float pointX1 = centerX - halfWidth;
            float pointY1 = centerY - halfHeight;
            float pointX2 = centerX + halfWidth;
            float pointY2 = centerY + halfHeight;
            float myWidth = BlenderArea.this.myWidth;
            float myHeight = BlenderArea.this.myHeight;
            // Refuses a placement whose box lies wholly beyond the margin at any edge, unless in a
            // grid batch or when PhotoStudio.changeAspect is set. With myWidth 1080 and margin 98,
            // a box whose left edge passes 982 or whose right edge is below 98 is refused.
            if (!firstInit && (pointX1 > myWidth - SCREEN_MARGIN || pointX2 < SCREEN_MARGIN || pointY1 > myHeight - SCREEN_MARGIN || pointY2 < SCREEN_MARGIN) && !PhotoStudio.changeAspect) {
                // A refused move resets this image to the shared last* values, which hold the last
                // accepted or selected placement.
                this.centerX = BlenderArea.lastX;
                this.centerY = BlenderArea.lastY;
                this.scaleX = lastScaleX;
                this.scaleY = lastScaleY;
                this.angle = lastAngle;
                return false;
            }
            // Outside a grid batch, scales above 3 or below 0.1 on either axis are refused the
            // same way.
            if ((scaleX > 3f && !firstInit) || (scaleY > 3f && !firstInit)) {
                this.centerX = BlenderArea.lastX;
                this.centerY = BlenderArea.lastY;
                this.scaleX = lastScaleX;
                this.scaleY = lastScaleY;
                this.angle = lastAngle;
                return false;
            }

            if ((scaleX < 0.1 && !firstInit) || (scaleY < 0.1 && !firstInit)) {
                this.centerX = BlenderArea.lastX;
                this.centerY = BlenderArea.lastY;
                this.scaleX = lastScaleX;
                this.scaleY = lastScaleY;
                this.angle = lastAngle;
                return false;
            }

            // Only accepted placements update the shared fallback values.
            lastX = centerX;
            lastY = centerY;
            lastScaleX = scaleX;
            lastScaleY = scaleY;
            lastAngle = angle;


            this.centerX = centerX;
            this.centerY = centerY;
            // Clamping matters only in a grid batch, since larger scales are refused above. The
            // box stored below still uses the unclamped scale.
            this.scaleX = scaleX > 3 ? 3 : scaleX;
            this.scaleY = scaleY > 3 ? 3 : scaleY;
            this.angle = angle;
            this.minX = pointX1;
            this.minY = pointY1;
            this.maxX = pointX2;
            this.maxY = pointY2;

            return true;
        }

        /**
         * Maps the point back through the inverse of the rotation about the rectangle's centre,
         * then tests it against the unrotated rectangle. For a 100x20 box centred at (50, 10) and
         * rotated 90 degrees, the point (50, 50) maps to (90, 10) and is inside.
         */
        public boolean pointInRotatedRect(float[] point, RectF rect, float degrees) {
            Matrix matrix = new Matrix();
            float[] mappedPoints = Arrays.copyOf(point, 2);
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
            // Unlike RectF.contains, points on the right and bottom edges count as inside.
            return !(x > rect.right || x < rect.left || y > rect.bottom || y < rect.top);
        }

        public boolean containsPoint(float x, float y) {
            RectF rectf = new RectF(minX, minY, maxX, maxY);
            // angle is stored in radians, while Matrix rotations take degrees.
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

                // restore undoes the rotation, so the next image draws unrotated.
                c.restore();
            } else {
                Log.v("testLog", "drawable null");
            }
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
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

        public float getMinX() {
            return minX;
        }

        public float getMaxX() {
            return maxX;
        }

        public float getMinY() {
            return minY;
        }

        public float getMaxY() {
            return maxY;
        }
    }
}
