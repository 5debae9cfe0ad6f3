/*
 * Keeps the photo editor's shared state in mutable static fields: integer codes for tools and
 * screen modes, navigation and dialog flags, the current frame, font, text, colour and stroke
 * choices, item counters and three shared bitmaps. Any class can read or assign them directly. A
 * lazily created singleton carries two instance fields and recycles bitmaps. resetToDefaults puts
 * back only some of these fields and also clears several static flags on WorkAreaView.
 */
package com.belrevan.helpers.appHelpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belrevan.customComponents.WorkAreaView;
import com.belrevan.helpers.Frame;

public class PhotoStudio {

	private static PhotoStudio ourInstance = null;
	public static int MAX_PHOTOS = 10;
	/**
	 * Tool and action codes are compared as plain ints. All are non-final except
	 * COLLAGE_BACKGROUND, so they can be reassigned at run time, and a switch cannot use the
	 * non-final ones as case labels.
	 */
	public static int FORMAT = 1;
	public static int STICKERS = 3;
	public static int PHOTO = 2;
	public static int TEXT = 4;
	public static int DRAW = 5;
	public static int ASPECT = 6;
	public static int BACKGROUND = 7;
	public static int FRAME = 8;
	public static int ADD = 9;
	public static int FILTER = 10;
	public static int EDIT = 11;
	public static int FLIPX = 12;
	public static int FLIPY = 13;
	public static int DUPLICATE = 14;
	public static int TRASH = 15;
	public static int EDIT_TEXT = 16;
	public static int FONT = 17;
	public static int COLOR = 18;
	public static int OUTLINE = 19;
	public static int DOWN_BUTTON = 20;
	public static int BRUSH = 21;
	public static int DRAW_COLOR = 22;
	public static int ERASE = 23;
	public static int UNDO = 24;
	public static int REDO = 25;
	public static int CLEAR = 26;
	public static int FRAME2 = 27;
	/**
	 * Mode codes sit at zero or below, so they never collide with the positive tool codes, which
	 * run 1 to 27 and 28 to 52, plus 99.
	 */
	public static int BLENDER = 0;
	public static int MIRROR = -2;
	public static int PIP = -3;
	public static int SPLASH = -4;
	public static final int COLLAGE_BACKGROUND = -6;
	public static int SPLASH_DRAW = 46;
	public static int SPLASH_ERASE = 47;
	public static int SPLASH_FILTER = 48;
	public static int SPLASH_UNDO = 49;
	public static int SPLASH_REDO = 50;
	public static int ERASER_FIRST = 51;
	public static int ERASER_SECOND = 52;
	public static int FACE_SWAP_IMG = 99;

	/**
	 * Not allocated here, so it stays null until some caller assigns an array.
	 */
	public static int[] allImageIds;
	public int numberOfNativeAds;
	/**
	 * -1 means no gallery image is selected.
	 */
	public static int selectedImageGalleryId = -1;

	public static boolean changeAspect = false;
	public static boolean backFromMain = false;
	public static boolean backFromFinish = false;
	public static boolean backFromEditor = false;
	public static boolean DISPLAY_BLENDER_TUTORIAL = true;
	public static boolean DISPLAY_COLOR_SPLASH_TUTORIAL = true;

	public static boolean isDialogUp = false;
	public static boolean isDialogFrameUp = false;
	public static boolean LOADING_HIDE = false;
	public static boolean IS_TEXTURE_SELECT = false;
	public static boolean IS_COLLAGE_TEXTURE_SELECT = false;
	public static boolean isFinishActivityPause = false;
	public static boolean isStartedFromEditor = false;
	public static boolean IS_IMG_FROM_SWAP = false;
	public static boolean isBackFromFaceSelect = false;
	public static boolean dontDrawText = false;
	public static boolean WANT_TO_ADD_NEW_IMAGES = false;
	public static boolean isCameraOn = false;

