package com.belrevan.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One mirror tile: shows {@link #bitmap} in its ImageView child, moved by the drag and flipped by {@link #mode}
 * (MirrorsController.NO_FLIP .. FLIP_X_Y), and cut to the shape of its mask.
 */
public class MaskableFrameLayout extends FrameLayout {
    public int mode;
    public Bitmap bitmap;
    /** offset kept from earlier drags */
    public float currentPositionX, currentPositionY;
    /** where the current drag started and where it is now */
    public float firstTouchX, firstTouchY;
    public float x, y;

    private Drawable mask;
    private Bitmap tile;
    private final Paint maskPaint = new Paint();
    private final MirrorBitmapCreator mirrorBitmapCreator = new MirrorBitmapCreator();

    public MaskableFrameLayout(Context context) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(Drawable mask) {
        this.mask = mask;
        invalidate();
    }

    /**
     * Draws the bitmap into the tile: shifted along the side where it is larger than the tile, by the kept offset
     * plus the current drag, and kept covering the tile.
     */
    public void drawSomething() {
        int width = tileWidth(), height = tileHeight();
        if (bitmap == null || width <= 0 || height <= 0 || getChildCount() == 0) {
            return;
        }
        boolean alongX = bitmap.getWidth() - width >= bitmap.getHeight() - height;
        float translateX = clamp(currentPositionX + x - firstTouchX, width - bitmap.getWidth());
        float translateY = clamp(currentPositionY + y - firstTouchY, height - bitmap.getHeight());
        if (tile == null || tile.getWidth() != width || tile.getHeight() != height) {
            tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            tile.eraseColor(0);
        }
        Matrix matrix = new Matrix();
        int creatorMode = (mode - 1) * 2 + (alongX ? MirrorBitmapCreator.NO_FLIP_TRANSLATE_X : MirrorBitmapCreator.NO_FLIP_TRANSLATE_Y);
        Canvas canvas = mirrorBitmapCreator.setMatrixByMode(creatorMode, alongX ? translateX : 0, alongX ? 0 : translateY, matrix, tile, width, height);
        canvas.drawBitmap(bitmap, matrix, null);
        ((ImageView) getChildAt(0)).setImageBitmap(tile);
    }

    /** The size it is given before layout too, as MirrorsController fills the layout and draws at once. */
    private int tileWidth() {
        return getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : getWidth();
    }

    private int tileHeight() {
        return getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : getHeight();
    }

    private static float clamp(float translate, float min) {
        return Math.max(Math.min(translate, 0), Math.min(min, 0));
    }

    /** The drag ends: its offset is kept for the next one. */
    public void onTouchUp(float x, float y) {
        if (bitmap != null) {
            currentPositionX = clamp(currentPositionX + x - firstTouchX, tileWidth() - bitmap.getWidth());
            currentPositionY = clamp(currentPositionY + y - firstTouchY, tileHeight() - bitmap.getHeight());
        }
        firstTouchX = this.x = x;
        firstTouchY = this.y = y;
        drawSomething();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(canvas);
        canvas.restoreToCount(layer);
    }

    /** Lets go of the bitmaps and the mask. */
    public void clearLayout() {
        if (getChildCount() > 0 && getChildAt(0) instanceof ImageView) {
            ((ImageView) getChildAt(0)).setImageDrawable(null);
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (tile != null) {
            tile.recycle();
            tile = null;
        }
        mask = null;
    }
}
