/*
 * Lets the user hide or restore parts of an image by finger strokes, tap fills and two-finger pan
 * and zoom, all composited through one offscreen mask. mFillCache starts opaque black; colorFlood
 * is XOR-ed onto it, then the recorded strokes are replayed with the paint that was active for
 * each, and tmpBitmap is finally drawn with SRC_IN so the image shows only where the mask still
 * has alpha. Single-finger events build mNullPath in bitmap coordinates. Two-finger events update
 * scale and translation, and onSingleTapUp runs flood or color fills into colorFlood. onDraw
 * rebuilds the mask when drawAll is set and paints the cache to the screen through a matrix that
 * inverts the same coordinate mapping.
 */
package com.belrevan.helpers.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.belrevan.helpers.appHelpers.PhotoStudio;

import java.util.ArrayList;

public class EraserView extends View implements GestureDetector.OnGestureListener {
    /**
     * The stroke being drawn right now, in bitmap coordinates; touch_up hands it to paths and
     * replaces it, so it is never reset while stored.
     */
    private Path mNullPath = new Path();
    /**
     * The live stroke paint. In draw mode it uses CLEAR, which wipes mask alpha and so hides the
     * image. In erase mode it has no xfermode and opaque black, which restores the mask.
     */
    public final Paint mNullPaint = new Paint();
    /**
     * Offscreen mask and composite target, sized in onSizeChanged and drawn through mFillCanvas;
     * onDraw and checkBorders require it to be non-null.
     */
    public Bitmap mFillCache;
    public Canvas mFillCanvas;
    /**
     * Last accepted finger position in screen coordinates, used as the quad control point and as
     * the circle center.
     */
    public float mX, mY;
    /**
     * paths and paints are parallel lists, where index i of one always pairs with index i of the
     * other; undo and redo move both ends together.
     */
    public ArrayList<Path> paths;
    public ArrayList<Path> undonePaths;
    public ArrayList<Paint> paints;
    public ArrayList<Paint> undonePaints;
    /**
     * Indexed by the same position as paths and may be longer than it after an undo; touchStart
     * trims the excess.
     */
    public ArrayList<PathProperties> pathProperties;
    public boolean touchUp;
    public float scale;
    /**
     * Zoom committed by finished pinches; currentScaleFactor is the in-progress pinch factor and
     * their product is the displayed scale.
     */
    public float scaleFactor = 1.f;
    float currentScaleFactor = 1.0f;
    float centerX, centerY;
    /**
     * Vertical shift in bitmap units, subtracted from every stroke point so the stroke lands above
     * the finger.
     */
    public int OFFSET;
    public Bitmap bmpForCanvas;
    boolean comesFromOnSizeChanged = false;
    public boolean firstSizeChanged = true;
    /**
     * Equals center - center/scale, which keeps the view center fixed while zooming; for example,
     * centerX 540 at scale 2 gives 270.
     */
    float moveByScaleX, moveByScaleY;
    /**
     * Pan in bitmap units: the committed diffX/diffY plus the current two-finger drag.
     */
    int translateX, translateY;

    int diffX = 0, diffY = 0;
    Matrix matrix;
    float scaleFromStart = 1; //var used to store scale factor on first Draw on SizeChanged, initially its 1 and starts increasing with smaller screen sizes
    float scaleDifference = 1;
    int startWidth = -1, startHeight = -1; //Width and height of canvas on the beginning of the screen
    boolean isMove = false;
    int GLOBAL_TOUCH_POSITION_X = 0;
    int GLOBAL_TOUCH_CURRENT_POSITION_X = 0;
    int GLOBAL_TOUCH_POSITION_Y = 0;
    int GLOBAL_TOUCH_CURRENT_POSITION_Y = 0;
    int currDiffX = 0;
    int currDiffY = 0;

    public Rect rect;

    /**
     * Cleared when a second finger lands so a stroke that is in progress stops growing; touchStart
     * sets it again.
     */
    boolean canDraw = true;
    public boolean floodFill = false;
    public boolean colorFill = false;
    public float floodX, floodY;
    public Point dot;


    //bool koji prikazuje da li je botun za brisanje ili crtanje
    public boolean eraser;

