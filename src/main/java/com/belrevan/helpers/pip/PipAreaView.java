/*
 * Holds a list of pictures, loads their bitmaps from app resources, the media store or a given
 * Bitmap, sizes each so it covers a central container, and lets the user drag and scale them
 * through MultiTouchController, whose callbacks this view implements. onDraw paints only the first
 * list entry, while selection moves the chosen entry to the end, where hit-testing looks first.
 * Static fields (lastCenterX, lastScaleX and the rest, lookAtLastValues, isImageSelected) are
 * shared by every instance and carry the latest accepted position between selection, loading and
 * the clamping in Img.setPos. InitTask decodes off the main thread and swaps the list in on the
 * main thread, box-blurring the first picture when the view is a background view. Touches reach
 * the controller only when EditorActivity's static selection state matches this view's role.
 */
package com.belrevan.helpers.pip;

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
import android.view.MotionEvent;
import android.view.View;

import com.belrevan.EditorActivity;
import com.belrevan.gpuimage.GPUImage;
import com.belrevan.gpuimage.GPUImageBoxBlurFilter;
import com.belrevan.helpers.ExifUtil;
import com.belrevan.helpers.GPUImageGLSurfaceView;
import com.belrevan.helpers.ImageHelper;
import com.belrevan.helpers.MultiTouchController;
import com.belrevan.helpers.appHelpers.PhotoStudio;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class PipAreaView extends View implements MultiTouchController.MultiTouchObjectCanvas<PipAreaView.Img> {

    /**
     * Recomputed by setScale as a tenth of the screen width minus ten, in integer pixels: a 1080
     * px wide screen gives 1080 / 10 - 10 = 98.
     */
    private static float SCREEN_MARGIN = 100;

    /**
     * Order matters: the last entry counts as topmost for getDraggableObjectAtPoint and the
     * getLast/removeLast methods, and selection moves the picked entry to the end, yet onDraw
     * paints only index 0.
     */
    public ArrayList<Img> images = new ArrayList<Img>();
    public Img frame;
    /**
     * -1 means nothing is selected; ids come from nextImageID after a pre-increment, so they start
     * at 1 and -1 never matches an Img.
     */
    int currentImageId = -1;
    Context context;
    int nextImageID = 0;
    EditorActivity editorActivity;
    /**
     * True while InitTask runs: setPos then skips its container and scale clamping, and
     * load(Resources) and reloadImage center a picture instead of restoring the shared last
     * values.
     */
    public boolean firstInit;
    /**
     * Size of the area every picture must cover; load, reloadImage and setPos read it, so set it
     * before init or addImage. With zero sizes the fit loop never runs and a freshly loaded
     * picture gets scale 1.2.
     */
    public float centerContainerWidth;
    public float centerContainerHeight;

    public void setEditorActivity(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    /**
     * Builds on a copy of the current list: it appends one type-1 Img per gallery id, runs
     * load(Resources) on every entry in the background, then installs the result and hides the
     * editor's progress bar.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        int[] resourceIds;
        ArrayList<Integer> imagesGalleryIds;
        // the view's images, loaded here and handed over in onPostExecute: the main thread draws and touches them meanwhile
        ArrayList<Img> loaded = new ArrayList<>(images);

        /**
         * Either argument may be null; a null gallery list only makes the task reload the entries
         * already present.
         */
        public InitTask(ArrayList<Integer> imagesGalleryIds, int[] resourceIds ) {
            this.imagesGalleryIds = imagesGalleryIds;
            this.resourceIds = resourceIds;
        }
        @Override
        protected Boolean doInBackground(Boolean... params) {
            Resources res = context.getResources();
            if( imagesGalleryIds != null ) {
                // The id counter is advanced before the first use and after each one, so
                // consecutive gallery pictures get consecutive ids and the counter ends one past
                // the last id handed out.
                nextImageID++;
                for( int i = 0; i < imagesGalleryIds.size(); i++ ) {
                    loaded.add(new Img(nextImageID, imagesGalleryIds.get(i) ,-1, res, 1, imagesGalleryIds.get(i)));
                    nextImageID++;
                }
                bitmapPaint = new Paint(Paint.DITHER_FLAG);
            }
            int n = loaded.size();
            for (int i = 0; i < n; i++) {
                loaded.get(i).load(res);
            }
            return true;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so every setPos issued during loading
            // bypasses clamping.
            firstInit = true;
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean val) {
            // The whole list is replaced at once on the main thread. editorActivity must already
            // be set by this point, because its progress bar is dereferenced next.
            images = loaded;
            invalidate();
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();

            // A background view blurs its first picture. The GPU input is a copy of nativeBitmap
            // when one exists (otherwise of b), so the filter source is kept apart from the shown
            // bitmap.
            if (backgroundView && images != null && images.size() > 0) {

                Img img = images.get(0);
                if (img != null && img.b != null) {
                    Bitmap nativeBitmap = null;
                    if (img.nativeBitmap == null) {
                        if (img.b != null) {
                            nativeBitmap = img.b.copy(img.b.getConfig(), true);
                        }
                    } else {
                        nativeBitmap = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);
                    }
                    // Makes the next first load or reloadImage of any Img restore the shared last
                    // position, once firstInit has been cleared, instead of centering.
                    PipAreaView.lookAtLastValues = true;
                    GPUImage gpuImage = new GPUImage(context);
                    gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
                    gpuImage.setImage(nativeBitmap);

                    GPUImageBoxBlurFilter mediumBlur = new GPUImageBoxBlurFilter();
                    gpuImage.setFilter(mediumBlur);


                    // The filtered result becomes the shown bitmap, nativeBitmap becomes a
                    // separate mutable copy of it, and a new drawable is built so draw uses the
                    // blurred pixels.
                    img.b = gpuImage.getBitmapWithFilterApplied();
                    img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
                    img.drawable = new BitmapDrawable(getResources(), img.b);

                    // Records filter position 21 on the picture.
                    img.filterPosition = 21;
                    invalidate();

                    // The temporary copy handed to GPUImage is recycled once the filtered result
                    // has been stored on the Img.
                    if (nativeBitmap != null) {
                        nativeBitmap.recycle();
                    }
                }

            }

            // Clearing the flag here re-enables clamping in setPos for every later gesture.
            firstInit = false;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also clears the flag, since onPostExecute will not run to do it.
            firstInit = false;
        }
    }


    /**
     * Static, so one view's load or reload can consume a flag raised elsewhere. Each first load or
     * reload that reads it set to true clears it.
     */
    public static boolean lookAtLastValues = false;
    /**
     * Latest accepted position, written by selection and by every setPos. setPos copies these into
     * the Img on every path, so after a call they are its real position, and rejected moves fall
     * back to them.
     */
    public static float lastCenterX = 0, lastCenterY = 0, lastScaleX = 1, lastScaleY = 1, lastAngle = 0;
    static float imageWidth;
    static float imageHeight;
    /**
     * Static: when one instance has created its offscreen bitmap in onSizeChanged, later instances
     * skip creating theirs unless the flag is set back to true.
     */
    public static boolean isImageSelected = false, firstCanvasInit = true;

    public PipAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // context must be assigned before setScale, which reads display metrics through it.
        this.context = context;
        setScale();
        frame = null;
    }

    /**
     * Chains to the two-argument constructor and from there to the three-argument one, so the
     * context, scale and frame fields are set on the way.
     */
    public PipAreaView(Context context) {
        this(context, null);
        this.context = context;
        frame = null;
    }

    OnSelectInterface listener;

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    /**
     * Display density, boosted for large screens by setScale; every decode target size in Img is
     * multiplied by it.
     */
    float scale = 0;

    /**
     * Derives the diagonal in inches from pixel size over densityDpi. For 1080x1920 at 480 dpi
     * that is sqrt(2.25² + 4²) ≈ 4.59, so scale stays equal to density (3.0). For 1600x2560 at 320
     * dpi it is sqrt(5² + 8²) ≈ 9.43, which is above 9, so density 2.0 becomes 4.0.
     */
    public void setScale() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int dens = dm.densityDpi;
        int wi = dm.widthPixels;
        int hi = dm.heightPixels;
        double widthInches = (double) wi / (double) dens;
        double heightInches = (double) hi / (double) dens;
        double x = Math.pow(widthInches, 2);
        double y = Math.pow(heightInches, 2);
        double screenInches = Math.sqrt(x + y);
        scale = dm.density;

        if (screenInches > 9.0) {
            scale *= 2.0;
        } else if (screenInches > 6.0) {
            scale *= 1.5;
        }

        SCREEN_MARGIN = (dm.widthPixels / 10) - 10;
    }

    public PipAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        setScale();
        frame = null;
    }

    /**
     * Recycles every picture's bitmaps and the offscreen bitmap, then empties the list.
     * firstCanvasInit is left as it is, so onSizeChanged does not create a new offscreen bitmap.
     */
    public void clearPiPAreaView() {
        unloadImages();
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        images.clear();
    }

    public void setCenterContainerWidth(float centerContainerWidth) {
        this.centerContainerWidth = centerContainerWidth;
    }

    public void setCenterContainerHeight(float centerContainerHeight) {
        this.centerContainerHeight = centerContainerHeight;
    }

    /**
     * The thread-pool executor lets this task run beside other AsyncTasks. Call setEditorActivity
     * and the container setters first, since onPostExecute and load rely on them.
     */
    public void init(ArrayList<Integer> imagesGalleryIds, int[] resourceIds) {
        InitTask task = new InitTask(imagesGalleryIds,resourceIds);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
    }

    public int getNumOfImages() {
        return images.size();
    }

    public boolean noImages() {
        return images.size()==0;
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public Img getImage(int i) {
        return images.get(i);
    }

    public void loadImages(int[] resourceIds) {

    }

    /**
     * Swaps without unloading, so the returned Img still holds its bitmaps and the caller owns
     * them.
     */
    public Img changeImageAt(int index, Img img) {
        Img imgTmp = images.get(index);
        images.set(index, img);
        return imgTmp;
    }

    /**
     * Recycles bitmaps but keeps the entries, so later draws of them only log a missing drawable.
     */
    public void unloadImages() {
        for (int i = 0, n = images.size(); i < n; i++)
            images.get(i).unload();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (images.size() == 0)
            return;

        if (images.get(0) != null) {
            images.get(0).draw(canvas);
        }
    }

    /**
     * Cycles UIMode through 0, 1 and 2. Bit 1 enables rotation and bit 2 separate x/y scaling, so
     * 0 means uniform scaling without rotation. setPos resets the angle to zero in every mode.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (backgroundView) {
            if (EditorActivity.WHAT_IS_SELECTED == PhotoStudio.PIP_BACKGROUND && EditorActivity.currentMainType == PhotoStudio.PIP)
                return multiTouchController.onTouchEvent(event);
            else
                return false;
        } else {
            if (EditorActivity.WHAT_IS_SELECTED == PhotoStudio.PIP_PIP && EditorActivity.currentMainType == PhotoStudio.PIP)
                return multiTouchController.onTouchEvent(event);
            else
                return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // your Canvas will draw onto the defined Bitmap
        if (firstCanvasInit == true) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            firstCanvasInit = false;
        }
    }

    @Override
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        int n = images.size();
        float x = touchPoint.getX(), y = touchPoint.getY();
        for (int i = n - 1; i >= 0; i--) {
            if (images.get(i).resourceType == 1) {
                Img im = images.get(i);
                if (im.containsPoint(x, y))
                    return im;
            }
        }
        return null;
    }

    /**
     * Counts entries whose resourceType equals type; an empty list gives 0.
     */
    public int countImagesByType(int type) {
        int count = 0;
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type)
                count++;
        }
        return count;
    }

    /**
     * Reads the static flag, so the result reflects the latest selection in any instance.
     */
    public boolean isImageSelected() {
        return isImageSelected;
    }

    /**
     * Linear search by id; returns null while currentImageId is -1.
     */
    public Img getSelectedImage() {
        for (Img p : images) {
            if (p.id == currentImageId)
                return p;
        }
        return null;
    }

    /**
     * Selects the last entry of the given type the same way a touch does: it notifies the
     * listener, moves the entry to the end and seeds the shared last values from it. With no entry
     * of that type it returns null and leaves the selection unchanged.
     */
    public Img selectLastImageByType(int imageType) {
        for (int i = images.size() - 1; i >= 0; i--) {
            Img p = images.get(i);

            if (p.resourceType == imageType) {
                currentImageId = p.id;
                if (listener != null)
                    listener.onSelectImage(currentImageId);

                // Removing and re-adding during the loop is fine here, because the method returns
                // right after.
                images.remove(p);
                images.add(p);

                if (p.imageGalleryId != -1) {
                    PhotoStudio.selectedImageGalleryId = p.imageGalleryId;
                }


                // Seeding the shared values from this picture makes setPos fall back to its own
                // position, not to a previously selected one.
                lastCenterX = p.getCenterX();
                lastCenterY = p.getCenterY();
                lastScaleX = p.getScaleX();
                lastScaleY = p.getScaleY();
                lastAngle = p.getAngle();

                isImageSelected = true;
                return p;
            }
        }
        return null;
    }

    @Override
    public void selectObject(Img obj, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);

        if (obj != null) {
            currentImageId = obj.id;

            if (listener != null)
                listener.onSelectImage(currentImageId);

            images.remove(obj);
            images.add(obj);

            if (obj.imageGalleryId != -1) {
                PhotoStudio.selectedImageGalleryId = obj.imageGalleryId;
            }

            lastCenterX = obj.getCenterX();
            lastCenterY = obj.getCenterY();
            lastScaleX = obj.getScaleX();
            lastScaleY = obj.getScaleY();
            lastAngle = obj.getAngle();

            isImageSelected = true;

            // For type 1 the gallery id is copied even when it is -1, and text-option closing is
            // allowed in the editor.
            if (obj.resourceType == 1) {
                PhotoStudio.selectedImageGalleryId = obj.imageGalleryId;
                EditorActivity.permissionToCloseTextOptions = true;
            }
        }
        invalidate();
    }
    public Img getLastImage() {
        if( images.size() > 0 )
            return images.get( images.size()-1 );
        return null;
    }

    public Img getLastImageByType(int photoType) {
        for( int i = images.size()-1; i >= 0; i-- ) {
            if( images.get(i).resourceType == photoType )
                return images.get(i);
        }
        return null;
    }

    /**
     * Type-4 entries are dropped without unload, so their bitmaps are not recycled by this method.
     */
    public void removeLastImage() {
        if( images.size() > 0 ) {
            if (images.get(images.size() - 1).resourceType != 4)
                images.get(images.size() - 1).unload();
            images.remove(images.size() - 1);
            invalidate();
        }
    }
    /**
     * Matches by reference, unloads and removes the first hit from the end, and does nothing if
     * img is absent.
     */
    public void removeImage(Img img) {
        for( int i = images.size()-1; i >= 0; i-- ) {
            if( images.get(i) == img ) {
                images.get(i).unload();
                images.remove(i);
                return;
            }
        }
    }
    /**
     * Removing from the end keeps the remaining indices valid and avoids shifting elements.
     */
    public void removeAllImages() {
        for( int last = images.size()-1; last >= 0; last-- ) {
            images.get(last).unload();
            images.remove(last);
        }
    }
    /**
     * Same type-4 rule as removeLastImage: such entries are removed without unloading.
     */
    public void removeLastImageByType(int photoType) {
        for( int i = images.size()-1; i >= 0; i-- ) {
            if( images.get(i).resourceType == photoType ) {

                if (photoType != 4)
                    images.get(i).unload();

                images.remove(i);
                invalidate();
                return;
            }
        }
    }


    /** Pass touch events to gesture detector */
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

    /** Info about the most recent touch */
    private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();

    /**
     * Bit flags tested against UIMode with &; the value 3 is never reached by trackballClicked.
     */
    private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;

    private int UIMode = UI_MODE_ROTATE;

    @Override
    public void getPositionAndScale(Img obj, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (obj.getScaleX() + obj.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, obj.getScaleX(),
                obj.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
    }

    @Override
    public boolean setPositionAndScale(Img obj, MultiTouchController.PositionAndScale newObjPosAndScale, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = obj.setPos(newObjPosAndScale);
        if (ok) {
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Creates an entry with gallery id -1 and decodes the resource synchronously on the calling
     * thread through load(Resources).
     */
    public void addImage(int resourceId, int photoType, Object object) {
        nextImageID++;
        images.add(new Img(nextImageID, -1, resourceId, context.getResources(), photoType, object));
        images.get(images.size() - 1).load(context.getResources());
        invalidate();
    }

    /**
     * The Img keeps the given bitmap itself, and unload later recycles it, so the caller must not
     * keep using bmp after the entry is removed. Returns true unconditionally.
     */
    public boolean addImage(Bitmap bmp, int photoType, Object object) {
        nextImageID++;
        images.add(new Img(nextImageID, bmp, 0, context.getResources(), photoType, object));
        images.get(images.size() - 1).load(bmp);
        invalidate();
        return true;
    }

    /**
     * Decodes the gallery photo synchronously through load(int), at a 180*scale target.
     */
    public void addImageGallery(int imageGalleryId, int photoType, Object object) {
        nextImageID++;
        images.add(new Img(nextImageID, imageGalleryId, -1, context.getResources(), photoType, object));
        images.get(images.size() - 1).load(imageGalleryId);
        invalidate();
    }

    /**
     * Unloads and removes the entry with the selected id, then clears the selection. It does
     * nothing when no entry matches.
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
        currentImageId = -1;
        if (listener != null)
            listener.onSelectImage(currentImageId);

        isImageSelected = false;
        invalidate();
    }


    /**
     * One placed picture: its source (resource id, gallery id or bitmap), the shown bitmap b with
     * its drawable, an optional second bitmap, its position (center, scale, angle) and the
     * bounding box that draw and containsPoint use.
     */
    public class Img {
        private int id;
        /**
         * Caller-supplied object stored with the picture and dropped by unload; InitTask puts the
         * gallery id here.
         */
        public Object characteristic;
        private int resourceId;
        public int imageGalleryId;
        /**
         * The photoType passed in: type 1 can be grabbed by touch, and type 4 is not unloaded by
         * removeLastImage or removeLastImageByType.
         */
        public int resourceType;
        public Drawable drawable;
        public int width, height, displayWidth, displayHeight;
        /**
         * Only the first successful load computes the fit and position. It stays true when
         * decoding fails, so a later load call tries again.
         */
        private boolean firstLoad = true;
        public float centerX, centerY, scaleX, scaleY, angle; // position on the screen
        public float minX, maxX, minY, maxY; // for containsPoint
        public Bitmap b;
        /**
         * Second bitmap set by reloadImage and by the blur in InitTask; unload recycles it
         * together with b.
         */
        public Bitmap nativeBitmap;
        public int filterPosition;
        public boolean flipY;
        public boolean flipX;

        public boolean isFlipY() {

            return this.flipY;
        }

        public boolean isFlipX() {
            return this.flipX;
        }

        /**
         * Orders the pixel sizes by orientation, so a 1080x2340 screen gives 2340x1080 in
         * landscape and 1080x2340 in portrait, whichever way the metrics report them.
         */
        private void getMetrics(Resources res) {
            DisplayMetrics metrics = res.getDisplayMetrics();

            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                displayWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
                displayHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
            } else {
                displayWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
                displayHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
            }
        }

        /**
         * imageGalleryId keeps its default 0 here; filterPosition -1 marks that no filter is
         * applied.
         */
        public Img(int id, Bitmap bmp, int resourceId, Resources res, int photoType, Object object) {
            this.id = id;
            this.b = bmp;
            this.resourceId = resourceId;
            this.resourceType = photoType;
            this.characteristic = object;
            this.flipY = false;
            this.flipX = false;
            this.nativeBitmap = null;
            this.filterPosition = -1;

            getMetrics(res);
        }

        /**
         * b stays null until one of the load methods decodes a bitmap.
         */
        public Img(int id, int imageGalleryId, int resourceId, Resources res, int photoType, Object object) {
            this.id = id;
            this.imageGalleryId = imageGalleryId;
            this.resourceId = resourceId;
            this.resourceType = photoType;
            this.characteristic = object;
            this.flipY = false;
            this.flipX = false;
            this.nativeBitmap = null;
            this.filterPosition = -1;

            getMetrics(res);
        }

        /**
         * First call: a positive resourceId is decoded at 250*scale, otherwise the gallery photo
         * is read at 125*scale and rotated by its EXIF data. Errors are logged and leave b null.
         * Later calls only refresh metrics and redecode resource-backed pictures.
         */
        public void load(Resources res) {
            if( firstLoad ) {
                Uri selectedUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageGalleryId);
                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                if (resourceId > 0) {
                    b = ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
                } else {
                    try (InputStream input = resolver.openInputStream(selectedUri)) {
                        // The target size is rounded to the nearest pixel: with scale 3.0 it is
                        // (int)(375 + 0.5) = 375.
                        b = ImageHelper.decodeSampledBitmapFromResource(input, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
                        if (imageGalleryId != -1) {
                            b = ExifUtil.rotateBitmap(getContext(), selectedUri, b);
                        }
                    } catch (Exception e) {
                        Log.e("PipAreaView", "photo " + imageGalleryId + " not loaded", e);
                    }
                }
                // Returning before firstLoad is cleared lets a later load retry the decode.
                if (b == null) {
                    return;
                }

                drawable = new BitmapDrawable(getResources(), b);

                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                float scaleValueX = (float) 1.0;
                float scaleValueY;

                float xOffImage = centerContainerWidth / 2;
                float yOffImage = centerContainerHeight / 2;

                //CENTRIRANJE SLIKE PRI UBACIVANJU
                Log.e("centriram sliku na : ", String.valueOf(xOffImage) + ", " + String.valueOf(yOffImage));
                // Grows one factor in 0.05 steps until width and height both cover the container.
                // A 500x400 bitmap in a 1000x900 container needs 2.0 for width and 2.25 for
                // height, so the loop stops near 2.25 and the margin below raises it to about
                // 2.45.
                while (centerContainerWidth > (width * scaleValueX) || centerContainerHeight > (height * scaleValueX)) {
                    scaleValueX += 0.05;
                }
                scaleValueX += 0.2;
                scaleValueY = scaleValueX;

                firstLoad = false; // sada je slika u gridu ucitana prvi put.

                // During InitTask the picture is centered and the flag is consumed. Otherwise a
                // raised flag restores the shared last position, including the angle, and without
                // it the picture is centered.
                if (PipAreaView.this.firstInit == true && PipAreaView.lookAtLastValues == true) {

                    setPos(xOffImage, yOffImage, scaleValueX, scaleValueY, 0);
                    lookAtLastValues = false;
                } else if (PipAreaView.lookAtLastValues == true) {
                    setPos(PipAreaView.lastCenterX, PipAreaView.lastCenterY, PipAreaView.lastScaleX, PipAreaView.lastScaleY, PipAreaView.lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(xOffImage, yOffImage, scaleValueX, scaleValueY, 0);
                }
            }
            else {
                // An already loaded picture backed by the media store keeps its bitmap as it is.
                getMetrics(res);

                if (resourceId <= 0) {
                    return;
                } else {
                    b = ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
                    if( imageGalleryId != -1 ) {
                        Uri selectedUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageGalleryId);
                        b = ExifUtil.rotateBitmap(getContext(), selectedUri, b);
                    }
                }
            }
        }

        /**
         * Same fit as load(Resources), applied to a bitmap the caller supplies. When the shared
         * position is restored the angle is forced to 0, and the firstInit case is not treated
         * separately.
         */
        public void load(Bitmap bmp) {
            if( firstLoad ) {
                this.b = bmp;
                drawable = new BitmapDrawable(getResources(), this.b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                float scaleValueX = (float) 1.0;
                float scaleValueY;

                float xOffImage = centerContainerWidth / 2;
                float yOffImage = centerContainerHeight / 2;

                while (centerContainerWidth > (width * scaleValueX) || centerContainerHeight > (height * scaleValueX)) {
                    scaleValueX += 0.05;
                }
                scaleValueX += 0.2;
                scaleValueY = scaleValueX;

                firstLoad = false;

                if (PipAreaView.lookAtLastValues == true) {
                    setPos(PipAreaView.lastCenterX, PipAreaView.lastCenterY, PipAreaView.lastScaleX, PipAreaView.lastScaleY, 0);
                    lookAtLastValues = false;
                } else {

                    setPos(xOffImage, yOffImage, scaleValueX, scaleValueY, 0);
                }
            }
            else {
                // NE MOZE SE DESITI
            }
        }


        /**
         * Reads the photo at a 180*scale target and fits it without the extra 0.2, so at rest it
         * just covers the container.
         */
        public void load(int imageGalleryId) {
            if( firstLoad ) {
                Uri selectedUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageGalleryId);
                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                try (InputStream input = resolver.openInputStream(selectedUri)) {
                    b = ImageHelper.decodeSampledBitmapFromResource(input, (int) (180 * scale + 0.5f), (int) (180 * scale + 0.5f));
                    if (imageGalleryId != -1) {
                        b = ExifUtil.rotateBitmap(context, selectedUri, b);
                    }
                } catch (Exception e) {
                    Log.e("PipAreaView", "photo " + imageGalleryId + " not loaded", e);
                }
                if (b == null) {
                    return;
                }

                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                float scaleValueX = (float) 1.0;
                float scaleValueY;

                float xOffImage = centerContainerWidth / 2;
                float yOffImage = centerContainerHeight / 2;

                while (centerContainerWidth > (width * scaleValueX) || centerContainerHeight > (height * scaleValueX)) {
                    scaleValueX += 0.05;
                }
                scaleValueY = scaleValueX;

                firstLoad = false;

                if (PipAreaView.lookAtLastValues == true) {
                    setPos(PipAreaView.lastCenterX, PipAreaView.lastCenterY, PipAreaView.lastScaleX, PipAreaView.lastScaleY, 0);
                    lookAtLastValues = false;
                } else {
                    setPos(xOffImage, yOffImage, scaleValueX, scaleValueY, 0);
                }
            }
            else {
                // NE MOZE SE DESITI
            }
        }

        /**
         * Switches the picture to another gallery photo. If decoding fails the old bitmap stays,
         * although imageGalleryId has already changed. It then refits and repositions by the same
         * three-way rule as load(Resources).
         */
        public void reloadImage(int imageGalleryId) {
            this.imageGalleryId=imageGalleryId;

            Uri selectedUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageGalleryId);
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            Bitmap reloaded = null;
            try (InputStream input = resolver.openInputStream(selectedUri)) {
                reloaded = ImageHelper.decodeSampledBitmapFromResource(input, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
                if (imageGalleryId != -1) {
                    reloaded = ExifUtil.rotateBitmap(getContext(), selectedUri, reloaded);
                }
            } catch (Exception e) {
                Log.e("PipAreaView", "photo " + imageGalleryId + " not loaded", e);
            }
            if (reloaded == null) {
                return; // the photo it has stays
            }
            b = reloaded;


            // nativeBitmap becomes a mutable copy, kept apart from the drawable's bitmap.
            this.nativeBitmap = this.b.copy(this.b.getConfig(), true);
            drawable = new BitmapDrawable(getResources(), this.b);
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();

            float xOffImage = centerContainerWidth / 2;
            float yOffImage = centerContainerHeight / 2;


            float scaleValueX = (float) 1.0;
            float scaleValueY;

            Log.e("centriram sliku na : ", String.valueOf(xOffImage) + ", " + String.valueOf(yOffImage));
            while (centerContainerWidth > (width * scaleValueX) || centerContainerHeight > (height * scaleValueX)) {
                scaleValueX += 0.05;
            }
            scaleValueX += 0.2;
            scaleValueY = scaleValueX;



            if (PipAreaView.this.firstInit == true && PipAreaView.lookAtLastValues == true) {
                setPos(xOffImage, yOffImage, scaleValueX, scaleValueY, 0);
                lookAtLastValues = false;
            } else if (PipAreaView.lookAtLastValues == true) {
                setPos(PipAreaView.lastCenterX, PipAreaView.lastCenterY, PipAreaView.lastScaleX, PipAreaView.lastScaleY, PipAreaView.lastAngle);
                lookAtLastValues = false;
            } else {
                setPos(xOffImage, yOffImage, scaleValueX, scaleValueY, 0);
            }

        }

        /**
         * After this the Img still exists, but draw only logs and containsPoint still uses the old
         * bounds.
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
         * Uniform mode feeds the single controller scale into both axes; anisotropic mode passes
         * the separate x and y scales.
         */
        public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
            return setPos(
                    newImgPosAndScale.getXOff(),
                    newImgPosAndScale.getYOff(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
                    newImgPosAndScale.getAngle()
            );
        }

        /**
         * Keeps the picture covering the container at a scale between scaleValue and 5, except
         * while firstInit is set. The outcome is written to the shared last values first and then
         * copied into this Img. For example, with a 1000 px container, width 500 and scale 2.5, a
         * request for centerX 300 gives a right edge of 925, so the picture is snapped to centerX
         * 1000 - 625 = 375.
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY,
                              float angle) {

            float halfWidth = (width / 2) * scaleX;
            float halfHeight = (height / 2) * scaleY;

            float left = (centerX - halfWidth);
            float right = (centerX + halfWidth);
            float top = (centerY - halfHeight);
            float bottom = (centerY + halfHeight);

            // Smallest scale that still covers the container on both axes: a 500x400 bitmap in
            // 1000x900 gives max(2.0, 2.25) = 2.25.
            float scaleValue = Math.max(centerContainerWidth / width, centerContainerHeight / height);

            // Images may not leave the container or go outside the allowed scale range (except while initializing).
            if (((left) > 0 || (right) < centerContainerWidth
                    || scaleX > 5 || scaleY > 5 || scaleX < scaleValue || scaleY < scaleValue) && !firstInit) {

                // Raises the stored scale to the minimum so that a later rollback cannot shrink
                // the picture below full cover.
                PipAreaView.lastScaleX = scaleValue > PipAreaView.lastScaleX ? scaleValue : PipAreaView.lastScaleX;
                // Uses at least half the container width, else the half-width at the Img's current
                // scale, so the snapped edge lines up with the container border.
                halfWidth = halfWidth < (PipAreaView.this.centerContainerWidth / 2) ? (PipAreaView.this.centerContainerWidth / 2) : (this.scaleX * (width / 2));

                if ((left) > 0) {
                    this.centerX = halfWidth;
                    PipAreaView.lastCenterX = halfWidth;

                } else if ((right) < PipAreaView.this.centerContainerWidth) {
                    this.centerX = PipAreaView.this.centerContainerWidth - halfWidth;
                    PipAreaView.lastCenterX = PipAreaView.this.centerContainerWidth - halfWidth;
                } else {

                    // Neither edge is short, so the move failed only on scale; the previous center
                    // is kept.
                    this.centerX = PipAreaView.lastCenterX;
                }
                halfHeight = this.scaleY * (height / 2);

            } else {
                // An accepted horizontal move becomes the new shared center.
                PipAreaView.lastCenterX = centerX;
            }

            if (((top) > 0 || (bottom) < PipAreaView.this.centerContainerHeight
                    || scaleX > 5 || scaleY > 5 || scaleX < scaleValue || scaleY < scaleValue) && !firstInit) {

                PipAreaView.lastScaleY = scaleValue > PipAreaView.lastScaleY ? scaleValue : PipAreaView.lastScaleY;
                halfHeight = halfHeight < (PipAreaView.this.centerContainerHeight / 2) ? (PipAreaView.this.centerContainerHeight / 2) : (this.scaleY * (height / 2));

                if ((top) > 0) {
                    this.centerY = halfHeight;
                    PipAreaView.lastCenterY = halfHeight;

                } else if ((bottom) < PipAreaView.this.centerContainerHeight) {
                    this.centerY = PipAreaView.this.centerContainerHeight - halfHeight;
                    PipAreaView.lastCenterY = PipAreaView.this.centerContainerHeight - halfHeight;
                } else {

                    this.centerY = PipAreaView.lastCenterY;
                }
                halfWidth = this.scaleX * (width / 2);

            } else {
                PipAreaView.lastCenterY = centerY;
            }


            // A scale out of range rolls the whole position back to the shared last values, with
            // the scale raised to at least scaleValue.
            if ((scaleX > 5 && !firstInit) || (scaleY > 5 && !firstInit) || (scaleX < scaleValue && !firstInit) || (scaleY < scaleValue && !firstInit)) {
                PipAreaView.lastScaleX = scaleValue > PipAreaView.lastScaleX ? scaleValue : PipAreaView.lastScaleX;
                PipAreaView.lastScaleY = scaleValue > PipAreaView.lastScaleY ? scaleValue : PipAreaView.lastScaleY;
                this.centerX = PipAreaView.lastCenterX;
                this.centerY = PipAreaView.lastCenterY;
                this.scaleX = PipAreaView.lastScaleX;
                this.scaleY = PipAreaView.lastScaleY;
                this.angle = PipAreaView.lastAngle;


            } else {
                PipAreaView.lastScaleX = scaleX;
                PipAreaView.lastScaleY = scaleY;
            }

            // Rotation is discarded whatever the mode: the stored angle and the Img angle both
            // become 0.
            PipAreaView.lastAngle = (float) 0.0;
            this.centerX = PipAreaView.lastCenterX;
            this.centerY = PipAreaView.lastCenterY;
            // Caps the applied scale at 5 even while firstInit skips the other checks.
            this.scaleX = PipAreaView.lastScaleX > 5 ? 5 : PipAreaView.lastScaleX;
            this.scaleY = PipAreaView.lastScaleY > 5 ? 5 : PipAreaView.lastScaleY;
            this.angle = (float) 0.0;

            // The box comes from halfWidth and halfHeight as computed above, and draw and
            // containsPoint read it.
            float newMinX = this.centerX - halfWidth;
            float newMinY = this.centerY - halfHeight;
            float newMaxX = this.centerX + halfWidth;
            float newMaxY = this.centerY + halfHeight;

            this.minX = newMinX;
            this.minY = newMinY;
            this.maxX = newMaxX;
            this.maxY = newMaxY;
            return true;
        }


        /**
         * This method checks, if a givin point {@param p} lies in a certain rectangle. This also
         * works, if the rectangle is rotated by a given angle {@param degree} around its center
         * point.
         *
         * @param p
         *            point to be checked
         * @param rect
         *            the rectangle
         * @param degree
         *            angle of rotation around the rectangle's center
         * @return true if the point {@param p} lies in the rectangle {@param rect} that has been
         *         rotated around its center by {@param degree} degrees, otherwise false
         */
        public boolean pointInRotatedRect(float[] p, RectF rect, float degree) {
            // Rotate tpoint around center by -degree
            Matrix mat = new Matrix();
            // Works on a copy so the caller's array is left unchanged.
            float[] pTrans = Arrays.copyOf(p, 2);
            mat.setRotate(degree, rect.centerX(), rect.centerY());
            Matrix invmat = new Matrix();
            if (!mat.invert(invmat))
                return false;
            // Mapping through the inverse rotation turns the test into a plain axis-aligned one.
            invmat.mapPoints(pTrans);
            if (!inclusiveContains(rect, pTrans[0], pTrans[1]))
                return false;
            return true;
        }

        /**
         * Counts points on every edge as inside, unlike RectF.contains, which excludes the right
         * and bottom edges.
         */
        public boolean inclusiveContains(RectF rectF, float x, float y) {
            return !(x > rectF.right ||
                    x < rectF.left  ||
                    y > rectF.bottom ||
                    y < rectF.top);
        }

        /**
         * angle is stored in radians and converted to degrees for Matrix. setPos leaves it at 0,
         * so this normally reduces to a box test.
         */
        public boolean containsPoint(float x, float y) {
            float[] x_y_arr = {x, y};
            RectF rect = new RectF(minX, minY, maxX, maxY);

            float degree_X_Y = (float) (angle * 180.0 / Math.PI);
            return pointInRotatedRect(x_y_arr, rect, degree_X_Y);
        }

        /**
         * The bounds are the box truncated to ints; the rotation is applied around the box center,
         * and save/restore keep the canvas transform unchanged for later drawing.
         */
        public void draw(Canvas canvas) {
            if (drawable != null) {
                canvas.save();

                float centerX = (minX + maxX) / 2;
                float centerY = (minY + maxY) / 2;

                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);

                canvas.translate(centerX, centerY);
                canvas.rotate(angle * 180.0f / (float) Math.PI);
                canvas.translate(-centerX, -centerY);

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
     * Offscreen target created in onSizeChanged and recycled by clearPiPAreaView; mCanvas draws
     * into it.
     */
    private Bitmap bitmap;
    public Canvas mCanvas;
    /**
     * Created in InitTask only when gallery ids were supplied.
     */
    public Paint bitmapPaint;
    public Paint paint;
    private Paint linePaintTouchPointCircle = new Paint();
    private static final float TOUCH_TOLERANCE = 8;

    /**
     * Chooses which editor selection lets touches through and whether InitTask blurs the first
     * picture.
     */
    public boolean backgroundView = false;

    public int realWidth = 0;
    public int realHeight = 0;

    /**
     * Receives the selected picture's id on every selection change, and -1 when the selection is
     * cleared.
     */
    public interface OnSelectInterface {
        void onSelectImage(int id);
    }
}
