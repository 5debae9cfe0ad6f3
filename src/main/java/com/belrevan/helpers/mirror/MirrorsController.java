/*
 * Builds a mirror-style photo layout and drives it by touch. setViewByMirrorType clears a
 * RelativeLayout and fills it with MaskableFrameLayout tiles sized and placed by margins according
 * to a numbered type, each tile holding its own bitmap copy, a flip mode and a saved pan position.
 * MirrorMasks holds a single current mask bitmap, so each make call must come before the getMirror
 * calls meant to use that shape. The touch listener clamps each event point into the x and y
 * fields and then broadcasts it to every child on down, move and up. lastMirrorX and lastMirrorY
 * keep tile positions per mirror slot; onStop drops them, and the next setViewByMirrorType
 * allocates them again.
 */
package com.belrevan.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrevan.R;
import com.belrevan.helpers.appHelpers.PhotoStudio;

public class MirrorsController {

    /**
     * Static, so it is shared by every instance; it is true only while setViewByMirrorType is
     * rebuilding a layout and is reset to false at its end.
     */
    public static boolean CHANGE_IN_PROGRESS = false;
    /**
     * Flip modes passed to getMirror and stored on each tile; tiled types pair NO_FLIP with FLIP_Y
     * for side-by-side tiles and with FLIP_X for stacked tiles, and use FLIP_X_Y for diagonal
     * neighbours in grids.
     */
    public static final int NO_FLIP = 1;
    public static final int FLIP_X = 2;
    public static final int FLIP_Y = 3;
    public static final int FLIP_X_Y = 4;
    Context mContext;

    /**
     * Last clamped touch point, written by the listener before it dispatches; the three broadcast
     * methods read these fields rather than taking the point as arguments.
     */
    float x, y;
    public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Clamps the point to the view's bounds, so tiles never receive off-view coordinates:
            // for a view 500 wide, x -12 becomes 0, x 620 becomes 500 and x 250 stays 250.
            x = (event.getX() < 0) ? 0 : (event.getX() > v.getWidth()) ? v.getWidth() : event.getX();
            y = (event.getY() < 0) ? 0 : (event.getY() > v.getHeight()) ? v.getHeight() : event.getY();