    private EraseInterface listener;
    public Bitmap startBitmap;
    /**
     * The image revealed through the mask. Single-finger drawing and onDraw do nothing while it is
     * null.
     */
    public Bitmap tmpBitmap;
    /**
     * Fill layer XOR-ed onto the black mask: its opaque pixels cancel mask alpha and hide the
     * image there, and its transparent pixels leave the mask alone.
     */
    public Bitmap colorFlood;
    public Paint paintForFloodColor = new Paint();
    public Paint circlesPaint = new Paint();
    public boolean enableDrawCircles; //var used to whenever user draw with finger keep small circle visible on last finger position
    /**
     * Tap points of the fills, in bitmap coordinates; undo and redo re-run the fill at the stored
     * point instead of saving pixels.
     */
    ArrayList<Point> undoDotsFlood = new ArrayList<>();
    ArrayList<Point> redoDotsFlood = new ArrayList<>();
    ArrayList<Point> undoDotsColor = new ArrayList<>();
    ArrayList<Point> redoDotsColor = new ArrayList<>();
    boolean isInMove = false;
    /**
     * Requests a full rebuild of the mask on the next onDraw; any change to history or to
     * colorFlood sets it.
     */
    public boolean drawAll = true;
    public Canvas c;
    /**
     * SRC_IN keeps the image only where the cache already has alpha, so the mask shapes the image.
     */
    Paint bitmapPaint;

    private GestureDetectorCompat mDetector;


