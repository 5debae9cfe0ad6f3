/*
 * A custom Android view that keeps an ordered list of images and lets the user drag, scale and
 * rotate them through a MultiTouchController, for which it implements the object lookup, pose read
 * and pose write callbacks. Images arrive through init, which decodes gallery photos on a
 * background AsyncTask and then appends the erased bitmap from EraserController on the main
 * thread, or through the addImage variants. Each Img decodes its bitmap on its first successful
 * load, picks a starting center and scale, and stores the unrotated bounds that both draw and
 * containsPoint use. The static lastX, lastY, lastScaleX, lastScaleY and lastAngle fields are
 * shared by selection, loading and setPos: selection copies a pose into them, load reads them
 * while lookAtLastValues is set, and a rejected setPos puts the image back to them. Images are
 * drawn in list order and hit-tested from the end, so the last one in the list is the topmost.
 */
package com.belrevan.helpers.eraser;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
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
import android.widget.Toast;

import com.belrevan.EditorActivity;
import com.belrevan.R;
import com.belrevan.helpers.ExifUtil;
import com.belrevan.helpers.ImageHelper;
import com.belrevan.helpers.MultiTouchController;
import com.belrevan.helpers.appHelpers.PhotoStudio;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class EraserArea extends View implements MultiTouchController.MultiTouchObjectCanvas<EraserArea.Img> {

    /**
     * Only images of this type are painted by onDraw, and addImage counts them against
     * PhotoStudio.MAX_PHOTOS.
     */
    public static final int TYPE_PHOTO = 1;

    public Paint bitmapPaint;
    /**
     * Draws into the bitmap created in onSizeChanged; it stays null until the first size change.
     */
    public Canvas mCanvas;
    private Bitmap bitmap;
    /**
     * Set through the setters; InitTask divides them into grid cells, and load(Bitmap) centers its
     * image at half of them, so they must be set before init or addImage(Bitmap) runs.
     */
    public float centerContainerWidth, centerContainerHeight;
    public ArrayList<Img> images = new ArrayList<>();
    /**
     * -1 until something is selected; matched against Img.id, not against a list index.
     */
    public int currentImageId = -1;
    /**
     * Incremented before each new Img, so ids are unique and increasing within this view.
     */
    int nextImageID = 0;
    /**
     * Overwritten by setScale to widthPixels / 10 - 10 with integer division, e.g. 1080 px wide
     * gives 98; setPos rejects a pose that leaves less than this many pixels of the image inside
     * the container.
     */
    private static float SCREEN_MARGIN = 100;
    OnSelectInterface listener;
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<>(this);
    private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
    /**
     * Bit flags for UIMode: bit 1 enables rotation and bit 2 per-axis scaling instead of one
     * uniform scale.
     */
    private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;
    /**
     * Static, so the flag is shared by every instance in the process.
     */
    public static boolean isImageSelected;
    private int UIMode = UI_MODE_ROTATE;
    private static final float TOUCH_TOLERANCE = 8;
    private Paint linePaintTouchPointCircle = new Paint();
    /**
     * When true, the next Img load takes its pose from the last* fields and then clears this flag.
     */
    public static boolean lookAtLastValues = false;
    /**
     * Pose of the most recently selected or accepted image; lastAngle is in radians, as
     * containsPoint and draw convert it to degrees.
     */
    public static float lastX = 0;
    public static float lastY = 0;
    public static float lastScaleX = 1;
    public static float lastScaleY = 1;
    public static float lastAngle;
    /**
     * Density multiplier from setScale; the load methods multiply their decode target sizes by it.
     */
    float scale = 0;
    Context context;
    /**
     * True only while InitTask lays images out on a grid: load then fits each image to its cell,
     * and setPos skips its 0.1 to 3 scale limit.
     */
    public static boolean firstInit = false;
    /**
     * Static, so only the first onSizeChanged in the whole process allocates the backing bitmap
     * and canvas.
     */
    public static boolean firstCanvasInit = true;
    /**
     * Size of one grid cell computed by InitTask; load compares image sizes against it while
     * firstInit is set.
     */
    static float imageWidth, imageHeight;
    public int realWidth = 0;
    public int realHeight = 0;
    boolean toast = true;

    EditorActivity editorActivity;

    public void setEditorActivity(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    /**
     * Each constructor delegates down to the three-argument one, which assigns context before
     * setScale reads the display metrics from it.
     */
    public EraserArea(Context context) {
        this(context, null);
        this.context = context;
    }


    public void setCenterContainerHeight(float centerContainerHeight) {
        this.centerContainerHeight = centerContainerHeight;
    }

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    /**
     * The diagonal is measured in inches from pixels and dpi: 1080 x 1920 px at 480 dpi gives 2.25
     * by 4 inches, about 4.6 diagonal, so scale stays at density; above 6 inches it is density x
     * 1.5, above 9 inches density x 2.
     */
    public void setScale() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float wi = (float) dm.widthPixels / (float) (dm.densityDpi);
        float hi = (float) dm.heightPixels / (float) (dm.densityDpi);
        double screenInches = Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));
        scale = dm.density;
        if (screenInches > 9) {
            scale = dm.density * 2;
        } else if (screenInches > 6) {
            scale = (float) (dm.density * 1.5);
        }
        SCREEN_MARGIN = (dm.widthPixels / 10) - 10;
    }


    public EraserArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;

        setScale();
    }

    public EraserArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setScale();

    }


    /**
     * rez holds the grid as {columns, rows}; a null rez skips the grid layout. The task runs on
     * the shared thread pool executor, so it may run alongside other AsyncTasks.
     */
    public void init(ArrayList<Integer> imagesId, int rez[]) {
        new InitTask(imagesId, rez).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

    }

    /**
     * Loads and positions images off the main thread in doInBackground, then publishes them, adds
     * the erased bitmap and selects an image in onPostExecute.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

        ArrayList<Integer> imagesPathGalleryIds;
        int rez[];
        // the view's images, loaded here and handed over in onPostExecute: the main thread draws and touches them meanwhile
        ArrayList<Img> loaded = new ArrayList<>(images);

        public InitTask(ArrayList<Integer> imagesPathGalleryIds, int[] rez) {
            this.imagesPathGalleryIds = imagesPathGalleryIds;
            this.rez = rez;
        }


        @Override
        protected Boolean doInBackground(Boolean... params) {
            Resources res = context.getResources();

            if (imagesPathGalleryIds != null) {

                // Advanced once before the loop, so the first photo gets a fresh id and each
                // following photo the next one.
                nextImageID++;
                if (rez != null)
                    firstInit = true;

                for (int i = 0; i < imagesPathGalleryIds.size(); i++) {
                    // resourceId is -1, so load takes its content resolver branch; the gallery id
                    // is also kept as the characteristic.
                    loaded.add(new Img(nextImageID, imagesPathGalleryIds.get(i), -1, res, TYPE_PHOTO, imagesPathGalleryIds.get(i)));
                    nextImageID++;
                }

                bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            }

            // num also counts images that were already in the view, because loaded starts as a
            // copy of images.
            int num = loaded.size();
            ArrayList<Pair<Integer, Integer>> lastCoords = new ArrayList<>();
            if (firstInit && rez != null) {
                // Example: a 1000 x 600 container with rez {2, 3} gives 500 x 200 cells; the
                // nested loops walk column by column, giving centers (250,100), (250,300),
                // (250,500), (750,100) and so on. A count of 0 falls back to one cell spanning the
                // container.
                imageWidth = rez[0] > 0 ? centerContainerWidth / rez[0] : centerContainerWidth;
                imageHeight = rez[1] > 0 ? centerContainerHeight / rez[1] : centerContainerHeight;
                // centers of the grid cells the images are placed into
                for (int i = 0; i < (rez[0] > 0 ? rez[0] : 1); i++) {
                    for (int j = 0; j < (rez[1] > 0 ? rez[1] : 1); j++) {
                        Pair<Integer, Integer> pair = new Pair<>((int) (i * imageWidth + imageWidth / 2), (int) (j * imageHeight + imageHeight / 2));
                        lastCoords.add(pair);
                    }

                }
                lookAtLastValues = true;
                // Images beyond the number of cells are never loaded in this path, so their
                // drawable stays null and draw skips them.
                for (int i = 0; i < num; i++) {
                    if (lastCoords.size() > i) {
                        // Set again on each pass because load clears the flag once it has used the
                        // cell center.
                        lookAtLastValues = true;
                        lastX = lastCoords.get(i).first;
                        lastY = lastCoords.get(i).second;
                        loaded.get(i).load(res);
                    }
                }
            } else {
                for (int i = 0; i < num; i++) {
                    loaded.get(i).load(res);
                }

            }
            // Reset so that later loads and setPos calls go back to their normal behavior,
            // including the scale limits.
            firstInit = false;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isLoaded) {
            // Swapping the list here keeps the main thread working on the old list until loading
            // has finished.
            images = loaded;
            lookAtLastValues = false;
            // The erased bitmap is appended last as a photo, so selectLastImageByType selects it
            // rather than one of the loaded photos.
            addImage(EraserController.getMyInstance().erasedImage, TYPE_PHOTO, null);
            if (images.size() > 0) {
                selectLastImageByType(TYPE_PHOTO);
            }
            invalidate();
            // editorActivity must have been set with setEditorActivity before the task finishes.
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
        return images.size() == 0;
    }

    public Img getImage(int position) {
        return images.get(position);
    }

    /**
     * The replaced image is returned without unload; the caller decides whether to recycle its
     * bitmaps.
     */
    public Img changeImageAt(int position, Img img) {
        Img oldImg = images.get(position);
        images.set(position, img);
        return oldImg;
    }

    public void unloadImages() {
        if (images != null) {
            for (int i = 0, il = images.size(); i < il; i++) {
                images.get(i).unload();
            }
        }
    }

    public void loadImages(int[] imagesId) {

    }

    /**
     * Leaves images null: only methods that null-check it, such as onDraw, onTouchEvent,
     * unloadImages and removeAllImages, can run before the list is assigned again.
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

    public void setCenterContainerWidth(float centerContainerWidth) {
        this.centerContainerWidth = centerContainerWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (images != null) {
            // Images of other types stay in the list and can be hit-tested and selected, but they
            // are not painted here.
            for (int i = 0, il = images.size(); i < il; i++) {
                if (images.get(i).resourceType == TYPE_PHOTO) {
                    images.get(i).draw(canvas);
                }
            }
        }
    }

    /**
     * Cycles UIMode 1, 2, 0: rotation with uniform scale, then per-axis scale without rotation,
     * then uniform scale with no rotation.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // Both paths hand the event to multiTouchController and return its result.
        if (action == MotionEvent.ACTION_DOWN) {
            if (images != null) {
                int i;
                for (i = images.size() - 1; i >= 0; i--) {
                    if (images.get(i).containsPoint(x, y)) {
                        return multiTouchController.onTouchEvent(event);
                    }
                }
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
     * Scans from the end so the topmost image wins where images overlap; null means the touch hit
     * no image.
     */
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        int n = images.size();
        float x = touchPoint.getX(), y = touchPoint.getY();
        for (int i = n - 1; i >= 0; i--) {
            Img im = images.get(i);
            if (im.containsPoint(x, y))
                return im;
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

    /**
     * Copying the image's pose into the last* fields makes it the pose that a later rejected
     * setPos returns to.
     */
    public Img selectLastImage() {

        int pos = images.size() - 1;
        if (pos >= 0) {
            Img img = images.get(pos);
            currentImageId = img.id;
            if (listener != null) {
                listener.onSelectImage(currentImageId);
            }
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
        return null;

    }

    /**
     * Same as selectLastImage, but skips images of other types; returns null if no image has this
     * type.
     */
    public Img selectLastImageByType(int type) {

        for (int pos = images.size() - 1; pos >= 0; pos--) {
            Img img = images.get(pos);
            if (img.resourceType == type) {
                currentImageId = img.id;
                if (listener != null) {
                    listener.onSelectImage(currentImageId);
                }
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
    public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (img != null) {
            currentImageId = img.id;
            if (listener != null) {
                listener.onSelectImage(currentImageId);
            }
            if (img.galleryImageId != -1) {
                PhotoStudio.selectedImageGalleryId = img.galleryImageId;
            }
            lastX = img.getCenterX();
            lastY = img.getCenterY();
            lastScaleX = img.getScaleX();
            lastScaleY = img.getScaleY();
            lastAngle = img.getAngle();
            isImageSelected = true;

            // For photos the gallery id is copied even when it is -1, unlike the guarded copy
            // above.
            if (img.resourceType == TYPE_PHOTO) {
                PhotoStudio.selectedImageGalleryId = img.galleryImageId;
                EditorActivity.permissionToCloseTextOptions = true;
                editorActivity.populatePhotoFooter();
            }
        }
        invalidate();
    }

    public Img getLastImage() {
        if (images.size() > 0) {
            return images.get(images.size() - 1);
        }
        return null;
    }

    /**
     * Returns the topmost image of the given type, or null when there is none.
     */
    public Img getLastImageByType(int type) {
        for (int pos = images.size() - 1; pos >= 0; pos--) {
            if (images.get(pos).resourceType == type) {
                return images.get(pos);
            }
        }
        return null;
    }

    /**
     * unload runs before removal so the bitmaps are recycled while the list still holds the image.
     */
    public void removeLastImage() {
        if (images != null && images.size() > 0) {
            images.get(images.size() - 1).unload();
            images.remove(images.size() - 1);
            invalidate();
        }
    }


    /**
     * Matches by reference, not equals, and stops at the first match from the end; it does not
     * redraw.
     */
    public void removeImage(Img image) {
        for (int pos = images.size() - 1; pos >= 0; --pos) {
            if (images.get(pos) == image) {
                images.get(pos).unload();
                images.remove(pos);
                return;
            }
        }
    }

    public void removeAllImages() {
        if (images != null) {
            for (int pos = images.size() - 1; pos >= 0; pos--) {
                images.get(pos).unload();
                images.remove(pos);
            }
        }
    }

    /**
     * Entries of type 4 are removed without unload, so their bitmaps are not recycled here.
     */
    public void removeLastImageByType(int type) {
        for (int pos = images.size() - 1; pos >= 0; pos--) {
            if (images.get(pos).resourceType == type) {
                if (type != 4)
                    images.get(pos).unload();
                images.remove(pos);
                invalidate();
                return;
            }
        }
    }

    /**
     * In uniform mode the single scale reported is the mean of the two axes, e.g. 1.2 and 0.8 give
     * 1.0; the anisotropic and rotate flags come from UIMode.
     */
    public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2,
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
                img.getScaleX(),
                img.getScaleY(),
                (UIMode & UI_MODE_ROTATE) != 0,
                img.getAngle());
    }


    /**
     * A rejected pose returns false without a redraw; setPos has already put img back to the last*
     * pose.
     */
    public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok)
            invalidate();
        return ok;

    }

    public void addImage(int resourceId, int type, Object characteristic) {
        // Text (type 2) is checked against the limit here, but only stickers (type 0) and photos
        // increase a counter below.
        if ((PhotoStudio.NUM_OF_SELECTED_IMAGES >= PhotoStudio.MAX_PHOTOS && type == TYPE_PHOTO) || (PhotoStudio.NUM_OF_STICKERS >= PhotoStudio.MAX_PHOTOS && type == 0) || (PhotoStudio.NUM_OF_TEXT >= PhotoStudio.MAX_PHOTOS && type == 2)) {
            Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
        } else {
            nextImageID++;
            images.add(new Img(nextImageID, -1, resourceId, context.getResources(), type, characteristic));
            images.get(images.size() - 1).load(context.getResources());
            if (type == 0) {
                PhotoStudio.NUM_OF_STICKERS++;
            } else if (type == TYPE_PHOTO) {
                PhotoStudio.NUM_OF_SELECTED_IMAGES++;
            }
            invalidate();
        }
    }

    /**
     * Skips the PhotoStudio limits and counters and always returns true.
     */
    public boolean addImage(Bitmap bmp, int type, Object characteristic) {

        nextImageID++;
        images.add(new Img(nextImageID, bmp, 0, context.getResources(), type, characteristic));
        images.get(images.size() - 1).load(bmp);
        invalidate();

        return true;
    }

    /**
     * The Img gets resourceId -1, and load(int) decodes the photo and scales it to cover the
     * container.
     */
    public void addImageGallery(int imageId, int type, Object characteristic) {

        nextImageID++;
        images.add(new Img(nextImageID, imageId, -1, context.getResources(), type, characteristic));
        images.get(images.size() - 1).load(imageId);
        invalidate();
    }


    /**
     * currentImageId is not reset, so the listener is called with the id of the image just
     * removed.
     */
    public void removeSelected() {
        for (int i = 0; i < images.size(); i++) {
            if (currentImageId == images.get(i).id) {
                images.get(i).unload();
                images.remove(i);
                nothingSelected();
                break;
            }
        }
    }

    @Override
    public void nothingSelected() {
        if (listener != null) {
            listener.onSelectImage(currentImageId);
        }
        isImageSelected = false;
        invalidate();
    }

    /**
     * One placed image: its decoded bitmap and drawable, its pose (center, per-axis scale, angle
     * in radians) and the unrotated bounds derived from that pose by setPos.
     */
    public class Img {

        public float centerX, centerY, minX, maxX, minY, maxY, scaleX, scaleY, angle;
        public Bitmap b;
        public Bitmap nativeBitmap;
        public int id, resourceType, width, height, displayWidth, displayHeight;
        private int resourceId;
        public Drawable drawable;
        public int galleryImageId;
        public Object characteristic;
        public boolean flipX, flipY;
        public int filterPosition;
        /**
         * ARGB copy of b's pixels, one int per pixel, filled by setPixels.
         */
        private int[] pixels;


        public boolean isFlipY() {
            return flipY;
        }

        public boolean isFlipX() {
            return flipX;
        }

        /**
         * Each load variant does nothing once this is false; it stays true when decoding fails, so
         * a later load can try again.
         */
        private boolean firstLoad = true;

        public Img(int id, int galleryImageId, int resourceId, Resources res, int resourceType, Object characteristic) {
            this.id = id;
            this.galleryImageId = galleryImageId;
            this.resourceId = resourceId;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            flipX = flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(res);

        }

        public Img(int id, Bitmap bmp, int resourceId, Resources res, int resourceType, Object characteristic) {
            this.id = id;
            this.b = bmp;
            this.resourceId = resourceId;
            this.resourceType = resourceType;
            firstLoad = true;
            this.characteristic = characteristic;
            flipX = flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(res);
        }

        /**
         * Landscape takes the longer side as width, portrait the shorter: a 1080 x 2340 screen in
         * landscape gives 2340 x 1080.
         */
        private void getMetrics(Resources res) {
            DisplayMetrics metrics = res.getDisplayMetrics();
            displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    Math.max(metrics.widthPixels, metrics.heightPixels) :
                    Math.min(metrics.widthPixels, metrics.heightPixels);
            displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    Math.min(metrics.widthPixels, metrics.heightPixels) :
                    Math.max(metrics.widthPixels, metrics.heightPixels);
        }

        private void setPixels(Bitmap bmp) {
            if (bmp != null) {
                // One int per pixel, so a 1000 x 1000 bitmap takes about 4 MB in this array.
                pixels = new int[bmp.getWidth() * bmp.getHeight()];
                bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            }
        }

        public void load(Resources res) {

            if (firstLoad) {
                getMetrics(res);
                if (resourceId > 0) {
                    b = ImageHelper.decodeSampledBitmapFromResource(
                            res, resourceId, (int) ((250 * scale) + 0.5f), (int) ((250 * scale) + 0.5f));

                    if (galleryImageId != -1) { // also resourceId != -1
                        Uri selectedImage = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryImageId);
                        b = ExifUtil.rotateBitmap(getContext(), selectedImage, b);
                    }
                } else {
                    Uri selectedImage = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryImageId);
                    ContentResolver mContentResolver = context.getApplicationContext().getContentResolver();
                    try (InputStream stream = mContentResolver.openInputStream(selectedImage);) {
                        b = ImageHelper.decodeSampledBitmapFromResource(stream, (int) ((125 * scale) + 0.5f), (int) ((125 * scale) + 0.5f));
                        if (galleryImageId != -1) {
                            b = ExifUtil.rotateBitmap(getContext(), selectedImage, b);
                        }
                    } catch (Exception e) {
                        Log.e("EraserArea", "photo " + galleryImageId + " not loaded", e);
                    }
                }
                if (b == null) {
                    return;
                }


                setPixels(b);
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                // Half the container's layout width and height, i.e. its center, used when no
                // other position applies.
                int centerContainerWidth = EditorActivity.centerContainer.getLayoutParams().width / 2;
                int centerContainerHeight = EditorActivity.centerContainer.getLayoutParams().height / 2;
                float scale = 1;
                if (firstInit) {
                    // grow until the image covers its grid cell, then shrink until it just fits
                    while (width * scale < EraserArea.imageWidth || height * scale < EraserArea.imageHeight) {
                        scale *= 1.1;
                    }
                    while (width * scale > EraserArea.imageWidth && height * scale > EraserArea.imageHeight) {
                        scale -= 0.005 * scale;
                    }
                }
                firstLoad = false;
                // Grid layout: the cell center from InitTask, the fitted scale and no rotation.
                if (firstInit && lookAtLastValues) {
                    setPos(lastX, lastY, scale, scale, 0);
                    lookAtLastValues = false;
                } else if (lookAtLastValues) {
                    // Restores a saved pose, e.g. for an image reloaded in place of a selected
                    // one.
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(centerContainerWidth, centerContainerHeight, scale, scale, 0);
                }
            }
        }

        /**
         * Uses the bitmap as given, with no decoding or EXIF rotation, and centers it on the
         * view's own container fields at scale 1.
         */
        public void load(Bitmap bmp) {

            if (firstLoad) {
                this.b = bmp;

                drawable = new BitmapDrawable(getResources(), b);

                setPixels(b);

                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float centerContainerWidth = (EraserArea.this.centerContainerWidth / 2);
                float centerContainerHeight = (EraserArea.this.centerContainerHeight / 2);
                firstLoad = false;

                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(centerContainerWidth, centerContainerHeight, 1, 1, 0);
                }

            }
        }

        /**
         * Decodes to a 180 x scale target and sets the scale that makes the image cover the whole
         * container: a 540 x 720 image in a 1080 x 1080 container gives max(2, 1.5) = 2.
         */
        public void load(int imageGalleryId) {
            if (firstLoad) {

                Uri selectedImage = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageGalleryId);
                ContentResolver mContentResolver = context.getApplicationContext().getContentResolver();
                try (InputStream stream = mContentResolver.openInputStream(selectedImage)) {
                    b = ImageHelper.decodeSampledBitmapFromResource(stream, (int) ((180 * scale) + 0.5f), (int) ((180 * scale) + 0.5f));
                    if (imageGalleryId != -1) {
                        b = ExifUtil.rotateBitmap(getContext(), selectedImage, b);
                    }
                } catch (Exception e) {
                    Log.e("EraserArea", "photo " + imageGalleryId + " not loaded", e);
                }
                if (b == null) {
                    return;
                }


                drawable = new BitmapDrawable(getResources(), b);
                setPixels(b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                int centerContainerWidth = EditorActivity.centerContainer.getLayoutParams().width / 2;
                int centerContainerHeight = EditorActivity.centerContainer.getLayoutParams().height / 2;
                float widthScale = (float) EditorActivity.centerContainer.getLayoutParams().width / width;
                float heightScale = (float) EditorActivity.centerContainer.getLayoutParams().height / height;
                // setPos rejects a cover scale above 3 or below 0.1 unless firstInit is set, and
                // the image then takes the stored last pose.
                float coverScale = Math.max(widthScale, heightScale);
                firstLoad = false;
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(centerContainerWidth, centerContainerHeight, coverScale, coverScale, 0);
                }
            }
        }

        /**
         * After this, draw only logs, and since firstLoad stays false, no load variant decodes the
         * image again.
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
         * In anisotropic mode the per-axis scales are used; otherwise the controller's single
         * scale goes to both axes.
         */
        public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
            return setPos(newImgPosAndScale.getXOff(),
                    newImgPosAndScale.getYOff(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?
                            newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY()
                            : newImgPosAndScale.getScale(), newImgPosAndScale.getAngle());
        }

        /**
         * Example: width 400 with scaleX 1.5 gives wd_2 = 400 / 2 x 1.5 = 300 (the halving is
         * integer division), so center 500 gives minX 200 and maxX 800.
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            float xo, yo, wd_2, ht_2;
            wd_2 = width / 2 * scaleX;
            ht_2 = height / 2 * scaleY;
            xo = centerX - wd_2;
            yo = centerY - ht_2;
            float x = wd_2 + centerX;
            float y = ht_2 + centerY;

            // Rejects a pose that moves the image's left or top edge past the container size minus
            // SCREEN_MARGIN, or its right or bottom edge below SCREEN_MARGIN;
            // PhotoStudio.changeAspect turns this check off.
            if ((xo > (EditorActivity.centerContainer.getLayoutParams().width - EraserArea.SCREEN_MARGIN)
                    || x < EraserArea.SCREEN_MARGIN
                    || yo > (EditorActivity.centerContainer.getLayoutParams().height - EraserArea.SCREEN_MARGIN)
                    || y < EraserArea.SCREEN_MARGIN) && !PhotoStudio.changeAspect) {
                this.centerX = EraserArea.lastX;
                this.centerY = EraserArea.lastY;
                this.scaleX = EraserArea.lastScaleX;
                this.scaleY = EraserArea.lastScaleY;
                this.angle = EraserArea.lastAngle;
                return false;
            } else if (((scaleX > 3 || scaleY > 3) && !firstInit) || ((scaleX < 0.1 || scaleY < 0.1) && !firstInit)) {
                this.centerX = EraserArea.lastX;
                this.centerY = EraserArea.lastY;
                this.scaleX = EraserArea.lastScaleX;
                this.scaleY = EraserArea.lastScaleY;
                this.angle = EraserArea.lastAngle;
                return false;
            }
            // An accepted pose becomes the one that later rejections return to.
            EraserArea.lastX = centerX;
            EraserArea.lastY = centerY;
            EraserArea.lastScaleX = scaleX;
            EraserArea.lastScaleY = scaleY;
            EraserArea.lastAngle = angle;
            this.centerX = centerX;
            this.centerY = centerY;
            // A value above 3 can only reach these clamps while firstInit is set, since the check
            // above rejects it otherwise.
            this.scaleX = scaleX > 3 ? 3 : scaleX;
            this.scaleY = scaleY > 3 ? 3 : scaleY;
            this.angle = angle;
            this.minX = xo;
            this.minY = yo;
            this.maxX = x;
            this.maxY = y;
            return true;
        }

        /**
         * angleR is in degrees; the point is rotated back by the inverse of the box's rotation
         * about its center, then tested against the unrotated box.
         */
        public boolean pointInRotatedRect(float[] point, RectF box, float angleR) {
            Matrix mRotateMatrix = new Matrix();
            float[] pts = Arrays.copyOf(point, 2);

            mRotateMatrix.setRotate(angleR, box.centerX(), box.centerY());

            Matrix mRotateMatrixInverse = new Matrix();

            if (mRotateMatrix.invert(mRotateMatrixInverse)) {
                mRotateMatrixInverse.mapPoints(pts);
            } else {
                return false;
            }
            return inclusiveContains(box, pts[0], pts[1]);
        }

        /**
         * Counts points on the right and bottom edges as inside, which RectF.contains does not.
         */
        public boolean inclusiveContains(RectF r, float x, float y) {
            return !(x > r.right || x < r.left || y > r.bottom || y < r.top);
        }

        /**
         * The stored angle is in radians and the matrix needs degrees: pi / 2 becomes 90.
         */
        public boolean containsPoint(float x, float y) {
            return pointInRotatedRect(new float[]{x, y},
                    new RectF(minX, minY, maxX, maxY),
                    (float) ((angle * 180) / (Math.PI)));
        }

        /**
         * Bounds are the unrotated rectangle; the canvas is rotated about its center, and
         * save/restore keeps that rotation from reaching the next image drawn.
         */
        public void draw(Canvas canvas) {
            if (drawable != null) {

                canvas.save();

                float mx = (minX + maxX) / 2;
                float my = (minY + maxY) / 2;
                this.drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                canvas.translate(mx, my);
                canvas.rotate(angle * 180 / ((float) Math.PI));
                canvas.translate(-mx, -my);
                this.drawable.draw(canvas);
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
     * Called with currentImageId on each selection and again from nothingSelected.
     */
    public interface OnSelectInterface {
        void onSelectImage(int id);
    }
}
