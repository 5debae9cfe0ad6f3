/*
 * Lays out, draws and edits a collage of photos on an Android View. Images are held as Img layers
 * in a list whose order is the drawing order. Touches go through a MultiTouchController, which
 * picks the topmost layer under the finger and sends new centre, scale and angle values back
 * through the callbacks into Img.setPos. setPos accepts or rejects each transform and shares the
 * last accepted one through static fields, which the load methods and InitTask also use to place
 * new layers. An optional mask bitmap clips the finished drawing and ignores touch-downs on its
 * transparent pixels. InitTask decodes gallery photos in the background and, when given a grid
 * size, places one per cell before handing them to the list on the main thread.
 */
package com.belrevan.helpers.collage;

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
import com.belrevan.helpers.appHelpers.PhotoStudio;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Needs setWidth, setHeight and setEditorActivity before images are added or touched, because
 * placement, mask size and photo selection read them.
 */
public class CollageArea extends View implements MultiTouchController.MultiTouchObjectCanvas<CollageArea.Img> {

    /**
     * Width and height of one grid cell, computed by InitTask and read by the cover-fit loop in
     * Img.load(Resources). Being static, they are shared by every CollageArea.
     */
    static float imageWidth, imageHeight;
    private static final float TOUCH_TOLERANCE = 8;

    /**
     * The transform last accepted by Img.setPos, also recorded on selection. setPos writes it back
     * into an image when it rejects a move, and the load methods place a new image at it when
     * lookAtLastValues is set. The angle is in radians.
     */
    public static float lastX = 0, lastY = 0, lastAngle = 0, lastScaleX = 1f, lastScaleY = 1f;
    /**
     * One-shot request: the next Img.load call that sees it true positions the image from the last
     * values and then clears it.
     */
    public static boolean lookAtLastValues = false;
    /**
     * Static, so the backing bitmap in onSizeChanged is created only while this flag is still
     * true; it is cleared after the first creation.
     */
    public static boolean firstCanvasInit = true;
    /**
     * Row-major ARGB copy of mFinalMask, indexed as y * width + x by onTouchEvent.
     */
    int[] pixels;
    /**
     * True while InitTask lays photos out in a grid. During that phase setPos skips its margin and
     * scale-range checks, load(Resources) cover-fits each photo to its cell, and addImageGallery
     * does not count photos.
     */
    public boolean firstInit;


    /**
     * View-space size used for centring, margin checks and mask size. It comes from
     * setWidth/setHeight, not from layout.
     */
    public float myWidth, myHeight;
    private Bitmap bitmap;
    public Canvas mCanvas;

    Paint mPaint;

    Context context;
    OnSelectInterface listener;
    public static boolean isImageSelected = false;
    EditorActivity editorActivity;

    /**
     * Drawing order: later entries are drawn over earlier ones, and selection moves an image to
     * the end so it is on top. clearWorkArea sets it to null.
     */
    public ArrayList<Img> images = new ArrayList<Img>();

    /**
     * Id of the most recently selected image, -1 before any selection. Ids come from nextImageID,
     * which is pre-incremented, so the first id is 1.
     */
    int currentImageId = -1;
    int nextImageID = 0;

    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

    // pinch-zoom/rotate ui mode
    private static final int UI_MODE_ROTATE = 1;
    /**
     * Bit flags in UIMode: bit 1 turns rotation on, bit 2 switches from uniform scaling to
     * separate X/Y scaling.
     */
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

    private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();


    /**
     * Starts as rotation with uniform scale; trackballClicked cycles it.
     */
    private int UIMode = UI_MODE_ROTATE;

    private Paint linePaintTouchPointCircle = new Paint();
    public static final int TYPE_PHOTO = 1;
    /**
     * Decode-size multiplier from setScale: the display density, raised 1.5x above a six-inch
     * diagonal and 2x above nine inches.
     */
    float scale = 0;
    public int realWidth = 0;
    public int realHeight = 0;
    /**
     * Minimum overlap in pixels that setPos requires between an image's box and each view edge.
     * setScale overwrites it from the screen width, and because it is static the last instance to
     * call setScale sets it for all.
     */
    private static float SCREEN_MARGIN = 100;

    /**
     * Every constructor assigns context before setScale runs, because setScale reads the display
     * metrics through it. The shared paint is built without anti-aliasing.
     */
    public CollageArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
         setScale();

