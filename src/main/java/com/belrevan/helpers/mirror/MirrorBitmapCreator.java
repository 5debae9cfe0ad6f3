/*
 * Sets up a Canvas over a caller-supplied bitmap for drawing a mirrored copy. One of eight integer
 * modes picks the canvas offset and, for flip modes, a -1 scale written into the caller's Matrix.
 * The offset is chosen so that a drawing mirrored by that matrix still lands inside the
 * width-by-height area.
 */
package com.belrevan.helpers.mirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class MirrorBitmapCreator {
	public static final int NO_FLIP_TRANSLATE_X = 1; 
	public static final int NO_FLIP_TRANSLATE_Y = 2; 
	public static final int FLIP_X_TRANSLATE_X = 3; 
	public static final int FLIP_X_TRANSLATE_Y = 4; 
	public static final int FLIP_Y_TRANSLATE_X = 5; 
	public static final int FLIP_Y_TRANSLATE_Y = 6; 
	public static final int FLIP_X_Y_TRANSLATE_X = 7; 
	public static final int FLIP_X_Y_TRANSLATE_Y = 8; 
	public MirrorBitmapCreator() {

	}

	/**
	 * Flip modes add width or height to the offset because a -1 scale maps 0..size to -size..0:
	 * with height 100, a Y flip plus offset 100 sends y=0 to 100 and y=100 to 0. setScale replaces
	 * the whole matrix, while the two no-flip modes leave it untouched. An unknown mode returns an
	 * untranslated canvas.
	 */
	public Canvas setMatrixByMode(int mode,float translateX,float translateY,Matrix matrix,Bitmap temp,float width,float height) {
		Canvas canvas = new Canvas(temp);
		switch(mode) {
		case NO_FLIP_TRANSLATE_X:
			canvas.translate(translateX, 0.0f);
			break;
		case NO_FLIP_TRANSLATE_Y:
			canvas.translate(0.0f, translateY);
			break;
		case FLIP_X_TRANSLATE_X:
			matrix.setScale(1.0f, -1.0f);
			canvas.translate(translateX, height);
			break;
		case FLIP_X_TRANSLATE_Y:
			matrix.setScale(1.0f, -1.0f);
			// Example: translateY 20 and height 100 give offset 80, so flipped y=0 lands at 80 and
			// y=80 at 0.
			canvas.translate(0.0f, -translateY + height);
			break;
		case FLIP_Y_TRANSLATE_X:
			matrix.setScale(-1.0f, 1.0f);
			canvas.translate(-translateX + width, 0.0f);
			break;
		case FLIP_Y_TRANSLATE_Y:
			matrix.setScale(-1.0f, 1.0f);
			canvas.translate(width, translateY);
			break;
		case FLIP_X_Y_TRANSLATE_X:
			matrix.setScale(-1.0f, -1.0f);
			canvas.translate(-translateX + width, height);
			break;
		case FLIP_X_Y_TRANSLATE_Y:
			matrix.setScale(-1.0f, -1.0f);
			canvas.translate(width, -translateY + height);
			break;
		}
		return canvas;
	}
}
