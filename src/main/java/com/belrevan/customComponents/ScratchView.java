/*
 * Implements a scratch card: a cover bitmap (mFillCache) starts black, gets tmpBitmap composited
 * into it with SRC_IN, and is drawn over startBitmap. Finger strokes painted with a CLEAR paint
 * punch holes in the cover that reveal startBitmap, while eraser mode paints opaque black that
 * tmpBitmap then covers again. Single-finger events build a Path in bitmap coordinates, and
 * touch_up records it with a copy of its Paint and a PathProperties entry in parallel lists that
 * undo and redo move between stacks. Two-finger events pan and pinch-zoom both layers around the
 * view center through one Matrix, which checkBorders clamps each frame. The three bitmaps are only
 * sized together if tmpBitmap is set when the first onSizeChanged runs, and single-finger touches
 * and drawing do nothing until it is set.
 */
package com.belrevan.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

public class ScratchView extends View {
    public Bitmap bmpForCanvas;
    /**
     * Last raw screen coordinates of the stroke, before mapping to bitmap space; touchMove
     * measures its 2-pixel threshold from them.
     */
    public float mX, mY;
    public Canvas drawCanvas;
    /**
     * The cover layer and its canvas: black where unscratched and later filled by tmpBitmap,
     * transparent where scratched.
     */
    public Canvas mFillCanvas;
    public Bitmap mFillCache;
    /**
     * Bottom layer revealed under the cover; checkBorders also uses its size for the right and
     * bottom pan limits.
     */
    public Bitmap startBitmap;
    /**
     * Image shown on the cover; composited with SRC_IN, so it appears only where the cover is
     * still opaque.
     */
    public Bitmap tmpBitmap;
    public Rect rect;
    /**
     * Index i of paths, paints and pathProperties describes the same stroke; undone entries stay
     * on the undone stacks until a new stroke clears them.
     */
    public ArrayList<Path> paths;
    public ArrayList<Path> undonePaths;
    public ArrayList<PathProperties> pathProperties;
    public ArrayList<Paint> paints;
    public ArrayList<Paint> undonePaints;
    /**
     * drawAll makes onDraw rebuild the cover by replaying every stroke; onDraw resets it after one
     * rebuild.
     */
    public boolean eraser, touchUp, drawAll;
    /**
     * Lets onSizeChanged size the bitmaps only once; later size changes are ignored while it stays
     * false.
     */
    public boolean firstSizeChanged;
    Paint bitmapPaint;
    /**
     * scaleFactor is the zoom committed by finished pinches; currentScaleFactor is the factor of
     * the pinch in progress, folded into scaleFactor when a pointer lifts.
     */
    float scaleFactor = 1.0f, currentScaleFactor = 1.0f;
    /**
     * Set when onSizeChanged rescales the bitmaps, so the next rebuild scales every stroke by
     * scaleFromStart / tmpScale.
     */
    boolean comesFromOnSizeChanged = false;
    /**
     * Factor applied to tmpBitmap so it covers the view; scaleFromStart compares the scaled bitmap
     * with the first recorded view size.
     */
    float scaleDifference = 1.0f;
    float scaleFromStart = 1.0f;
    /**
     * -1 means no view size has been recorded yet.
     */
    int startWidth = -1;
    int startHeight = -1;
    boolean isMove = false;
    /**
     * Committed pan offsets in bitmap pixels; currDiffX and currDiffY hold the offset of the drag
     * still in progress.
     */
    int diffX, diffY;
    /**
     * Pointer 0 position when the second finger went down, and its latest position; their
     * difference is the drag in progress.
     */
    int GLOBAL_TOUCH_POSITION_X = 0;
    int GLOBAL_TOUCH_CURRENT_POSITION_X = 0;
    int GLOBAL_TOUCH_POSITION_Y = 0;
    int GLOBAL_TOUCH_CURRENT_POSITION_Y = 0;
    int currDiffX = 0;
    int currDiffY = 0;
    /**
     * scale is the zoom used both for drawing and for mapping touches; centerX and centerY are the
     * zoom pivot, 0 until a second finger first goes down.
     */
    float scale, dx, dy, centerX, centerY;
    /**
     * The stroke paint; its color, xfermode and width change with the mode, which is why touch_up
     * stores a copy for each recorded stroke.
     */
    public final Paint mNullPaint = new Paint();
    Matrix matrix;
    Context context;
    int translateX, translateY;
    /**
     * Offset that keeps the pivot fixed while zooming: a bitmap point at the pivot stays at the
     * pivot on screen for any scale.
     */
    float moveByScaleX, moveByScaleY;
    ScaleGestureDetector mScaleDetector;
    /**
     * Stroke being drawn, in bitmap coordinates; touch_up moves it into paths and starts a new
     * one.
     */
    private Path mNullPath = new Path();
    /**
     * Cleared as soon as a second finger touches, so the finger left on screen cannot keep drawing
     * until a fresh ACTION_DOWN.
     */
    boolean canDraw = true;
    /**
     * True once the current stroke has received a move, so a tap without movement records no path.
     */
    boolean isInMove = false;
    /**
     * firstIn paints the cover black on the first frame; firstIn2 makes sure tmpBitmap is
     * composited on the first frame.
     */
    boolean firstIn = true;
    boolean firstIn2 = true;
    public ScratchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        paints = new ArrayList<>();
        undonePaints = new ArrayList<>();
        pathProperties = new ArrayList<>();
        drawAll = true;
        firstSizeChanged = true;
        setFocusableInTouchMode(true);
            // The default stroke is 64 px wide, round-ended and clears pixels, the same scratch
            // mode that setDraw sets.
            mNullPaint.setColor(0);
            mNullPaint.setStyle(Paint.Style.STROKE);
            mNullPaint.setStrokeWidth(64);
            mNullPaint.setStrokeCap(Paint.Cap.ROUND);
            mNullPaint.setStrokeJoin(Paint.Join.ROUND);
            mNullPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawCanvas = new Canvas();
        bitmapPaint = new Paint();
        // SRC_IN keeps tmpBitmap only where the cover already has alpha, so scratched holes stay
        // transparent.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        initScaleDetector();
        matrix = new Matrix();
    }

    private void initScaleDetector() {
        // Because onScale returns false, the detector keeps measuring from the start of the pinch,
        // so currentScaleFactor is the total factor of the current gesture rather than a per-event
        // step.
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        currentScaleFactor = detector.getScaleFactor();
                        return false;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {

                    }
                }
        );
    }

    /**
     * Eraser mode: opaque black strokes with no xfermode restore cover pixels, and because eraser
     * makes onDraw reapply tmpBitmap every frame, the restored area shows tmpBitmap again. Stroke
     * width is left unchanged.
     */
    public void setErase() {
        eraser = true;
            mNullPaint.setXfermode(null);
            mNullPaint.setAlpha(255);
            mNullPaint.setColor(Color.BLACK);
    }

    /**
     * Reapplies the current mode's paint settings, then moves the most recently undone stroke
     * back; its PathProperties entry was never removed, so the stroke lands at the same index as
     * its properties.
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
     * Moves the last stroke and its paint to the undone stacks and forces a full rebuild; the
     * PathProperties entry stays in place past paths.size() for redo. With no strokes, only the
     * mode is reapplied.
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

    /**
     * Affects the next stroke only, since each finished stroke keeps its own paint copy.
     */
    public void setScratchWidth(float width) {
        mNullPaint.setStrokeWidth(width);
    }

    /**
     * Per-stroke size data captured in touch_up: the tmpBitmap size and the scale factors in force
     * when the stroke was drawn, which onDraw uses to rescale the stroke onto a cover of another
     * size.
     */
    public class PathProperties {
        public float scale;
        public int currentCanvasWidth;
        public int currentCanvasHeight;
        public float canvasScaleByAspect;
        public float tmpScale;
    }


    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        if (firstSizeChanged) {
            // Releases the previous cover before a new one is created.
            if (mFillCanvas != null) {
                mFillCache.recycle();
            }
            if (tmpBitmap != null) {
                comesFromOnSizeChanged = true;
                // Keeps the first view size, against which scaleFromStart is measured.
                if (startWidth == -1) {
                    startWidth = newWidth;
                    startHeight = newHeight;
                }
                int bitmapWidth = tmpBitmap.getWidth();
                int bitmapHeight = tmpBitmap.getHeight();
                // Cover-style scaling: the larger ratio makes the bitmap fill both dimensions.
                // E.g. a 1080x1080 view and a 540x720 bitmap give max(2, 1.5) = 2, so the bitmap
                // becomes 1080x1440.
                scaleDifference = Math.max(newWidth / (float) bitmapWidth, newHeight / (float) bitmapHeight);
                tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, (int) (bitmapWidth * scaleDifference), (int) (bitmapHeight * scaleDifference), true);
                // startBitmap is scaled to tmpBitmap's scaled size, so both layers and the cover
                // share one size and one matrix.
                startBitmap = Bitmap.createScaledBitmap(startBitmap, (int) (bitmapWidth * scaleDifference), (int) (bitmapHeight * scaleDifference), true);
                mFillCache = Bitmap.createBitmap((int) (bitmapWidth * scaleDifference), (int) (bitmapHeight * scaleDifference), Bitmap.Config.ARGB_8888);
                // Continuing the example with startWidth 1080, this gives max(1080/1080,
                // 1440/1080) = 1.333.
                scaleFromStart = Math.max(bitmapWidth * scaleDifference / startWidth, bitmapHeight * scaleDifference / startHeight);
                mFillCanvas = new Canvas(mFillCache);
            } else {
                // Without tmpBitmap, the cover simply matches the view.
                mFillCache = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                mFillCanvas = new Canvas(mFillCache);
            }

            // Pan and the pinch in progress are reset; the committed scaleFactor is kept.
            firstSizeChanged = false;
            diffY = 0;
            diffX = 0;
            currDiffY = 0;
            currDiffX = 0;
            currentScaleFactor = 1;
        }
    }

    /**
     * Scratch mode: a fully transparent color with CLEAR removes cover pixels wherever the stroke
     * passes, revealing startBitmap.
     */
    public void setDraw() {
        eraser = false;
            mNullPaint.setColor(0);
            mNullPaint.setStyle(Paint.Style.STROKE);
            mNullPaint.setStrokeCap(Paint.Cap.ROUND);
            mNullPaint.setStrokeJoin(Paint.Join.ROUND);
            mNullPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public interface OnScratchCallback {
        void onScratch(float percent, float erasePercent);
    }

    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        float x = event.getX(0);
        float y = event.getY(0);

        // When not Multi-Touch...
        if (event.getPointerCount() < 2) {
            // With one finger down, only pointer 0 is read and events go to the stroke methods.
            isMove = false;

            // Consumes the event without drawing until tmpBitmap is set.
            if (tmpBitmap == null) {
                return true;
            }

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchStart(x, y);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                touchMove(x, y);
                postInvalidate();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                touch_up();
                postInvalidate();
            }
        } else {
            // Stops the stroke in progress; canDraw stays false after lifting back to one finger,
            // so touchMove ignores the rest of the gesture.
            canDraw = false;
            isMove = true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    GLOBAL_TOUCH_POSITION_X = (int) event.getX(0);
                    GLOBAL_TOUCH_POSITION_Y = (int) event.getY(0);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Anchors the drag at pointer 0 and pivots zooming on the view center.
                    GLOBAL_TOUCH_POSITION_X = (int) event.getX(0);
                    GLOBAL_TOUCH_POSITION_Y = (int) event.getY(0);
                    centerX = getWidth() / 2;
                    centerY = getHeight() / 2;
                    break;

                case MotionEvent.ACTION_MOVE:
                    GLOBAL_TOUCH_CURRENT_POSITION_X = (int) event.getX(0);
                    GLOBAL_TOUCH_CURRENT_POSITION_Y = (int) event.getY(0);

                    // Dragging right gives a negative diff, which shifts the content right on
                    // screen because translate is subtracted in the matrix.
                    currDiffX = GLOBAL_TOUCH_POSITION_X - GLOBAL_TOUCH_CURRENT_POSITION_X;
                    currDiffY = GLOBAL_TOUCH_POSITION_Y - GLOBAL_TOUCH_CURRENT_POSITION_Y;
                    break;

                case MotionEvent.ACTION_UP:
                    // When a finger lifts, the pinch and drag in progress are folded into the
                    // committed values, so the next gesture starts from them.
                    scaleFactor *= currentScaleFactor;
                    currentScaleFactor = 1;
                    diffX += currDiffX;
                    diffY += currDiffY;
                    currDiffY = 0;
                    currDiffX = 0;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    scaleFactor *= currentScaleFactor;
                    currentScaleFactor = 1;
                    diffX += currDiffX;
                    diffY += currDiffY;
                    currDiffY = 0;
                    currDiffX = 0;
                    break;
            }
            scale = scaleFactor * currentScaleFactor;
            // With the matrix built in onDraw, screen x maps to bitmap x/scale + moveByScaleX +
            // translateX; e.g. scale 2 and centerX 540 give moveByScaleX 270, so screen x 540 maps
            // to bitmap x 540 when translateX is 0.
            moveByScaleX = (-centerX / scale + centerX);
            moveByScaleY = (-centerY / scale + centerY);

            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;

            postInvalidate();
        }
        return true;
    }

    /**
     * Starting a stroke discards the redo history and starts the path at the touch point mapped
     * into bitmap coordinates, using the scale and offsets from the last onDraw or multi-touch
     * event.
     */
    private void touchStart(float x, float y) {
        canDraw = true;
        touchUp = false;
        undonePaths.clear();
        undonePaints.clear();
        pathProperties.subList(paths.size(), pathProperties.size()).clear(); // the undone paths' properties go with them
        mNullPath.reset();
        mNullPath.moveTo(x / scale + translateX + moveByScaleX, y / scale + translateY + moveByScaleY);
        mX = x;
        mY = y;
    }

    private void touchMove(float x, float y) {
        if (canDraw) {
            dx = Math.abs(x - mX);
            dy = Math.abs(y - mY);
            // Moves under 2 px on both axes are skipped; otherwise a quadratic segment uses the
            // previous point as control and ends at the midpoint, which smooths the line. E.g.
            // from (100,100) to (110,104) at scale 1 with no offsets, the curve ends at (105,102).
            if (dx >= 2 || dy >= 2) {
                mNullPath.quadTo(mX / scale + translateX + moveByScaleX, mY / scale + translateY + moveByScaleY,
                        (mX + x) / 2 / scale + translateX + moveByScaleX, (mY + y) / 2 / scale + translateY + moveByScaleY);
                mX = x;
                mY = y;
            }
            // Set even for skipped moves, so any move makes the stroke count as recorded on
            // release.
            isInMove = true;
        }
    }

    private void touch_up() {
        touchUp = true;
        if (canDraw) {
            if (isInMove) {
                if (!eraser) {
                    // Scratch strokes are drawn into the cover here as well as during the move.
                    mFillCanvas.drawPath(mNullPath, mNullPaint);
                }
                paths.add(mNullPath);
                // Records the cover size and scale factors now in force, so a later rebuild can
                // rescale this stroke.
                PathProperties pp = new PathProperties();
                pp.currentCanvasWidth = tmpBitmap.getWidth();
                pp.currentCanvasHeight = tmpBitmap.getHeight();
                pp.canvasScaleByAspect = scaleFromStart;
                pp.tmpScale = scaleDifference;
                pathProperties.add(pp);
                Log.i("ScratchView", "Dodao novu putanju");
                // A copy of the current paint, so later mode or width changes leave this stroke's
                // look unchanged on replay.
                Paint bmpPaint = new Paint();
                bmpPaint.setStyle(mNullPaint.getStyle());
                bmpPaint.setAntiAlias(true);
                bmpPaint.setDither(true);
                bmpPaint.setStrokeJoin(Paint.Join.ROUND);
                bmpPaint.setStrokeCap(Paint.Cap.ROUND);
                bmpPaint.setXfermode(mNullPaint.getXfermode());
                bmpPaint.setAlpha(mNullPaint.getAlpha());
                bmpPaint.setColor(mNullPaint.getColor());
                bmpPaint.setStrokeWidth(mNullPaint.getStrokeWidth());
                paints.add(bmpPaint);
                isInMove = false;
            }

            // A new Path object, since the old one is now stored in paths; reapplying the mode
            // resets the stroke paint.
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
     * Clamps zoom and pan before each frame and writes the clamped values back into scaleFactor
     * and diffX/diffY, so the next gesture continues from the clamped state instead of snapping
     * back.
     */
    public void checkBorders() {

        // Ogranicenje srinkanja
        if (mFillCache.getWidth() * scale < getWidth()) {
            scale = (getWidth()) / (float)mFillCache.getWidth();
            Log.i("ScratchView", "manji scaleX");
            scaleFactor = scale / currentScaleFactor;

            moveByScaleX = (-centerX / scale + centerX);
            moveByScaleY = (-centerY / scale + centerY);
            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;
        }

        // Zoom ceiling of 2; the height floor below runs after it and wins if both apply.
        if (scale > 2) {
            scale = 2f;
            Log.i("ScratchView", "manji scaleX");
            scaleFactor = scale / currentScaleFactor;

            moveByScaleX = (-centerX / scale + centerX);
            moveByScaleY = (-centerY / scale + centerY);
            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;
        }

        if (mFillCache.getHeight() * scale < getHeight()) {
            scale = (getHeight()) / (float) mFillCache.getHeight();
            Log.i("ScratchView", "manji scaleY");
            scaleFactor = scale / currentScaleFactor;

            moveByScaleX = (-centerX / scale + centerX);
            moveByScaleY = (-centerY / scale + centerY);
            translateX = currDiffX + diffX;
            translateY = currDiffY + diffY;

        }

        // Za postavljanje granica
        if (-translateX > Math.abs(moveByScaleX)) {
            translateX = (int) (-Math.abs(moveByScaleX));
            diffX = translateX - currDiffX;
        }

        if (-translateY > Math.abs(moveByScaleY)) {
            translateY = (int) (-Math.abs(moveByScaleY));
            diffY = translateY - currDiffY;
        }

        // Ogranicenje shiftanja
        if (( -translateX - Math.abs(moveByScaleX)+ startBitmap.getWidth()) * scale < getWidth()) {
            translateX = -(int)( getWidth() / scale - startBitmap.getWidth() + Math.abs(moveByScaleX));
            diffX = translateX - currDiffX;
            Log.i("ScratchView", "PRESAO");
        }

        if ((-translateY - Math.abs(moveByScaleY)+ startBitmap.getHeight()) * scale < getHeight()) {
            translateY = -(int)(getHeight() / scale - startBitmap.getHeight() + Math.abs(moveByScaleY));
            diffY = translateY - currDiffY;
            Log.i("ScratchView", "PRESAO");
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tmpBitmap == null) {
            return;
        }
        // Order matters: scale first, then clamping, then the matrix, so drawing uses the clamped
        // values.
        scale = scaleFactor * currentScaleFactor;
        matrix.reset();
        checkBorders();
        matrix.postScale(scale, scale);
        // The resulting matrix maps bitmap point b to screen (b - translate - center) * scale +
        // center.
        matrix.preTranslate(-translateX - centerX, -translateY - centerY);
        matrix.postTranslate(centerX, centerY);

        // startBitmap is the bottom layer; the cover is drawn over it with the same matrix at the
        // end.
        canvas.drawBitmap(startBitmap, matrix, null);

        if (firstIn) {
            Log.i("ScratchView", "resetovao na crno");
            mFillCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
            firstIn = false;
        }
        // Rebuild: reset the cover to black and replay every stroke with its own paint, which is
        // how undo and redo take effect.
        if (drawAll) {
            Log.i("ScratchView", "usao u ponovno crtanje svega");
            mFillCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
            for (int i = 0; i < paths.size(); i++) {
                if (comesFromOnSizeChanged) {
                    // Canvas.scale multiplies the canvas matrix, so each scaled stroke is followed
                    // by the inverse scale to leave later strokes unaffected.
                    mFillCanvas.scale(scaleFromStart * 1f / pathProperties.get(i).tmpScale, scaleFromStart * 1f / pathProperties.get(i).tmpScale);
                    mFillCanvas.drawPath(paths.get(i), paints.get(i));
                    mFillCanvas.scale(1f / scaleFromStart * pathProperties.get(i).tmpScale, 1f / scaleFromStart * pathProperties.get(i).tmpScale);
                }
                else if (pathProperties.get(i).currentCanvasWidth == tmpBitmap.getWidth() || pathProperties.get(i).currentCanvasHeight == tmpBitmap.getHeight()) {
                    mFillCanvas.drawPath(paths.get(i), paints.get(i));
                    pathProperties.get(i).tmpScale = scaleFromStart;
                } else {
                    // Path was recorded on a canvas of another size: rescale it for drawing
                    mFillCanvas.scale(scaleFromStart * 1f / pathProperties.get(i).tmpScale, scaleFromStart * 1f / pathProperties.get(i).tmpScale);
                    mFillCanvas.drawPath(paths.get(i), paints.get(i));
                    mFillCanvas.scale(1f / (scaleFromStart * 1f / pathProperties.get(i).tmpScale), 1f / (scaleFromStart * 1f / pathProperties.get(i).tmpScale));
                }
            }
            comesFromOnSizeChanged = false;
        } else if (canDraw) {
            // Between rebuilds, only the stroke in progress is drawn each frame, on top of what
            // the cover already holds.
            Log.i("ScratchView", "crta putanju");
            mFillCanvas.drawPath(mNullPath, mNullPaint);
        }
        // tmpBitmap is composited on rebuilds, on the first frame and on every frame in eraser
        // mode, where black strokes would otherwise stay black.
        if (drawAll || firstIn2 || eraser) {
            Log.i("ScratchView", "Crta bitmapu iznad");
            mFillCanvas.drawBitmap(tmpBitmap, 0, 0, bitmapPaint);
            drawAll = false;
            firstIn2 = false;
        }


        canvas.drawBitmap(mFillCache, matrix, null);
    }

    /**
     * Recycles the bitmaps and clears the stroke lists; afterwards tmpBitmap is null, so onDraw
     * and single-finger touches return early.
     */
    public void onStop(){
        if (mFillCache != null) {
            mFillCache.recycle();
            mFillCache = null;
        }
        if (tmpBitmap != null) {
            tmpBitmap.recycle();
            tmpBitmap = null;
        }
        if (bmpForCanvas != null) {
            bmpForCanvas.recycle();
            bmpForCanvas = null;
        }

        if (startBitmap != null) {
            startBitmap.recycle();
            startBitmap = null;
        }

        if (paths != null) {
            paths.clear();
        }

        if (undonePaths != null) {
            undonePaths.clear();
        }

        if (paints != null) {
            paints.clear();
        }

        if (pathProperties != null) {
            pathProperties.clear();
        }

        mFillCanvas = null;
    }
}
