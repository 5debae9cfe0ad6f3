/*
 * A lazily created singleton holds the eraser's static state. EraserQueueLinearFloodFiller reads
 * the flood dimensions and the pixel and checked arrays here directly, without receiving them as
 * arguments. The class also defines background-mode constants and which image and background are
 * selected.
 */
package com.belrevan.helpers.eraser;

import android.graphics.Bitmap;

public class EraserController {
	private static EraserController myInstance = null;
	public static final int BGD_COLOR = 0;
	public static final int BGD_PATTERN = 1;
	public static final int NO_BGD = 2;
	public static final int IMAGE = 3;
	/**
	 * The filler indexes pixels, pixelsChecked and the flood array as width*y+x, so each must hold
	 * at least floodWidth*floodHeight entries.
	 */
	public static int floodHeight;
	public static int floodWidth;

	public static int[] pixels;
	public static int[] floodPixels;
	/**
	 * The filler sets entries to true and never clears them, so marks persist from one fill to the
	 * next until some caller resets the array.
	 */
	public static boolean[] pixelsChecked;

	public static boolean BACK_FROM_EDIT;
	public static boolean CLICKED_ON_EDIT;

	public static final int FIRST = 0;
	public static final int SECOND = 1;

	public static int CURRENT_BACKGROUND;
	public static int CURRENT_ERASER_TEXTURE;
	public static int CURRENT_SELECTED = FIRST;
	public static int CURRENT_BGD_SELECTED = FIRST;

	public Bitmap erasedImage;


	public static EraserController getMyInstance() {
		if (myInstance == null)
			myInstance = new EraserController();
		return myInstance;
	}

	private EraserController() {
	}
}
