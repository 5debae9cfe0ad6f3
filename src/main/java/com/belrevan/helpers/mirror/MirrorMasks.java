/*
 * Draws solid, anti-aliased black shapes into a newly created ARGB_4444 bitmap the size of the
 * given width and height. The result goes into the mask field. Each make method replaces the mask
 * and its canvas with a fresh pair and fills one shape: a rectangle, a circle or one of several
 * triangles spanning the bitmap's corners and edges. All of them share the single paint set up in
 * the constructor. onStop recycles the mask and nulls the paint, so no make method may run after
 * it.
 */
package com.belrevan.helpers.mirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class MirrorMasks {
	public static final int RECTANGLE = 1;
	public static final int TRIANGLE = 2;
	public static final int LEFT_SIDE_TRIANGLE = 3;
	public static final int RIGHT_SIDE_TRIANGLE = 4;
	public static final int CIRCLE = 5;

	/**
	 * Holds only the most recent shape; every make call overwrites it.
	 */
	Bitmap mask;
	Canvas canvas;
	Paint paint;
	Path path;
	public MirrorMasks() {
		paint = new Paint();
		paint.setColor(0xff000000);//black
		paint.setAlpha(0xff);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		path = new Path();//init here
	}

	/**
	 * @param width the view's width
	 * @param height the view's height
	 * @param mask any of available masks
	 */
	public void makeMask(int width,int height,int mask) {
	}	
	public void makeRectangle(int width,int height) {
		// Bitmap.createBitmap throws IllegalArgumentException if width or height is zero or
		// negative.
		mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(mask);
		canvas.drawRect(0, 0, width, height, paint);
	}
	public void makeCircle(int width,int height) {
		mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(mask);
		// The radius uses the smaller side so the circle fits both ways; integer division means
		// 101x60 gives centre (50,30) and radius 30.
		canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
	}
	/**
	 * Right angle at the bottom-left corner, with the hypotenuse running from bottom-right to
	 * top-left.
	 */
	public void makeLeftSideRightAngleTriangle(int width,int height) {
		mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(mask);
		// A new Path each time keeps the previous shape's contours out of this fill.
		path = new Path();
		path.moveTo(0, height);
		path.lineTo(width, height);
		path.lineTo(0, 0);
		canvas.drawPath(path, paint);
	}
	/**
	 * Right angle at the top-left corner, with the hypotenuse from bottom-left to top-right.
	 */
	public void makeAntiLeftSideRightAngleTriangle(int width,int height) {
		mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(mask);
		path = new Path();
		path.moveTo(0, height);
		path.lineTo(width, 0);
		path.lineTo(0, 0);
		canvas.drawPath(path, paint);
	}
	/**
	 * Right angle at the bottom-right corner.
	 */
	public void makeRightSideRightAngleTriangle(int width,int height) {
		mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(mask);
		path = new Path();
		path.moveTo(0, height);
		path.lineTo(width, height);
		path.lineTo(width, 0);
		canvas.drawPath(path, paint);
	}
	/**
	 * Right angle at the top-right corner, with the hypotenuse from top-left to bottom-right.
	 */
	public void makeAntiRightSideRightAngleTriangle(int width,int height) {
		mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(mask);
		path = new Path();
		path.moveTo(0, 0);
		path.lineTo(width, height);
		path.lineTo(width, 0);
		canvas.drawPath(path, paint);
	}
	/**
	 * Base along the bottom edge and apex at the top centre; width 101 puts the apex at x=50.
	 */
	public void makeTriangle(int width,int height) {
		mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(mask);
		path = new Path();
		path.moveTo(0, height);
		path.lineTo(width, height);
		path.lineTo(width / 2, 0);
		canvas.drawPath(path, paint);
	}
	/**
	 * Inverted form: base along the top edge and apex at the bottom centre.
	 */
	public void makeAntiTriangle(int width,int height) {
		mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(mask);
		path = new Path();
		path.moveTo(0, 0);
		path.lineTo(width / 2, height);
		path.lineTo(width, 0);
		canvas.drawPath(path, paint);
	}
	
	
	/**
	 * Nulling paint and path makes any later make call fail, so this must be the last call on the
	 * object.
	 */
	public void onStop() {
		if(mask != null) {
			mask.recycle();
			mask = null;
		}
		canvas = null;
		paint = null;
		path = null;
	}

}