            // Actions other than down, move and up, such as cancel, only update x and y without
            // notifying any tile.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The listener must be attached to a RelativeLayout whose children are all
                    // MaskableFrameLayouts, since both the view and each child are cast without
                    // checks.
                    setToAllChildrensFirstTouch((RelativeLayout) v);
                    break;
                case MotionEvent.ACTION_MOVE:
                    setToAllChildrensCurrentTouch((RelativeLayout) v);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp((RelativeLayout) v);
                    break;
            }
            // Consuming every event keeps the move and up events of a gesture coming to this
            // listener after its down event.
            return true;
        }
    };

    public MirrorsController(Context context) {
        this.mContext = context;
    }

    /***
     * Clear specified layout and its children
     * entities
     * @param view whose drawables and child views will be released
     */
    protected void unbindDrawables(View view) {
        // Walks the tree depth first, releasing each child before its parent removes its views, so
        // nested tiles and images are all reached.
        if (view instanceof MaskableFrameLayout) {
            ((MaskableFrameLayout) view).clearLayout();
        }
        // Any drawable on an ImageView in the tree must be a BitmapDrawable or the cast throws;
        // its bitmap is recycled and can no longer be drawn.
        if (view instanceof ImageView) {
            if (((ImageView) view).getDrawable() != null) {
                ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().recycle();
            }
        }
        // Clearing the callback stops the background drawable from holding a reference back to the
        // view it was attached to.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView does not support removeAllViews and throws
            // UnsupportedOperationException, so its children are released but left attached.
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Holds the mask that getMirror reads at the moment each tile is created; changing it later
     * does not alter tiles already built.
     */
    MirrorMasks mirrorMasks = new MirrorMasks();

    /**
     * Per-slot saved tile positions, sized from the numOfMirrors string resource and indexed by
     * the PhotoStudio mirror numbers minus one.
     */
    float[] lastMirrorX, lastMirrorY;

    /**
     * Fill layout with mirrors of the specified type
     * @param layout which will be filled
     * @param type which defines how to fill layout
     * @param bitmap which will be fill layout
     * @param width
     * @param height
     */
    public void setViewByMirrorType(RelativeLayout layout, int type, Bitmap bitmap, int width, int height) {
        // Allocated lazily here, and again after onStop has nulled them; the resource string must
        // parse as an integer or Integer.valueOf throws. New arrays hold 0 in every slot.
        if (lastMirrorX == null) {
            lastMirrorX = new float[Integer.valueOf(mContext.getString(R.string.numOfMirrors))];
            lastMirrorY = new float[Integer.valueOf(mContext.getString(R.string.numOfMirrors))];
        }
        CHANGE_IN_PROGRESS = true;

        try {
            // Saves the first tile's position before the layout is cleared, since unbindDrawables
            // removes it; an empty layout makes getChildAt return null, and that or a wrong child
            // type is caught and printed so the rebuild still goes on.
            lastMirrorX[PhotoStudio.PREVIOUS_MIRROR - 1] = ((MaskableFrameLayout) layout.getChildAt(0)).currentPositionX;
            lastMirrorY[PhotoStudio.PREVIOUS_MIRROR - 1] = ((MaskableFrameLayout) layout.getChildAt(0)).currentPositionY;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Old tiles are released and removed first so the new tiles are not added next to them.
        unbindDrawables(layout);

        // A zero or negative size leaves the layout cleared and empty, as does a type number with
        // no case below.
        if (width > 0 && height > 0) {
            // Types 1 to 12 tile the area with alternating flips, 19 to 26 repeat the same tiling
            // without flips, and 13 to 18, 27 and 28 lay one full-size tile under smaller masked
            // overlays.
            switch (type) {
                case 1:
                    // Halves side by side: for width 1080 both tiles are 540 wide and the second
                    // starts at left margin 540.
                    mirrorMasks.makeRectangle(width / 2, height);
                    layout.addView(getMirror(width / 2, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 2, height, new int[]{width / 2, 0, 0, 0}, bitmap, FLIP_Y));
                    break;
                case 2:
                    mirrorMasks.makeRectangle(width, height / 2);
                    layout.addView(getMirror(width, height / 2, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, height / 2, new int[]{0, height / 2, 0, 0}, bitmap, FLIP_X));
                    break;
                case 3:
                    mirrorMasks.makeRectangle(width / 3, height);
                    layout.addView(getMirror(width / 3, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height, new int[]{width / 3, 0, 0, 0}, bitmap, FLIP_Y));
                    layout.addView(getMirror(width / 3, height, new int[]{width * 2 / 3, 0, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 4:
                    mirrorMasks.makeRectangle(width / 3, height);
                    layout.addView(getMirror(width / 3, height, new int[]{0, 0, 0, 0}, bitmap, FLIP_Y));
                    layout.addView(getMirror(width / 3, height, new int[]{width / 3, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height, new int[]{width * 2 / 3, 0, 0, 0}, bitmap, FLIP_Y));
                    break;
                case 5:
                    mirrorMasks.makeRectangle(width, height / 3);
                    layout.addView(getMirror(width, height / 3, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, height / 3, new int[]{0, height / 3, 0, 0}, bitmap, FLIP_X));
                    layout.addView(getMirror(width, height / 3, new int[]{0, height * 2 / 3, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 6:
                    mirrorMasks.makeRectangle(width, height / 3);
                    layout.addView(getMirror(width, height / 3, new int[]{0, 0, 0, 0}, bitmap, FLIP_X));
                    layout.addView(getMirror(width, height / 3, new int[]{0, height / 3, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, height / 3, new int[]{0, height * 2 / 3, 0, 0}, bitmap, FLIP_X));
                    break;
                case 7:
                    mirrorMasks.makeRectangle(width / 4, height);
                    layout.addView(getMirror(width / 4, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    // The extra pixel closes the gap integer division can leave: for width 1002,
                    // width/4 is 250 but width/2 is 501, so a 250-wide second tile would end at
                    // column 499 and leave column 500 bare; at 251 it reaches 500. Cases 8, 9, 10,
                    // 23 and 24 do the same on the matching axis.
                    layout.addView(getMirror((width / 4) + 1, height, new int[]{width / 4, 0, 0, 0}, bitmap, FLIP_Y));
                    layout.addView(getMirror(width / 4, height, new int[]{width / 2, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 4, height, new int[]{width * 3 / 4, 0, 0, 0}, bitmap, FLIP_Y));
                    break;
                case 8:
                    mirrorMasks.makeRectangle(width / 4, height);
                    layout.addView(getMirror(width / 4, height, new int[]{0, 0, 0, 0}, bitmap, FLIP_Y));
                    layout.addView(getMirror((width / 4) + 1, height, new int[]{width / 4, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 4, height, new int[]{width / 2, 0, 0, 0}, bitmap, FLIP_Y));
                    layout.addView(getMirror(width / 4, height, new int[]{width * 3 / 4, 0, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 9:
                    mirrorMasks.makeRectangle(width, height / 4);
                    layout.addView(getMirror(width, height / 4, new int[]{0, 0, 0, 0}, bitmap, FLIP_X));
                    layout.addView(getMirror(width, (height / 4) + 1, new int[]{0, height / 4, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, height / 4, new int[]{0, height / 2, 0, 0}, bitmap, FLIP_X));
                    layout.addView(getMirror(width, height / 4, new int[]{0, height * 3 / 4, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 10:
                    mirrorMasks.makeRectangle(width, height / 4);
                    layout.addView(getMirror(width, height / 4, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, (height / 4) + 1, new int[]{0, height / 4, 0, 0}, bitmap, FLIP_X));
                    layout.addView(getMirror(width, height / 4, new int[]{0, height / 2, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, height / 4, new int[]{0, height * 3 / 4, 0, 0}, bitmap, FLIP_X));
                    break;
                case 11:
                    // Quadrants: top-left plain, top-right flipped on Y, bottom-left flipped on X
                    // and bottom-right flipped on both, so each edge is mirrored across its
                    // neighbour.
                    mirrorMasks.makeRectangle(width / 2, height / 2);
                    layout.addView(getMirror(width / 2, height / 2, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 2, height / 2, new int[]{width / 2, 0, 0, 0}, bitmap, FLIP_Y));
                    layout.addView(getMirror(width / 2, height / 2, new int[]{0, height / 2, 0, 0}, bitmap, FLIP_X));
                    layout.addView(getMirror(width / 2, height / 2, new int[]{width / 2, height / 2, 0, 0}, bitmap, FLIP_X_Y));
                    break;
                case 12:
                    // Three by three grid whose middle row runs plain, Y-flipped, plain and whose
                    // top and bottom rows are the X-flipped forms of that row, so every tile
                    // mirrors the tiles it borders.
                    mirrorMasks.makeRectangle(width / 3, height / 3);
                    layout.addView(getMirror(width / 3, height / 3, new int[]{0, 0, 0, 0}, bitmap, FLIP_X));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width / 3, 0, 0, 0}, bitmap, FLIP_X_Y));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width * 2 / 3, 0, 0, 0}, bitmap, FLIP_X));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{0, height / 3, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width / 3, height / 3, 0, 0}, bitmap, FLIP_Y));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width * 2 / 3, height / 3, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{0, height * 2 / 3, 0, 0}, bitmap, FLIP_X));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width / 3, height * 2 / 3, 0, 0}, bitmap, FLIP_X_Y));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width * 2 / 3, height * 2 / 3, 0, 0}, bitmap, FLIP_X));
                    break;
                case 13:
                    // The order matters: the full-size mask is made before the base tile, then
                    // replaced by a half-size mask before the two overlays, and later children are
                    // drawn above earlier ones in the RelativeLayout.
                    mirrorMasks.makeRectangle(width, height);
                    layout.addView(getMirror(width, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    mirrorMasks.makeRectangle(width / 2, height / 2);
                    layout.addView(getMirror(width / 2, height / 2, new int[]{0, height / 2, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 2, height / 2, new int[]{width / 2, 0, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 14:
                    mirrorMasks.makeRectangle(width, height);
                    layout.addView(getMirror(width, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    mirrorMasks.makeRectangle(width / 2, height / 2);
                    layout.addView(getMirror(width / 2, height / 2, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 2, height / 2, new int[]{width / 2, height / 2, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 15:
                    mirrorMasks.makeRectangle(width, height);
                    layout.addView(getMirror(width, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    // Same arrangement as case 13, but the overlay tiles use a circular mask
                    // instead of a rectangle.
                    mirrorMasks.makeCircle(width / 2, height / 2);
                    layout.addView(getMirror(width / 2, height / 2, new int[]{0, height / 2, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 2, height / 2, new int[]{width / 2, 0, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 16:
                    mirrorMasks.makeRectangle(width, height);
                    layout.addView(getMirror(width, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    mirrorMasks.makeCircle(width / 2, height / 2);
                    layout.addView(getMirror(width / 2, height / 2, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 2, height / 2, new int[]{width / 2, height / 2, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 17:
                    // A full-size triangle tile under two half-width right-angle triangle tiles,
                    // the right one flipped on Y so the two halves mirror each other.
                    mirrorMasks.makeTriangle(width, height);
                    layout.addView(getMirror(width, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    mirrorMasks.makeAntiLeftSideRightAngleTriangle(width / 2, height);
                    layout.addView(getMirror(width / 2, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    mirrorMasks.makeAntiRightSideRightAngleTriangle(width / 2, height);
                    layout.addView(getMirror(width / 2, height, new int[]{width / 2, 0, 0, 0}, bitmap, FLIP_Y));
                    break;
                case 18:
                    mirrorMasks.makeAntiTriangle(width, height);
                    layout.addView(getMirror(width, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    mirrorMasks.makeLeftSideRightAngleTriangle(width / 2, height);
                    layout.addView(getMirror(width / 2, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    mirrorMasks.makeRightSideRightAngleTriangle(width / 2, height);
                    layout.addView(getMirror(width / 2, height, new int[]{width / 2, 0, 0, 0}, bitmap, FLIP_Y));
                    break;
                case 19:
                    mirrorMasks.makeRectangle(width / 2, height);
                    // Types 19 to 26 repeat the flip-free image in the same grids as 1 to 12.
                    layout.addView(getMirror(width / 2, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 2, height, new int[]{width / 2, 0, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 20:
                    mirrorMasks.makeRectangle(width, height / 2);
                    layout.addView(getMirror(width, height / 2, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, height / 2, new int[]{0, height / 2, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 21:
                    mirrorMasks.makeRectangle(width / 3, height);
                    layout.addView(getMirror(width / 3, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height, new int[]{width / 3, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height, new int[]{width * 2 / 3, 0, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 22:
                    mirrorMasks.makeRectangle(width, height / 3);
                    layout.addView(getMirror(width, height / 3, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, height / 3, new int[]{0, height / 3, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, height / 3, new int[]{0, height * 2 / 3, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 23:
                    mirrorMasks.makeRectangle(width / 4, height);
                    layout.addView(getMirror(width / 4, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror((width / 4) + 1, height, new int[]{width / 4, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 4, height, new int[]{width / 2, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 4, height, new int[]{width * 3 / 4, 0, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 24:
                    mirrorMasks.makeRectangle(width, height / 4);
                    layout.addView(getMirror(width, height / 4, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, (height / 4) + 1, new int[]{0, height / 4, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, height / 4, new int[]{0, height / 2, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width, height / 4, new int[]{0, height * 3 / 4, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 25:
                    mirrorMasks.makeRectangle(width / 2, height / 2);
                    layout.addView(getMirror(width / 2, height / 2, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 2, height / 2, new int[]{width / 2, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 2, height / 2, new int[]{0, height / 2, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 2, height / 2, new int[]{width / 2, height / 2, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 26:
                    mirrorMasks.makeRectangle(width / 3, height / 3);
                    layout.addView(getMirror(width / 3, height / 3, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width / 3, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width * 2 / 3, 0, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{0, height / 3, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width / 3, height / 3, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width * 2 / 3, height / 3, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{0, height * 2 / 3, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width / 3, height * 2 / 3, 0, 0}, bitmap, NO_FLIP));
                    layout.addView(getMirror(width / 3, height / 3, new int[]{width * 2 / 3, height * 2 / 3, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 27:
                    mirrorMasks.makeRectangle(width, height);
                    layout.addView(getMirror(width, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    mirrorMasks.makeCircle(width / 2, height / 2);
                    // Half-size tile offset by a quarter on each axis is centred: for 1000 by 800
                    // it is 500 by 400 at (250, 200), ending at (750, 600).
                    layout.addView(getMirror(width / 2, height / 2, new int[]{width / 4, height / 4, 0, 0}, bitmap, NO_FLIP));
                    break;
                case 28:
                    mirrorMasks.makeRectangle(width, height);
                    layout.addView(getMirror(width, height, new int[]{0, 0, 0, 0}, bitmap, NO_FLIP));
                    mirrorMasks.makeTriangle(width / 2, height / 2);
                    layout.addView(getMirror(width / 2, height / 2, new int[]{width / 4, height / 4, 0, 0}, bitmap, NO_FLIP));
                    break;
            }
        }
        // Cleared only after every tile for the chosen type has been added.
        CHANGE_IN_PROGRESS = false;
    }

    /**
     * Create and get mirror to add view to layout
     * @param width of mirror
     * @param height of mirror
     * @param margins margins of mirror
     * @param rescaledImage which will be added to layout
     * @param mode which defines how mirror will be filled
     * @return the created mirror layout
     */
    public MaskableFrameLayout getMirror(int width, int height, int[] margins, Bitmap rescaledImage, int mode) {
        // The tile's mask comes from whatever mirrorMasks.mask holds now, so callers must make the
        // mask first.
        final MaskableFrameLayout maskedLayout = new MaskableFrameLayout(mContext);
        maskedLayout.setMask(new BitmapDrawable(mContext.getResources(), mirrorMasks.mask));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        // margins must have at least four entries, read as left, top, right and bottom; the
        // callers above only set left and top.
        lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
        maskedLayout.setLayoutParams(lp);
        ImageView currentImage = new ImageView(mContext);
        // The image view fills the whole tile, so the tile's layout params alone decide its drawn
        // size.
        currentImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        maskedLayout.addView(currentImage);
        maskedLayout.mode = mode;
        if (rescaledImage != null) {
            // Each tile gets its own mutable copy of the image; a null image leaves the tile's
            // bitmap field unset.
            maskedLayout.bitmap = rescaledImage.copy(rescaledImage.getConfig(), true);
        }
        // New tiles start at the position saved for the current mirror slot, which is 0 if that
        // slot was never saved; lastMirrorX and lastMirrorY must already be allocated, so this
        // runs after setViewByMirrorType has created them.
        maskedLayout.currentPositionX = lastMirrorX[PhotoStudio.CURRENT_MIRROR - 1];
        maskedLayout.currentPositionY = lastMirrorY[PhotoStudio.CURRENT_MIRROR - 1];
        return maskedLayout;
    }

    /**
     * Every child must be a MaskableFrameLayout; each one is given a layout pass and then redraws
     * itself.
     */
    public void refreshAll(RelativeLayout relativeLayout) {
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            ((MaskableFrameLayout) relativeLayout.getChildAt(i)).requestLayout();
            ((MaskableFrameLayout) relativeLayout.getChildAt(i)).drawSomething();
        }
    }

    /**
     * Gives every tile the same touch-down point, so all tiles pan from a common start.
     */
    public void setToAllChildrensFirstTouch(RelativeLayout relativeLayout) {
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            ((MaskableFrameLayout) relativeLayout.getChildAt(i)).firstTouchX = x;
            ((MaskableFrameLayout) relativeLayout.getChildAt(i)).firstTouchY = y;
        }
    }

    /**
     * Each tile gets the current point, redraws, and is invalidated so the new frame is shown on
     * screen.
     */
    public void setToAllChildrensCurrentTouch(RelativeLayout relativeLayout) {
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            ((MaskableFrameLayout) relativeLayout.getChildAt(i)).x = x;
            ((MaskableFrameLayout) relativeLayout.getChildAt(i)).y = y;
            ((MaskableFrameLayout) relativeLayout.getChildAt(i)).drawSomething();
            ((MaskableFrameLayout) relativeLayout.getChildAt(i)).invalidate();
        }
    }

    /**
     * Passes the final clamped point to every tile so each can end its gesture.
     */
    public void onTouchUp(RelativeLayout relativeLayout) {
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            ((MaskableFrameLayout) relativeLayout.getChildAt(i)).onTouchUp(x, y);
        }
    }

    /**
     * Release mask resources and stored mirror positions
     */
    public void onStop() {
        // Releasing the masks and nulling the arrays drops all saved positions; getMirror must not
        // be called again until setViewByMirrorType has reallocated them.
        if(mirrorMasks != null) {
            mirrorMasks.onStop();
        }
        lastMirrorX = null;
        lastMirrorY = null;
    }
}