    public EraserView(Context context) {
        super(context);
        this.context = context;
        init();
        mDetector = new GestureDetectorCompat(context, this);

    }

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        mDetector = new GestureDetectorCompat(context, this);

    }

    public EraserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        mDetector = new GestureDetectorCompat(context, this);

    }

    Context context;

    boolean firstIn = true;
    boolean firstIn2 = true;

    private void init() {
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        paints = new ArrayList<>();
        undonePaints = new ArrayList<>();
        pathProperties = new ArrayList<>();

        setFocusableInTouchMode(true);

        mNullPaint.setColor(0);
        mNullPaint.setStyle(Paint.Style.STROKE);
        mNullPaint.setStrokeWidth(64f);
        mNullPaint.setStrokeCap(Paint.Cap.ROUND);
        mNullPaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR sets the destination to transparent, so the transparent color above has no effect
        // on the result.
        mNullPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        paintForFloodColor = new Paint();
        paintForFloodColor.setColor(Color.BLACK);
        paintForFloodColor.setStyle(Paint.Style.STROKE);
        paintForFloodColor.setStrokeCap(Paint.Cap.ROUND);
        paintForFloodColor.setStrokeJoin(Paint.Join.ROUND);
        // With an opaque black destination, XOR gives zero alpha wherever the source is opaque, so
        // filled pixels punch holes in the mask.
        paintForFloodColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        circlesPaint.setColor(Color.BLUE);
        circlesPaint.setStyle(Paint.Style.STROKE);
        circlesPaint.setStrokeWidth(10);
        circlesPaint.setStrokeCap(Paint.Cap.ROUND);
        circlesPaint.setStrokeJoin(Paint.Join.ROUND);

        c = new Canvas();
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));


        initScaleDetector();

        matrix = new Matrix();


    }

    private void initScaleDetector() {
        // Returning false from onScale stops the detector from resetting its reference span, so
        // getScaleFactor stays relative to where the pinch began and can be multiplied into
        // scaleFactor once on release.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                currentScaleFactor = detector.getScaleFactor();
                return false;
            }

        });
    }

    /**
     * Switches the shared stroke paint to restore mode: opaque black with no xfermode refills the
     * mask, and onDraw redraws the image over it every frame while eraser is set.
     */
    public void setErase() {

        eraser = true;

        mNullPaint.setXfermode(null);
        mNullPaint.setAlpha(0xFF);
        mNullPaint.setColor(Color.BLACK);


    }

    /**
     * Mode is reapplied first so mNullPaint matches the current button state. The redone path is
     * appended together with its own saved paint, and drawAll forces a replay.
     */
    public void onClickRedo() {
        if (!eraser) {
            setDraw();
        } else {
            setErase();
        }
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));

            drawAll = true;
            invalidate();
        }

    }

    /**
     * The last stroke and its paint move to the undone lists. Its PathProperties entry stays in
     * place until the next touchStart trims it.
     */
    public void onClickUndo() {

        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));

            drawAll = true;
            invalidate();
        }
        if (!eraser) {
            setDraw();
        } else {
            setErase();
        }
    }

    public float getScratchWidth() {
        return mNullPaint.getStrokeWidth();
    }

    public void setScratchWidth(float strokeWidth) {
        mNullPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Runs its body only on the first size change. With an image present, it sizes the cache to
     * cover the view. For example, a 1000x500 image in a 1080x1920 view gives scaleX 1.08 and
     * scaleY 3.84, so the cache becomes 3840x1920.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (firstSizeChanged) {

            if (mFillCanvas != null) {

                mFillCache.recycle();
            }

            if (tmpBitmap != null) {
                comesFromOnSizeChanged = true;

                if (startWidth == -1) {
                    startWidth = w;
                    startHeight = h;
                }

                int bitmapWidth = tmpBitmap.getWidth();
                int bitmapHeight = tmpBitmap.getHeight();

                float scaleX = (float) w / (float) bitmapWidth;
                float scaleY = (float) h / (float) bitmapHeight;
                scaleDifference = Math.max(scaleX, scaleY);


                // startBitmap is resized to the cache size, so checkBorders can use its dimensions
                // as the bitmap bounds.
                startBitmap = Bitmap.createScaledBitmap(startBitmap, (int) (bitmapWidth * scaleDifference), (int) (bitmapHeight * scaleDifference), true);

                mFillCache = Bitmap.createBitmap((int) (bitmapWidth * scaleDifference), (int) (bitmapHeight * scaleDifference), Bitmap.Config.ARGB_8888);


                // On this first call startWidth equals w. In the example above, this gives
                // max(3840/1080, 1920/1920), which is about 3.56.
                scaleFromStart = Math.max(bitmapWidth * scaleDifference / startWidth, bitmapHeight * scaleDifference / startHeight);
                mFillCanvas = new Canvas(mFillCache);
            } else {
                mFillCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mFillCanvas = new Canvas(mFillCache);
            }
            // Pan and in-progress zoom are reset so the new cache starts at its origin.
            firstSizeChanged = false;
            diffY = 0;
            diffX = 0;
            currDiffY = 0;
            currDiffX = 0;
            currentScaleFactor = 1.f;

        }
    }

    /**
     * Switches the shared stroke paint to CLEAR mode, in which strokes remove mask alpha and hide
     * the image directly in the cache.
     */
    public void setDraw() {
        eraser = false;
        mNullPaint.setColor(Color.TRANSPARENT);
        mNullPaint.setStyle(Paint.Style.STROKE);
        mNullPaint.setStrokeCap(Paint.Cap.ROUND);
        mNullPaint.setStrokeJoin(Paint.Join.ROUND);
        mNullPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    ScaleGestureDetector mScaleDetector;

    public void setListener(EraseInterface listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host on stroke start and commit, and after a flood fill or color fill (undo
     * tells which way).
     */
    public interface EraseInterface {
        void touchStart(float x, float y);

        void touchUp();

        void successFlood(boolean undo);

        void successColorFill(boolean undo);
    }

    private void clearList(ArrayList arrayList) {
        if (arrayList != null) {
            arrayList.clear();
        }

    }

    /**
     * Releases every bitmap and empties all histories. After this, onDraw and the fill methods
     * need new bitmaps before they can run again.
     */
    public void onStop() {
        if (mFillCache != null) {
            mFillCache.recycle();
            mFillCache = null;
        }
        if (colorFlood != null) {
            colorFlood.recycle();
            colorFlood = null;
        }
        if (startBitmap != null) {
            startBitmap.recycle();
            startBitmap = null;
        }
        if (tmpBitmap != null) {
            tmpBitmap.recycle();
            tmpBitmap = null;
        }
        if (bmpForCanvas != null) {
            bmpForCanvas.recycle();
            bmpForCanvas = null;
        }
        clearList(paths);
        clearList(undonePaths);
        clearList(paints);
        clearList(undonePaints);
        clearList(pathProperties);
        clearList(undoDotsColor);
        clearList(undoDotsFlood);
        clearList(redoDotsColor);
        clearList(redoDotsFlood);
        mFillCanvas = null;
    }

    /**
     * Both detectors see every event. One pointer means drawing, unless a fill mode is on, in
     * which case taps reach onSingleTapUp. Two or more pointers mean pan and zoom, and the method
     * always consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        mDetector.onTouchEvent(event);

        mScaleDetector.onTouchEvent(event);
        float x = event.getX(0);
        float y = event.getY(0);
        floodX = x;
        floodY = y;
        if (event.getPointerCount() < 2) {
            // In fill modes single-finger moves draw nothing; the gesture detector handles the
            // tap.
            if (floodFill || colorFill) {

            } else {
                isMove = false;
                if (tmpBitmap != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        touchStart(x, y);
                    } else {
                        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            touchMove(x, y);
                            postInvalidate();
                        } else {
                            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                                touch_up();
                                postInvalidate();
                            }
                        }


                    }
                }
            }

        } else {

            // A second finger cancels drawing, so the partial stroke is neither extended nor
            // stored by touch_up.
            canDraw = false;
            isMove = true;
            int action = event.getActionMasked();

            switch (action) {

                case MotionEvent.ACTION_DOWN:

                    GLOBAL_TOUCH_POSITION_X = (int) event.getX(0);
                    GLOBAL_TOUCH_POSITION_Y = (int) event.getY(0);

                    break;
                case MotionEvent.ACTION_MOVE:

                    GLOBAL_TOUCH_CURRENT_POSITION_X = (int) event.getX(0);
                    GLOBAL_TOUCH_CURRENT_POSITION_Y = (int) event.getY(0);


                    // Start minus current, so dragging a finger left gives a positive offset,
                    // which moves the content left with it.
                    currDiffX = GLOBAL_TOUCH_POSITION_X - GLOBAL_TOUCH_CURRENT_POSITION_X;
                    currDiffY = GLOBAL_TOUCH_POSITION_Y - GLOBAL_TOUCH_CURRENT_POSITION_Y;

                    break;
                // Each new pointer resets the drag origin, and zoom is centered on the middle of
                // the view.
                case MotionEvent.ACTION_POINTER_DOWN:
                    GLOBAL_TOUCH_POSITION_X = (int) event.getX(0);
                    GLOBAL_TOUCH_POSITION_Y = (int) event.getY(0);
                    centerX = getWidth() / 2;
                    centerY = getHeight() / 2;

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    // commit the finished gesture into the accumulated scale and offset
                    scaleFactor *= currentScaleFactor;

                    currentScaleFactor = 1;
                    diffX += currDiffX;
                    diffY += currDiffY;
                    currDiffY = 0;
                    currDiffX = 0;
                    break;
                }
                default:
                    break;
            }

            // Recomputed on every multi-touch event so that onDraw, and the mapping used for
            // strokes, follow the gesture live.
            scale = scaleFactor * currentScaleFactor;
            moveByScaleX = (-centerX / (scale) + centerX);
            moveByScaleY = (-centerY / (scale) + centerY);

            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;
            postInvalidate();
        }

        return true;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Maps the tap through the inverse of the draw matrix (x/scale + translate + moveByScale). A
     * new fill clears the redo list of its kind, runs the fill, then pushes the point for undo.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        if (floodFill) {
            redoDotsFlood.clear();

            doFloodFill((int) ((event.getX() / scale + translateX + moveByScaleX)), (int) ((event.getY() / scale + translateY + moveByScaleY)), false);
            undoDotsFlood.add(new Point((int) ((event.getX() / scale + translateX + moveByScaleX)), (int) ((event.getY() / scale + translateY + moveByScaleY))));
        } else if (colorFill) {
            redoDotsColor.clear();
            doColorFill((int) ((event.getX() / scale + translateX + moveByScaleX)), (int) ((event.getY() / scale + translateY + moveByScaleY)), false);
            undoDotsColor.add(new Point((int) ((event.getX() / scale + translateX + moveByScaleX)), (int) ((event.getY() / scale + translateY + moveByScaleY))));
        }
        return false;

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Undo re-runs the flood from the same point with a transparent color and moves the point onto
     * the redo list.
     */
    public void requestUndoFloodFill() {
        if (undoDotsFlood.size() > 0) {
            Point p = undoDotsFlood.remove(undoDotsFlood.size() - 1);
            doFloodFill(p.x, p.y, true);
            redoDotsFlood.add(p);


        }
    }

    public void requestRedoFloodFill() {

        if (redoDotsFlood.size() > 0) {
            Point p = redoDotsFlood.remove(redoDotsFlood.size() - 1);
            doFloodFill(p.x, p.y, false);
            undoDotsFlood.add(p);


        }

    }

    /**
     * Copies tmpBitmap and colorFlood into the EraserController arrays. It uses startBitmap's
     * dimensions as size and stride, so all three bitmaps must match in size. After the
     * EraserFloodFillThread is constructed, floodPixels is written back into colorFlood and a
     * rebuild is requested.
     */
    public void doFloodFill(int x, int y, boolean undo) {

        EraserController.pixelsChecked = new boolean[startBitmap.getWidth() * startBitmap.getHeight()];
        EraserController.floodWidth = startBitmap.getWidth();
        EraserController.floodHeight = startBitmap.getHeight();
        EraserController.pixels = new int[startBitmap.getWidth() * startBitmap.getHeight()];
        EraserController.floodPixels = new int[startBitmap.getWidth() * startBitmap.getHeight()];

        tmpBitmap.getPixels(EraserController.pixels, 0, startBitmap.getWidth(), 0, 0, startBitmap.getWidth(), startBitmap.getHeight());
        colorFlood.getPixels(EraserController.floodPixels, 0, startBitmap.getWidth(), 0, 0, startBitmap.getWidth(), startBitmap.getHeight());
        Bitmap sourceBitmap = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_4444);

        int newColor = Color.BLACK;

        dot = new Point(x, y);
        // Filling paints opaque black (hide), and undo paints transparent (leave the mask as it
        // was).
        if (undo) {
            newColor = Color.TRANSPARENT;
        }

        // Taps past the right or bottom edge are ignored and no listener callback fires.
        if ((dot.x < tmpBitmap.getWidth() && dot.y < tmpBitmap.getHeight())) {

            // The seed color is the tmpBitmap pixel under the tap.
            EraserFloodFillThread f = new EraserFloodFillThread(null, null, sourceBitmap, dot, tmpBitmap.getPixel(dot.x, dot.y), newColor, EraserController.floodPixels, true);
            colorFlood.setPixels(EraserController.floodPixels, 0, tmpBitmap.getWidth(), 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());
            drawAll = true;
            invalidate();
            if (listener != null) {
                listener.successFlood(undo);
            }

        }


    }

    /**
     * Undo runs the color fill again with alpha 0, which turns every matching pixel in colorFlood
     * transparent.
     */
    public void requestUndoColorFill() {
        if (undoDotsColor.size() > 0) {
            Point p = undoDotsColor.remove(undoDotsColor.size() - 1);
            doColorFill(p.x, p.y, true);
            redoDotsColor.add(p);


        }
    }

    public void requestRedoColorFill() {

        if (redoDotsColor.size() > 0) {
            Point p = redoDotsColor.remove(redoDotsColor.size() - 1);
            doColorFill(p.x, p.y, false);
            undoDotsColor.add(p);


        }

    }

    /**
     * Unlike flood fill, this matches pixels anywhere in the image, not only connected ones.
     * Matching is on RGB alone and ignores alpha.
     */
    public void doColorFill(int x, int y, boolean undo) {

        EraserController.pixelsChecked = new boolean[startBitmap.getWidth() * startBitmap.getHeight()];
        EraserController.pixels = new int[startBitmap.getWidth() * startBitmap.getHeight()];
        EraserController.floodPixels = new int[startBitmap.getWidth() * startBitmap.getHeight()];

        tmpBitmap.getPixels(EraserController.pixels, 0, startBitmap.getWidth(), 0, 0, startBitmap.getWidth(), startBitmap.getHeight());
        colorFlood.getPixels(EraserController.floodPixels, 0, startBitmap.getWidth(), 0, 0, startBitmap.getWidth(), startBitmap.getHeight());


        dot = new Point(x, y);


        if ((tmpBitmap != null && dot.x < tmpBitmap.getWidth() && dot.y < tmpBitmap.getHeight())) {
            int pixel = tmpBitmap.getPixel(dot.x, dot.y);
            int red = (pixel >>> 16) & 0xFF;
            int green = (pixel >>> 8) & 0xFF;
            int blue = (pixel) & 0xFF;
            int alpha;
            if (undo) {
                alpha = 0;
            } else {
                alpha = 255;
            }
            // per-channel tolerance around the tapped color
            int pixelsToChange = 10;
            // Each channel must lie strictly within 10 of the tapped color. For example, tapped
            // red 100 accepts red 91 to 109.
            for (int i = 0; i < EraserController.pixels.length; i++) {

                int red2 = EraserController.pixels[i] >>> 16 & 0xFF;
                int green2 = EraserController.pixels[i] >>> 8 & 0xFF;
                int blue2 = EraserController.pixels[i] & 0xFF;


                if (red2 > red - pixelsToChange && red2 < red + pixelsToChange && green2 > green - pixelsToChange && green2 < green + pixelsToChange && blue2 > blue - pixelsToChange && blue2 < blue + pixelsToChange) {


                    EraserController.floodPixels[i] = Color.argb(alpha, 0, 0, 0);
                }


            }
            // colorFlood is updated in place and drawAll makes onDraw XOR it into a fresh mask.
            colorFlood.setPixels(EraserController.floodPixels, 0, tmpBitmap.getWidth(), 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());
            drawAll = true;
            invalidate();

            if (listener != null) {
                listener.successColorFill(undo);
            }
        }


    }


    /**
     * Snapshot taken when a stroke is committed, holding the image size and scale factors, so
     * replay can rescale strokes drawn under a different cache scale.
     */
    public class PathProperties {
        public int currentCanvasWidth;
        public int currentCanvasHeight;
        public float scale;
        public float canvasScaleByAspect;
        public float tmpScale;

    }

    float dx;

    float dy;
    /**
     * Moves smaller than 2 screen pixels on both axes are skipped to avoid tiny segments.
     */
    private static final float TOUCH_TOLERANCE = 2;

    /**
     * Starting a stroke drops the redo history, because redo entries would no longer follow the
     * latest stroke.
     */
    private void touchStart(float x, float y) {

        canDraw = true;
        touchUp = false;
        undonePaths.clear();
        undonePaints.clear();
        pathProperties.subList(paths.size(), pathProperties.size()).clear(); // the undone strokes' properties go with them
        if (listener != null) {
            listener.touchStart(x, y);
        }
        mNullPath.reset();
        // Screen point mapped to bitmap coordinates, then shifted up by OFFSET.
        mNullPath.moveTo((x / scale + translateX + moveByScaleX), ((y / scale + translateY + moveByScaleY) - OFFSET));
        mX = x;
        mY = y;
    }

    /**
     * Smooths the stroke with a quadratic curve: the previous point is the control and the
     * midpoint is the end. For example, mX 100 and x 104 at scale 1 with no pan end the curve at
     * 102.
     */
    private void touchMove(float x, float y) {

        if (canDraw) {
            enableDrawCircles = true;
            dx = Math.abs(x - mX);
            dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mNullPath.quadTo((mX / scale + translateX + moveByScaleX), ((mY / scale + translateY + moveByScaleY) - OFFSET), ((x + mX) / 2 / scale + translateX + moveByScaleX), (((y + mY) / 2) / scale + translateY + moveByScaleY) - OFFSET);

                mX = x;
                mY = y;
            }
            isInMove = true;
        }
    }

    /**
     * Commits a stroke only if it moved. Draw-mode strokes are stamped into the cache now;
     * erase-mode strokes were already drawn by onDraw.
     */
    private void touch_up() {
        touchUp = true;
        if (canDraw) {
            if (isInMove) { //used so paths are stored only after a move, without isInMove you would create path of size 0 everytime you do 1 tap
                if (!eraser) {
                    mFillCanvas.drawPath(mNullPath, mNullPaint);
                }
                // The path object itself is stored, which is why a new Path is created below
                // instead of resetting this one.
                paths.add(mNullPath);
                if (listener != null) {
                    listener.touchUp();
                }

                PathProperties pathPropert = new PathProperties();
                pathPropert.currentCanvasWidth = tmpBitmap.getWidth();
                pathPropert.currentCanvasHeight = tmpBitmap.getHeight();
                pathPropert.canvasScaleByAspect = scaleFromStart;
                pathPropert.tmpScale = scaleDifference;

                pathProperties.add(pathPropert);
                Log.i("ScratchView", "Dodao novu putanju");

                // A separate Paint copy is needed because mNullPaint is changed later by mode and
                // width setters, and each stroke must replay with its own settings.
                Paint pnt = new Paint();

                pnt.setStyle(mNullPaint.getStyle());
                pnt.setAntiAlias(true);
                pnt.setDither(true);
                pnt.setStrokeJoin(Paint.Join.ROUND);
                pnt.setStrokeCap(Paint.Cap.ROUND);
                pnt.setXfermode(mNullPaint.getXfermode());
                pnt.setAlpha(mNullPaint.getAlpha());
                pnt.setColor(mNullPaint.getColor());
                pnt.setStrokeWidth(mNullPaint.getStrokeWidth());
                paints.add(pnt);
                isInMove = false;
            }

            mNullPath = new Path();
            if (eraser) {
                setErase();
                Log.i("SCRATCHVIEW", "postavio Erase");
            } else {
                setDraw();
                Log.i("SCRATCHVIEW", "postavio Draw");
            }
        }
    }

    /**
     * Clamps zoom so the cache covers the view width, caps it at 2, then makes it cover the
     * height. The height check runs last, so covering the height wins over the cap. After that it
     * clamps the pan so no empty space shows past any image edge. scaleFactor is rewritten so the
     * clamp persists into later gestures.
     */
    public void checkBorders() {
        if (mFillCache.getWidth() * scale < getWidth()) { //paziti da ne ode na manje od 1 x 1

            scale = (float) getWidth() / mFillCache.getWidth();
            Log.i("ScratchView", "manji scaleX");
            scaleFactor = scale / currentScaleFactor;

            moveByScaleX = (-centerX / (scale) + centerX);
            moveByScaleY = (-centerY / (scale) + centerY);

            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;

        }

        if (scale > 2) {

            scale = 2;
            Log.i("ScratchView", "manji scaleX");
            scaleFactor = scale / currentScaleFactor;

            moveByScaleX = (-centerX / (scale) + centerX);
            moveByScaleY = (-centerY / (scale) + centerY);

            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;

        }
        if (mFillCache.getHeight() * scale < getHeight()) { //paziti da ne ode na manje od 1 x 1
            scale = (float) getHeight() / mFillCache.getHeight();
            Log.i("ScratchView", "manji scaleY");

            scaleFactor = scale / currentScaleFactor;

            moveByScaleX = (-centerX / (scale) + centerX);
            moveByScaleY = (-centerY / (scale) + centerY);

            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;

        }
        // Left edge: screen x 0 maps to translateX + moveByScaleX, which must not drop below 0.
        if (-(translateX) > Math.abs(moveByScaleX)) {
            translateX = (int) -Math.abs(moveByScaleX);
            diffX = translateX - currDiffX;
        }
        if (-(translateY) > Math.abs(moveByScaleY)) {
            translateY = (int) -Math.abs(moveByScaleY);
            diffY = translateY - currDiffY;
        }
        // Right edge: if the image ends before the view's right side, translateX is set so that
        // screen x getWidth() maps exactly to the bitmap's width.
        if (((-(translateX) - Math.abs(moveByScaleX)) + startBitmap.getWidth()) * scale < getWidth()) {
            translateX = (int) -(((getWidth() / scale) - startBitmap.getWidth() + Math.abs(moveByScaleX)));
            diffX = translateX - currDiffX;
            Log.i("ScratchView", "PRESAO");
        }
        if (((-(translateY) - Math.abs(moveByScaleY)) + startBitmap.getHeight()) * scale < getHeight()) {
            translateY = (int) -(((getHeight() / scale) - startBitmap.getHeight() + Math.abs(moveByScaleY)));
            diffY = translateY - currDiffY;
            Log.i("ScratchView", "PRESAO");

        }

    }

    /**
     * Outline at the point where the stroke lands, offset above the finger by OFFSET converted to
     * screen pixels, with a radius that grows with zoom.
     */
    public void drawLargeCircle(Canvas canvas) {
        if (enableDrawCircles) {
            if (PhotoStudio.CURRENT_BGD_ERASE_STROKE <= 0) {
                PhotoStudio.CURRENT_BGD_ERASE_STROKE = 1;
            }
            canvas.drawCircle(mX, mY - (OFFSET * scale), PhotoStudio.CURRENT_BGD_ERASE_STROKE / 2 * scale, circlesPaint);
        }
    }

    /**
     * Outline at the finger itself, at half the large circle's radius.
     */
    public void drawSmallCircle(Canvas canvas) {
        if (enableDrawCircles) {
            canvas.drawCircle(mX, mY, PhotoStudio.CURRENT_BGD_ERASE_STROKE / 4 * scale, circlesPaint);
        }
    }

    /**
     * Each frame clamps the view, then builds the matrix. Mapping a point p gives (p - translate -
     * center) * scale + center, which is the inverse of the touch mapping. It then updates the
     * mask and paints the cache.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tmpBitmap != null) {
            scale = scaleFactor * currentScaleFactor;
            // Guards against a zero scale, which would make the touch mapping divide by zero.
            if (scale == 0) {
                scale = 1;
            }
            matrix.reset();
            checkBorders();

            matrix.postScale(scale, scale);
            matrix.preTranslate((-translateX - centerX), (-translateY - centerY));
            matrix.postTranslate(centerX, centerY);

            // First frame: fill the mask with opaque black and XOR in the fills; requires
            // colorFlood to be set.
            if (firstIn) {
                Log.i("ScratchView", "resetovao na crno");
                mFillCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
                mFillCanvas.drawBitmap(colorFlood, 0, 0, paintForFloodColor);
                firstIn = false;
            }
            // Full rebuild. Each stored stroke is scaled by scaleFromStart / tmpScale when the
            // cache scale changed since it was drawn. For example, tmpScale 2 and scaleFromStart 3
            // draw it 1.5 times larger, then the canvas scale is undone.
            if (drawAll) {
                Log.i("ScratchView", "usao u ponovno crtanje svega");
                mFillCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
                mFillCanvas.drawBitmap(colorFlood, 0, 0, paintForFloodColor);
                for (int i = 0; i < paths.size(); i++) {

                    if (!comesFromOnSizeChanged) {
                        // Only when both recorded dimensions differ is the stroke rescaled.
                        // Otherwise it is drawn as-is and its tmpScale is brought up to date.
                        if ((pathProperties.get(i).currentCanvasWidth != tmpBitmap.getWidth() && pathProperties.get(i).currentCanvasHeight != tmpBitmap.getHeight())) {
                            mFillCanvas.scale((1 * scaleFromStart / pathProperties.get(i).tmpScale), (1 * scaleFromStart / pathProperties.get(i).tmpScale));
                            mFillCanvas.drawPath(paths.get(i), paints.get(i));
                            mFillCanvas.scale((1 / (1 * scaleFromStart / pathProperties.get(i).tmpScale)), ((1 / (1 * scaleFromStart / pathProperties.get(i).tmpScale))));
                        } else {
                            mFillCanvas.drawPath(paths.get(i), paints.get(i));
                            pathProperties.get(i).tmpScale = scaleFromStart;
                        }


                    } else {
                        mFillCanvas.scale((1 * scaleFromStart / pathProperties.get(i).tmpScale), (1 * scaleFromStart / pathProperties.get(i).tmpScale));
                        mFillCanvas.drawPath(paths.get(i), paints.get(i));
                        mFillCanvas.scale(((1 / scaleFromStart * pathProperties.get(i).tmpScale)), ((1 / scaleFromStart * pathProperties.get(i).tmpScale)));
                    }
                }

                comesFromOnSizeChanged = false;
            } else if (canDraw) {
                Log.i("ScratchView", "crta putanju");
                mFillCanvas.drawPath(mNullPath, mNullPaint);
            }
            // The image must be laid over again after a rebuild, on the first frame, and in erase
            // mode, where black mask strokes would otherwise show instead of image pixels.
            if (drawAll || firstIn2 || eraser) {
                Log.i("ScratchView", "Crta bitmapu iznad");
                mFillCanvas.drawBitmap(tmpBitmap, 0, 0, bitmapPaint);

                drawAll = false;
                firstIn2 = false;
            }

            canvas.drawBitmap(mFillCache, matrix, null);

            drawLargeCircle(canvas);
            drawSmallCircle(canvas);
        }
    }

}