	/**
	 * PREVIOUS_MIRROR and CURRENT_MIRROR hold state, not codes. The MIRROR, BLENDER and PIP
	 * sub-action codes fill the range 28 to 45, between FRAME2 (27) and SPLASH_DRAW (46).
	 */
	public static int PREVIOUS_MIRROR = 1;
	public static int MIRROR_CHOSE = 35;
	public static int MIRROR_PREVIOUS = 36;
	public static int MIRROR_NEXT = 37;
	public static int MIRROR_FILTER = 38;
    public static int BLENDER_CHOSE = 28;
    public static int BLENDER_SELECT_FIRST_IMAGE = 29;
    public static int BLENDER_SELECT_SECOND_IMAGE = 30;
    public static int BLENDER_CHANGE_IMAGES = 32;
	public static int BLENDER_SELECT_BLENDER = 31;
	public static int BLENDER_PREVIOUS = 33;
	public static int BLENDER_NEXT = 34;
	public static int PIP_CHOSE = 39;
	public static int PIP_BACKGROUND = 40;
	public static int PIP_CHANGE_BACKGROUND = 41;
	public static int PIP_PIP = 42;
	public static int PIP_CHANGE_PIP = 43;
	public static int PIP_PREVIOUS = 44;
	public static int PIP_NEXT = 45;
	public static int KEYBOARD_MAX = 100;
	public static int CURRENT_KEYBOARD_TOP = 0;
	/**
	 * -1 means no frame resource is chosen; resetToDefaults sets all five frame fields back to -1.
	 */
	public static int CURRENT_FRAME_RESOURCE = -1;
	public static int SELECTED_FRAME_RESOURCE = -1;
	public static int CURRENT_FRAME2_RESOURCE = -1;
	public static int CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
	public static int CURRENT_FRAME2_COLOR = -1;
	public static Frame lastSelectedFrame = null;
	/**
	 * These ints default to 0 and the Strings to null until assigned.
	 */
	public static int CURRENT_BACKGROUND;
	public static int CURRENT_COLLAGE_TEXTURE;
	/**
	 * Unlike the rest, this field and numberOfNativeAds live on the instance and are reached
	 * through getInstance().
	 */
	public int CURRENT_COLLAGE;
	/**
	 * Starts as WHITE, but resetToDefaults sets it to 0, which is the fully transparent colour
	 * value, not WHITE.
	 */
	public static int CURRENT_TEXT_COLOR = Color.WHITE;
	public static int CURRENT_MIRROR = 1;
	public static String CURRENT_BLENDER;
	public static String PREVIOUS_BLENDER;
	public static String CURRENT_ASPECT;
	/**
	 * Font asset file name; resetToDefaults leaves both the font and CURRENT_TEXT unchanged.
	 */
	public static String CURRENT_FONT = "BradBunR.ttf";
	public static String DEFAULT_FONT = "BradBunR.ttf";
	public static String CURRENT_FILTER;
	public static String CURRENT_STICKER;
	public static String CURRENT_TEXT = "Sample Text";
	public static float CURRENT_OUTLINE_WIDTH = 1f;
	public static float CURRENT_ERASE_STROKE = 10f;
	public static float CURRENT_BRUSH_STROKE = 10f;
	public static float CURRENT_BGD_ERASE_STROKE = 10f;
	public static float DEFAULT_OUTLINE_WIDTH = 1f;
	public static int CURRENT_OUTLINE_COLOR = 0;
	public static int DEFAULT_OUTLINE_COLOR = 0;
	public static int CURRENT_FONT_POSITION = -1;
	public static int NUM_OF_TEXT = 0;
	public static int NUM_OF_FRAMES = 0;
	public static int NUM_OF_STICKERS = 0;
	public static int NUM_OF_SELECTED_IMAGES = 0;
	public static int SELECTED_DRAW_COLOR = Color.BLACK;
	public static int CURRENT_PIP = 1;
	public static int CURRENT_DRAW_COLOR = Color.BLACK;
	/**
	 * Only myBitmap is recycled by clearAllBitmaps; croppedBitmap and finishBitmap are not touched
	 * there.
	 */
	public static Bitmap myBitmap;
	public static Bitmap croppedBitmap;
	public static Bitmap finishBitmap;

	/**
	 * Creates the instance on first call and returns the same one afterwards; there is no locking.
	 */
	public static PhotoStudio getInstance() {
		if (ourInstance == null)
			ourInstance = new PhotoStudio();
		return ourInstance;
	}

	private PhotoStudio() {
	}

	/**
	 * Resets frame resources, outline, erase and brush strokes, text colour, counters and two
	 * flags, plus WorkAreaView's canvas, draw and text flags. It leaves CURRENT_BGD_ERASE_STROKE,
	 * the draw colours, the bitmaps and the navigation flags as they are.
	 */
	public static void resetToDefaults() {
		CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
		CURRENT_FRAME2_COLOR = -1;
		CURRENT_FRAME2_RESOURCE = -1;
		SELECTED_FRAME_RESOURCE = -1;
		CURRENT_FRAME_RESOURCE = -1;
		DEFAULT_OUTLINE_WIDTH = 1.0f;
		CURRENT_OUTLINE_WIDTH = 1.0f;
		CURRENT_ERASE_STROKE = 10;
		CURRENT_BRUSH_STROKE = 10;
		DEFAULT_OUTLINE_COLOR = 0;
		CURRENT_OUTLINE_COLOR = 0;
		CURRENT_TEXT_COLOR = 0;
		NUM_OF_TEXT = 0;
		NUM_OF_FRAMES = 0;
		NUM_OF_STICKERS = 0;
		NUM_OF_SELECTED_IMAGES = 0;
		IS_TEXTURE_SELECT = false;
		isStartedFromEditor = false;
		WorkAreaView.firstCanvasInit = true;
		WorkAreaView.DRAW_MODE = false;
		WorkAreaView.isImageSelected = false;
		WorkAreaView.lookAtLastValues = false;
		WorkAreaView.isFirstText = true;
	}

	/**
	 * Recycles myBitmap but leaves the static field pointing at the recycled object.
	 */
	public void clearAllBitmaps() {
		clearBitmap(myBitmap);
	}

	/**
	 * A null bitmap is ignored. After recycle the bitmap's pixels are freed and it can no longer
	 * be drawn, yet the caller's reference is not cleared.
	 */
	public void clearBitmap(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
		}
	}
}