        mPaint = createPaint(false);
    }

    public void setEditorActivity(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    public CollageArea(Context context) {
        this(context, null);
        this.context = context;
        mPaint = createPaint(false);
    }

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }


    /**
     * Estimates the diagonal in inches from pixel counts divided by densityDpi. Example: 1080x1920
     * at 480 dpi gives 2.25 by 4 inches, a diagonal of about 4.59, so scale stays at the density.
     */
    public void setScale() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double wi = (double) metrics.widthPixels / (double) metrics.densityDpi;
        double hi = (double) metrics.heightPixels / (double) metrics.densityDpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);

        scale = metrics.density;
        if (screenInches > 9) {
            scale = scale * 2;
        } else {
            if (screenInches > 6) {
                scale = (float) (scale * 1.5);
            }
        }

        // For a 1080-pixel-wide screen the margin is 1080 / 10 - 10 = 98.
        int topAndBottomMargin = metrics.widthPixels / 10 - 10;

        SCREEN_MARGIN = topAndBottomMargin;
    }

    public CollageArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        setScale();
        mPaint = createPaint(false);
    }

    /**
     * Recycles every image bitmap and the backing bitmap, then drops the list. Afterwards images
     * is null. onDraw, unloadImages, removeLastImage, removeAllImages and InitTask.onPostExecute
     * check for that, but most other methods use the list directly and must not be called.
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
        myWidth = width;
    }

    public void setHeight(float height) {
        myHeight = height;
    }

    /**
     * With rez null each photo is centred. With rez holding column and row counts, the photos are
     * placed one per grid cell, sized from the view's current dimensions.
     */
    public void init(ArrayList<Integer> imagesIds, int[] rez) {
        new InitTask(imagesIds, rez).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Boolean[]) null); // one after the other: the tasks place the photos through the static fields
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
     * Swaps in place without unloading the old image, so the caller owns the returned image and
     * its bitmaps.
     */
    public Img changeImageAt(int index, Img newImage) {
        Img oldImage = images.get(index);
        images.set(index, newImage);
        return oldImage;
    }

    // Unload all the loaded images
    public void unloadImages() {
        if (images != null) {
            int num = images.size();
            for (int i = 0; i < num; i++) {
                images.get(i).unload();
            }
        }
    }

    public void loadImages(int[] ids) {

    }

    /**
     * Full-view mask whose alpha clips the photos in dispatchDraw and filters touches in
     * onTouchEvent.
     */
    Bitmap mFinalMask;

    /**
     * Stores a mutable copy, so the caller's bitmap can be changed or recycled separately, and
     * caches its pixels for hit testing.
     */
    public void setFinalMask(Bitmap bitmap) {
        mFinalMask = bitmap.copy(bitmap.getConfig(), true);
        pixels = new int[mFinalMask.getWidth() * mFinalMask.getHeight()];
        mFinalMask.getPixels(pixels, 0, mFinalMask.getWidth(), 0, 0, mFinalMask.getWidth(), mFinalMask.getHeight());
    }

    Drawable mDrawableMask;

    /**
     * Rasterises the drawable at myWidth x myHeight and refreshes the pixel cache. A null argument
     * re-renders the previous drawable if there is one; with none, mFinalMask becomes null and
     * masking and touch filtering stop.
     */
    public void setMask(Drawable mask) {
        initMask(mask);
        mFinalMask = makeBitmapMask(mDrawableMask);
        if (mFinalMask != null) {
            pixels = new int[mFinalMask.getWidth() * mFinalMask.getHeight()];
            mFinalMask.getPixels(pixels, 0, mFinalMask.getWidth(), 0, 0, mFinalMask.getWidth(), mFinalMask.getHeight());
        }
        invalidate();
    }

    Bitmap mask;

    /**
     * Registering this view as the callback lets an animated mask request redraws. A null argument
     * leaves the previous drawable in place.
     */
    private void initMask(Drawable mask) {
        if (mask != null) {
            mDrawableMask = mask;
            if (mask instanceof AnimationDrawable) {
                mask.setCallback(this);
            }
        }

    }

    /**
     * myWidth and myHeight must already be positive, because Bitmap.createBitmap rejects zero
     * dimensions. The result is also kept in the mask field.
     */
    private Bitmap makeBitmapMask(Drawable mDrawableMask) {
        if (mDrawableMask != null) {
            mask = Bitmap.createBitmap((int) myWidth, (int) myHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(mask);
            mDrawableMask.setBounds(0, 0, (int) myWidth, (int) myHeight);
            mDrawableMask.draw(tempCanvas);

            return mask;
        }
        return null;
    }

    /**
     * DST_IN keeps the pixels already drawn only where the mask is opaque, scaled by its alpha, so
     * transparent mask areas erase the photos.
     */
    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(
            PorterDuff.Mode.DST_IN);

    /**
     * The constructor flag turns anti-aliasing on and the next line overrides it with the
     * argument, so createPaint(false) gives a paint without anti-aliasing but with bitmap
     * filtering.
     */
    private Paint createPaint(boolean antiAlias) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(antiAlias);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (images != null) {
            int num = images.size();
            for (int i = 0; i < num; i++) {
                if (images.get(i).resourceType == TYPE_PHOTO) {
                    images.get(i).draw(canvas);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        setLayerType(LAYER_TYPE_HARDWARE, mPaint);
        super.dispatchDraw(canvas);
        if (mFinalMask != null && mPaint != null) {
            mPaint.setXfermode(mPorterDuffXferMode);
            canvas.drawBitmap(mFinalMask, 0, 0, mPaint);
            mPaint.setXfermode(null);
        }
    }

    /**
     * Cycles 0, 1, 2: mode 0 gives uniform scale without rotation, 1 adds rotation, and 2 gives
     * separate X/Y scale without rotation.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    boolean canTouch = true;
    boolean toast = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first pointer is tested against the mask.
        int imageX = (int) event.getX(0);
        int imageY = (int) event.getY(0);

        // a touch-down on a transparent pixel of the mask (where the mask hides the photo) is not handled
        if (event.getAction() == MotionEvent.ACTION_DOWN && mFinalMask != null) {
            // Row-major index into the cached mask pixels. A touch at (10, 2) on a 1080-wide mask
            // reads index 2 * 1080 + 10 = 2170.
            int position = imageY * mFinalMask.getWidth() + imageX;

            // Indexes outside the array, from touches outside the mask, go on to the controller.
            // Only ACTION_DOWN is filtered, so a gesture that starts on visible content can
            // continue over masked areas.
            if (position < pixels.length && position >= 0 && Color.alpha(pixels[position]) == 0) {
                return false;
            }
        }

        return multiTouchController.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (firstCanvasInit) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            firstCanvasInit = false;
        }

    }

    /**
     * Get the image that is under the single-touch point, or return null (canceling the drag op) if none
     */
    @Override
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        int n = images.size();
        float x = touchPoint.getX(), y = touchPoint.getY();
        for (int i = n - 1; i >= 0; i--) {
            Img im = images.get(i);
            if (im.containsPoint(x, y)) return im;
        }
        return null;
    }

    public boolean isImageSelected() {
        return isImageSelected;
    }

    /**
     * Linear search by id. Returns null when nothing has been selected or the selected image has
     * been removed.
     */
    public Img getSelectedImage() {
        for (Img image : images) {
            if (image.id == currentImageId) {
                return image;
            }
        }
        return null;
    }

    /**
     * Selects the topmost image of the given type with the same side effects as selectObject,
     * except the footer update: it notifies the listener, moves the image to the top, publishes
     * its gallery id and copies its transform into the last values. Returns null and leaves the
     * selection unchanged if no image has that type.
     */
    public Img selectLastImageByType(int type) {
        for (int i = images.size()-1 ; i>=0; i--) {
            Img image = images.get(i);
            if (image.resourceType==type) {
                currentImageId = image.id;
                if (listener != null) listener.onSelectImage(currentImageId);
                // Moving the image to the end makes it draw on top and be found first by
                // getDraggableObjectAtPoint.
                images.remove(image);
                images.add(image);


                if(image.imageIdGallery!=-1){
                    PhotoStudio.selectedImageGalleryId = image.imageIdGallery;
                }

                // Copying the transform here gives setPos a valid state to revert to if the first
                // move of this image is rejected.
                lastX = image.getCenterX();
                lastY = image.getCenterY();
                lastScaleX = image.getScaleX();
                lastScaleY = image.getScaleY();
                lastAngle = image.getAngle();

                isImageSelected = true;
                return image;

            }
        }
        return null;
    }

    /**
     * Select an object for dragging. Called whenever an object is found to be under the point (non-null is passed
     * in) or when the touch point changes or when something is released (null is passed in).
     */
    @Override
    public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (img != null) {
            currentImageId = img.id;
            if (listener != null) {
                listener.onSelectImage(currentImageId);
            }
            // remove followed by add moves the image to the top. remove matches by object
            // identity, since Img does not override equals.
            images.remove(img);
            images.add(img);


            if(img.imageIdGallery!=-1){
                PhotoStudio.selectedImageGalleryId = img.imageIdGallery;
            }
            lastX = img.getCenterX();
            lastY = img.getCenterY();
            lastScaleX = img.getScaleX();
            lastScaleY = img.getScaleY();
            lastAngle = img.getAngle();
            isImageSelected = true;

            // Photos also publish their gallery id, even when it is -1, and refresh the editor's
            // photo footer.
            if(img.resourceType==TYPE_PHOTO) {
                PhotoStudio.selectedImageGalleryId = img.imageIdGallery;
                EditorActivity.permissionToCloseTextOptions = true;
                editorActivity.populatePhotoFooter();

            }
        }
        invalidate();
    }

    public Img getLastImage() {
        if (images.size() > 0)
            return images.get(images.size()-1);

        return null;
    }

    public Img getLastImageByType(int type) {
        for (int i = images.size()-1 ; i>=0; i--) {
            Img image = images.get(i);

            if (image.resourceType==type) {
                return image;
            }
        }
        return null;
    }


    /**
     * Removes whatever is on top, regardless of type, and recycles its bitmaps.
     */
    public void removeLastImage() {
        if(images != null) {
            if (images.size() > 0) {
                images.get(images.size() - 1).unload();
                images.remove(images.size() - 1);
                invalidate();
            }
        }
    }

    /**
     * Matches by reference and removes only the topmost occurrence. It does not invalidate, so the
     * change appears on the next redraw.
     */
    public void removeImage(Img image) {
        for (int i = images.size()-1 ; i>=0; i--) {
            if(images.get(i)==image){
                images.get(i).unload();
                images.remove(i);
                break;
            }
        }
    }

    /**
     * Walks backwards so removing by index does not shift the entries not yet visited.
     */
    public void removeAllImages() {
        if (images != null) {
            for (int i = images.size() - 1; i >= 0; i--) {
                images.get(i).unload();
                images.remove(i);
            }
            images.clear();
        }
    }

    public void removeLastImageByType(int type) {
        for (int i = images.size()-1; i>=0; i--) {
            if(images.get(i).resourceType==type){
                // Images of type 4 are removed without unloading, so their bitmaps stay intact for
                // any other holder.
                if(type != 4){
                    images.get(i).unload();
                }
                images.remove(i);
                invalidate();
                break;
            }
        }

    }


    @Override
    public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(),
                img.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    @Override
    public boolean setPositionAndScale(Img image, MultiTouchController.PositionAndScale newImgPosAndScale,
                                       MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = image.setPos(newImgPosAndScale);
        if (ok) invalidate();
        return ok;
    }

    /**
     * Decodes the drawable resource on the calling thread. The image is centred, or placed at the
     * last values when lookAtLastValues is set.
     */
    public void addImage(int resourceId, int resourceType, Object characteristic) {

        int tempID = ++nextImageID;
        images.add(new Img(tempID, -1, resourceId, context.getResources(), resourceType, characteristic));

        images.get(images.size() - 1).load(context.getResources());
        invalidate();
    }

    /**
     * Takes the bitmap as it is. Unloading the image later recycles it, so the caller must stop
     * using it once it is handed over.
     */
    public boolean addImage(Bitmap bitmap, int type, Object characteristic) {

        int tempID = ++nextImageID;
        images.add(new Img(tempID, bitmap, 0, context.getResources(), type, characteristic));
        images.get(images.size() - 1).load(bitmap);
        invalidate();
        return true;
    }

    /**
     * Decodes the gallery photo on the calling thread. If it fails to open or decode, the image
     * stays in the list without a drawable.
     */
    public void addImageGallery(int imageIdGallery, int type, Object characteristic) {

        int tempID = ++nextImageID;
        images.add(new Img(tempID, imageIdGallery, -1, context.getResources(), type, characteristic));
        images.get(images.size() - 1).load(imageIdGallery);

        if (type == TYPE_PHOTO) {
            // The PhotoStudio photo count goes up here and down in removeSelected; photos added
            // while firstInit is set are not counted.
            if (!firstInit)
                PhotoStudio.NUM_OF_SELECTED_IMAGES++;
        }
        invalidate();
    }


    /**
     * Unloads the selected image and clears the selection through nothingSelected, which still
     * reports the removed id to the listener.
     */
    public void removeSelected() {
        for (int i = 0; i < images.size(); i++) {
            if (currentImageId == images.get(i).id) {
                if (images.get(i).resourceType == TYPE_PHOTO)
                    PhotoStudio.NUM_OF_SELECTED_IMAGES--;
                images.get(i).unload();
                images.remove(i);
                nothingSelected();
                break;
            }
        }
    }

    /**
     * Called when the object selection is canceled
     */
    @Override
    public void nothingSelected() {
        if (listener != null) {
            listener.onSelectImage(currentImageId);
        }
        isImageSelected = false;
        invalidate();
    }

    public interface OnSelectInterface {
        void onSelectImage(int id);
    }

    /**
     * One layer of the collage: a decoded bitmap with a centre, scales and an angle. minX..maxY
     * hold the unrotated bounds; rotation is applied only when drawing and hit testing.
     */
    public class Img {
        public Drawable drawable;
        public int displayWidth, displayHeight;
        /**
         * angle is in radians; draw and containsPoint convert it to degrees.
         */
        public float centerX, centerY, scaleX, scaleY, angle;
        public float minX, maxX, minY, maxY;
        public Bitmap nativeBitmap;
        public boolean flipX, flipY;
        public int filterPosition;

        public int width, height;
        private int resourceId;
        private int id;
        public int resourceType;
        public Object characteristic;
        /**
         * Makes each load method act only once. unload does not reset it, so an unloaded image is
         * never decoded again.
         */
        private boolean firstLoad = true;
        public int imageIdGallery = -1;
        public Bitmap b;

        /**
         * For resource and gallery images, -1 is passed for whichever id is unused. Nothing is
         * decoded until a load method runs.
         */
        public Img(int id, int imageIdGallery, int resourceId, Resources res, int resourceType, Object characteristic) {
            this.id = id;
            this.imageIdGallery = imageIdGallery;
            this.resourceId = resourceId;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            flipX = false;
            flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(res);
        }

        public boolean isFlipY() {
            return flipY;
        }

        public boolean isFlipX() {
            return flipX;
        }

        /**
         * The stored gallery id comes from the last argument, imageIdGal; the imageIdGallery
         * parameter is not read.
         */
        public Img(int id, int imageIdGallery, int resourceId, Resources res, int resourceType, Object characteristic,
                   int imageIdGal) {
            this.id = id;
            this.resourceId = resourceId;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            flipX = false;
            flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            this.imageIdGallery = imageIdGal;
            getMetrics(res);

        }

        /**
         * Keeps a reference to the supplied bitmap; load(Bitmap) later wraps the bitmap passed to
         * it.
         */
        public Img(int id, Bitmap b, int resourceId, Resources res, int resourceType, Object characteristic) {
            this.id = id;
            this.b = b;
            this.resourceId = resourceId;
            this.resourceType = resourceType;
            firstLoad = true;
            this.characteristic = characteristic;
            flipX = false;
            flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(res);
        }

        /**
         * Orders the screen sides by the current orientation, so displayWidth is the longer side
         * in landscape and the shorter one in portrait.
         */
        private void getMetrics(Resources res) {
            DisplayMetrics m = res.getDisplayMetrics();
            int w = m.widthPixels;
            int h = m.heightPixels;
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                displayWidth = Math.max(w, h);
                displayHeight = Math.min(w, h);
            } else {
                displayWidth = Math.min(w, h);
                displayHeight = Math.max(w, h);
            }
        }

        /**
         * Decodes from a drawable resource when resourceId is positive, otherwise from the
         * MediaStore by gallery id, then wraps the bitmap in a drawable and positions it. During
         * grid initialisation the scale is chosen to cover one cell; otherwise the image keeps
         * scale 1.
         */
        public void load(Resources res) {
            if (firstLoad) {
                getMetrics(res);
                // Asks ImageHelper for 250 * scale pixels each way, for example 750 at scale 3.
                // The gallery path below asks for half that.
                if (resourceId > 0) {
                    b = ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int) ((250 * scale) + .5f),
                            (int) ((250 * scale) + .5f));

                    if (imageIdGallery != -1) {
                        Uri selectedImage = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageIdGallery);
                        // Resource images that also have a gallery id are rotated to that photo's
                        // EXIF orientation.
                        b = ExifUtil.rotateBitmap(context, selectedImage, b);
                    }

                } else {
                    Uri selectedImage = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageIdGallery);

                    ContentResolver resolver = context.getApplicationContext()
                            .getContentResolver();

                    // On a failed open or decode the error is logged and b stays as it was (null
                    // for a newly built image), so the drawable below wraps nothing.
                    try (InputStream is = resolver.openInputStream(selectedImage)) {

                        b = ImageHelper.decodeSampledBitmapFromResource(is, (int) ((125 * scale) + .5f), (int) ((125 * scale) + .5f));

                        if (imageIdGallery != -1) {
                            b = ExifUtil.rotateBitmap(context, selectedImage, b);
                        }
                    } catch (Exception e) {
                        Log.e("CollageArea", "photo " + imageIdGallery + " not loaded", e);
                    }
                }

                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                // The default placement is the view centre at scale 1.
                float tempX = myWidth / 2, tempY = myHeight / 2;
                float tempScaleX = 1, tempScaleY = 1;
                // Cover-fit: grow in 10% steps until both sides cover the cell, then shrink in
                // 0.5% steps while both sides still exceed it. Example: a 200x100 photo in a
                // 500x400 cell grows to 1.1^15 ≈ 4.18, then shrinks nine times to about 3.99,
                // about 798x399. One factor is used for both axes, so the aspect ratio is kept.
                if (firstInit && b != null) {
                    while (((width * tempScaleX) < imageWidth) || ((height * tempScaleX) < imageHeight)) {
                        tempScaleX = (float) (tempScaleX * 1.1);

                    }
                    while (((width * tempScaleX) > imageWidth) && ((height * tempScaleX) > imageHeight)) {
                        tempScaleX = (float) (tempScaleX - (tempScaleX * 0.005));
                    }

                    tempScaleY = tempScaleX;
                }

                firstLoad = false;
                // In grid mode the cell centre comes from lastX/lastY, but scale and angle are the
                // fitted ones. Outside grid mode the whole last transform is reused. Either way
                // the flag is consumed.
                if (firstInit && lookAtLastValues) {
                    setPos(lastX, lastY, tempScaleX, tempScaleY, 0.0f);
                    lookAtLastValues = false;
                } else if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(tempX, tempY, tempScaleX, tempScaleY, 0.0f);
                }
            }
        }

        /**
         * Wraps the given bitmap without decoding it. The image is centred on the editor's
         * centerContainer, using its layout-params size, at scale 1 unless lookAtLastValues
         * supplies a transform.
         */
        public void load(Bitmap b) {
            if (firstLoad) {


                this.b = b;
                drawable = new BitmapDrawable(getResources(), this.b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float tempX = (EditorActivity.centerContainer.getLayoutParams().width / 2), tempY = (EditorActivity.centerContainer.getLayoutParams().height / 2);
                float tempScaleX = 1, tempScaleY = 1;

                firstLoad = false;
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos((tempX), (tempY), tempScaleX, tempScaleY, 0.0f);
                }
            }
        }

        /**
         * Decodes a MediaStore photo for about 180 * scale pixels, applies its EXIF rotation and
         * places it.
         */
        public void load(int galleryId) {
            if (firstLoad) {
                Bitmap temp = null;

                Uri selectedImage = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryId);

                ContentResolver resolver = context.getApplicationContext()
                        .getContentResolver();
                try(InputStream is = resolver.openInputStream(selectedImage)) {

                    temp = ImageHelper.decodeSampledBitmapFromResource(is, (int) ((180 * scale) + .5f), (int) ((180 * scale) + .5f));

                    if (galleryId != -1) {
                        temp = ExifUtil.rotateBitmap(context, selectedImage, temp);
                    }
                    b = temp;
                    drawable = new BitmapDrawable(getResources(), b);
                    width = drawable.getIntrinsicWidth();
                    height = drawable.getIntrinsicHeight();
                    float tempX = (myWidth / 2), tempY = ((myHeight / 2));
                    float tempScaleX = 1, tempScaleY = 1;

                    // Photos wider than a third of the view are shrunk to that width on both axes.
                    // For example, 540 px in a 900 px view gives 300 / 540 ≈ 0.56. The height is
                    // not checked.
                    if (width > myWidth / 3) {
                        tempScaleX = myWidth / 3 / width;
                        tempScaleY = myWidth / 3 / width;
                    }

                    firstLoad = false;
                    if (lookAtLastValues) {
                        setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                        lookAtLastValues = false;
                    } else {
                        setPos((tempX), (tempY), tempScaleX, tempScaleY, 0.0f);
                    }
                } catch (Exception e) {
                    Log.e("CollageArea", "photo " + galleryId + " not loaded", e);
                }


            }
        }

        /**
         * Recycles both bitmaps, so any other holder, such as the caller of addImage(Bitmap), must
         * stop using them. Dropping the drawable makes draw skip this image.
         */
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
            characteristic = null;
        }


        /**
         * In anisotropic mode the controller's separate X/Y scales are used; otherwise its single
         * scale goes to both axes.
         */
        public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX(): newImgPosAndScale.getScale(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(), newImgPosAndScale.getAngle());
        }


        /**
         * Outside grid initialisation, a transform is rejected and the image reset to the last
         * accepted one if the box would keep less than SCREEN_MARGIN inside the view on some side,
         * unless PhotoStudio.changeAspect is set. It is also rejected if a scale leaves 0.1..3.
         * Accepted values become the new last values.
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {

            // width/2 is integer division, so odd sizes lose half a pixel: width 101 at scale 2
            // gives 100, not 101.
            float halfScaledWidth = ((width/2) * scaleX);
            float halfScaledHeight = ((height/2) * scaleY);

            float minX = centerX - halfScaledWidth;
            float minY = centerY - halfScaledHeight;
            float maxX = centerX + halfScaledWidth;
            float maxY = centerY + halfScaledHeight;

            float tempWidth = myWidth;
            float tempHeight = myHeight;

            // Tests only the unrotated box. With a 1000-wide view and a margin of 98, minX = 920
            // is rejected because it exceeds 902. The reset leaves minX..maxY unchanged.
            if ((minX > tempWidth - SCREEN_MARGIN || maxX < SCREEN_MARGIN ||
                    minY > tempHeight - SCREEN_MARGIN || maxY < SCREEN_MARGIN)) {
                if (!firstInit && !PhotoStudio.changeAspect) {
                this.centerX = lastX;
                    this.centerY = lastY;
                    this.scaleX = lastScaleX;
                    this.scaleY = lastScaleY;
                    this.angle = lastAngle;
                    return false;
                }
            }

            // During grid initialisation any scale is accepted here and only capped at 3 below.
            if ((scaleX > 3 && !firstInit) || (scaleY > 3 && !firstInit) || (scaleX < 0.1 && !firstInit) || (scaleY < 0.1 && !firstInit)) {
                        this.centerX = lastX;
                        this.centerY = lastY;
                        this.scaleX = lastScaleX;
                        this.scaleY = lastScaleY;
                        this.angle = lastAngle;
                        return false;
            }

                // Recording the values here lets the next rejected move revert to this transform.
                lastX = centerX;
                lastY = centerY;
                lastScaleX = scaleX;
                lastScaleY = scaleY;
                lastAngle = angle;

                this.centerX = centerX;
                this.centerY = centerY;

                // The cap only matters during grid initialisation, because other calls above 3
                // were already rejected.
                this.scaleX = scaleX > 3 ? 3 : scaleX;
                this.scaleY = scaleY > 3 ? 3 : scaleY;
                this.angle = angle;
                this.minX = minX;
                this.minY = minY;
                this.maxX = maxX;
                this.maxY = maxY;
                return true;
        }

        /**
         * Rotates the point by the inverse of angle (in degrees) about the rectangle's centre,
         * then tests it against the unrotated rectangle. This is the same as testing the original
         * point against the rotated rectangle.
         */
        public boolean pointInRotatedRect(float[] test, RectF rect, float angle) {

            Matrix matrix = new Matrix();

            // Works on a copy so the caller's array is not changed.
            float[] testClone = Arrays.copyOf(test, 2);

            matrix.setRotate(angle, rect.centerX(), rect.centerY());

            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse))
                return false;
            inverse.mapPoints(testClone);

            return inclusiveContains(rect, testClone[0], testClone[1]);
        }

        /**
         * Unlike RectF.contains, points on the right and bottom edges count as inside.
         */
        public boolean inclusiveContains(RectF rect, float x, float y) {
            if (x > rect.right
                    || x < rect.left
                    || y > rect.bottom
                    || y < rect.top) {

                return false;

            }
            return true;
        }

        /**
         * angle is stored in radians, while Matrix.setRotate takes degrees; π/2 becomes 90.
         */
        public boolean containsPoint(float x, float y) {
            RectF newRect = new RectF(minX, minY, maxX, maxY);
            float tempAngle = (float) (angle * 180 / Math.PI);
            return pointInRotatedRect(new float[]{x, y}, newRect, tempAngle);

        }

        /**
         * Rotates the canvas about the centre of the stored bounds, so the drawable stretched to
         * those bounds turns in place. save and restore keep the rotation from affecting later
         * images.
         */
        public void draw(Canvas canvas) {
            if (drawable != null) {

                canvas.save();
                float tempMaxX = maxX;
                float tempMinX = minX;
                float tempMaxY = maxY;
                float tempMinY = minY;
                float newCenterX = (tempMaxX + tempMinX) / 2, newCenterY = (tempMaxY + tempMinY) / 2;

                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                float tempAngle = angle * 180f / (float) Math.PI;
                canvas.translate(newCenterX, newCenterY);
                canvas.rotate(tempAngle);
                canvas.translate(-newCenterX, -newCenterY);
                drawable.draw(canvas);
                canvas.restore();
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


    /**
     * Builds Img objects for gallery photos and decodes them off the main thread, then hands them
     * to the view. It reads and writes firstInit, nextImageID and the static layout values from
     * the background thread.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        ArrayList<Integer> imagesIds;
        int[] rez;
        ArrayList<Img> loaded = new ArrayList<>(); // loaded here, handed to images on the main thread, which draws them meanwhile

        public InitTask(ArrayList<Integer> ids, int[] rez) {
            this.imagesIds = ids;
            this.rez = rez;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            Resources res = context.getResources();
            if (imagesIds != null) {
                ++nextImageID;
                if (rez != null)
                    firstInit = true;
                for (int i = 0; i < imagesIds.size(); i++) {

                    // The gallery id is passed both as the gallery id and as the characteristic.
                    // resourceId -1 makes load(Resources) take the gallery path.
                    loaded.add(new Img(nextImageID, imagesIds.get(i), -1, res, TYPE_PHOTO, imagesIds.get(i)));
                    ++nextImageID;
                }
            }


            int size = loaded.size();
            ArrayList<Pair<Integer, Integer>> coordnates = new ArrayList<>();
            if (firstInit && rez != null) {
                // The cell size is the view size (myWidth/myHeight before layout) divided by the
                // column count rez[0] and the row count rez[1]. A count of zero or less means a
                // single cell along that axis.
                imageWidth = ((rez[0] > 0 ? (getWidth() > 0 ? getWidth() : myWidth) / rez[0] : (getWidth() > 0 ? getWidth() : myWidth)));
                imageHeight = ((rez[1] > 0 ? (getHeight() > 0 ? getHeight() : myHeight) / rez[1] : (getHeight() > 0 ? getHeight() : myHeight)));
                // Cell centres are listed column by column. Example: a 1000x800 view with rez {2,
                // 2} gives 500x400 cells centred at (250,200), (250,600), (750,200), (750,600).
                for (int j = 0; j < (rez[0] > 0 ? rez[0] : 1); j++) {
                    for (int k = 0; k < (rez[1] > 0 ? rez[1] : 1); k++) {
                        coordnates.add(new Pair<>((int) ((imageWidth / 2) + (j * imageWidth)), (int) ((imageHeight / 2) + (k * imageHeight))));
                    }
                }

                // Each photo gets the next cell centre through the static last values before load
                // reads them. Photos beyond the number of cells are never loaded and keep a null
                // drawable.
                lookAtLastValues = true;
                for (int i = 0; i < size; i++) {
                    if (coordnates.size() > i) {
                        lookAtLastValues = true;
                        lastX = coordnates.get(i).first;
                        lastY = coordnates.get(i).second;
                        loaded.get(i).load(res);
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    loaded.get(i).load(res);
                }
            }

            // Grid mode ends here, so later moves are subject to the normal margin and scale
            // checks.
            firstInit = false;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (images != null) // null once clearWorkArea ran
                images.addAll(loaded);
            // Selecting the topmost photo records its transform as the last values and notifies
            // the listener.
            if (images != null && images.size() > 0)
                selectLastImageByType(TYPE_PHOTO);

            invalidate();
            editorActivity.progressBar.setVisibility(GONE);
            editorActivity.progressBar.clearAnimation();

        }

        @Override
        protected void onCancelled() {

        }
    }
}
