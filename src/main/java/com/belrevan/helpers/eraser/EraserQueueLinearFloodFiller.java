/*
 * Performs a scanline flood fill. Pixel colours are read from EraserController.pixels, visited
 * pixels are marked in EraserController.pixelsChecked, and fillColor is written into a separate
 * int array. At the end the whole array is copied into the result bitmap. Width and height come
 * from EraserController.floodWidth and floodHeight, not from the bitmaps. floodFill seeds one row
 * span with LinearFill and queues it. It then scans the rows above and below each queued span,
 * starting new spans at matching, unchecked pixels.
 */
package com.belrevan.helpers.eraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.LinkedList;
import java.util.Queue;

public class EraserQueueLinearFloodFiller {
	/**
	 * Destination bitmap that receives arrayForFlood through setPixels; it must be mutable and at
	 * least width by height.
	 */
	public Bitmap onliFlood;
	int[] arrayForFlood;
	protected Bitmap image = null;
	/**
	 * Matching uses strict less-than and greater-than, so with the default zero tolerance no pixel
	 * can match; for example, red > 100 and red < 100 are never both true.
	 */
	protected int[] tolerance = new int[]{0, 0, 0};
	protected int width = 0;
	protected int height = 0;
	protected int fillColor = 0x00000000;
	protected int[] startColor = new int[]{0, 0, 0};
	protected Queue<FloodFillRange> ranges;
	boolean antiAlias = false;

	/**
	 * Copies img into a new RGB_565 bitmap. This constructor sets neither onliFlood nor
	 * arrayForFlood.
	 */
	public EraserQueueLinearFloodFiller(Bitmap img)
	{
		copyImage(img);
	}

	public EraserQueueLinearFloodFiller(Bitmap img, Bitmap onliImg, int target, int fill, int[] floodPixels)
	{
		useImage(img);
		onliFlood = onliImg;
		setFillColor(fill);
		setTargetColor(target);
		arrayForFlood = floodPixels;
	}

	/**
	 * Keeps only the RGB channels and drops alpha; for example, 0xFF336699 gives 51, 102 and 153.
	 */
	public void setTargetColor(int targetColor)
	{
		this.startColor[0] = (targetColor >>> 16) & 0xFF;
		this.startColor[1] = (targetColor >>> 8) & 0xFF;
		this.startColor[2] = (targetColor >>> 0) & 0xFF;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int value) {
		fillColor = value;
	}

	public int[] getTolerance() {
		return tolerance;
	}

	public void setTolerance(int value[]) {
		tolerance = value;
	}

	/**
	 * Uses one tolerance for all three channels. With 20 and a target red of 100, red values 81 to
	 * 119 match.
	 */
	public void setTolerance(int value) {
		tolerance = new int[]{value, value, value};
	}

	public Bitmap getImage() {
		return image;
	}

	public void copyImage(Bitmap img) {
		width = EraserController.floodWidth;
		height = EraserController.floodHeight;
		image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(image);
		canvas.drawBitmap(img, 0, 0, null);
	}

	public Bitmap getOnliFlood() {
		return onliFlood;
	}

	public void setOnliFlood(Bitmap onliFlood) {
		this.onliFlood = onliFlood;
	}

	/**
	 * Stores the reference without copying. The fill itself reads EraserController.pixels, not
	 * this bitmap.
	 */
	public void useImage(Bitmap img) {
		width = EraserController.floodWidth;
		height = EraserController.floodHeight;
		image = img;
	}

	protected void prepare() {
		ranges = new LinkedList<FloodFillRange>();
	}

	public void floodFill(int x, int y)
	{
		prepare();
		LinearFill(x, y);
		while(ranges.size() > 0)
		{
			FloodFillRange range = ranges.remove();
			// Both indices start at startX on the neighbouring rows and advance with i. When Y is
			// 0, upPxIdx is negative, but the range.Y > 0 test keeps it from being read.
			int downPxIdx = (width * (range.Y + 1)) + range.startX;
			int upPxIdx = (width * (range.Y - 1)) + range.startX;
			int upY = range.Y - 1;
			int downY = range.Y + 1;
			for(int i = range.startX; i <= range.endX; i++)
			{
				if(range.Y > 0){
					if(!EraserController.pixelsChecked[upPxIdx])
					{
						if(CheckPixel(upPxIdx)) {
							LinearFill(i, upY);
						}
					}}
				if(range.Y < (height - 1))
				{
					if(!EraserController.pixelsChecked[downPxIdx])
					{
						if(CheckPixel(downPxIdx)) {
							LinearFill(i, downY);}
					}
				}
				downPxIdx++;
				upPxIdx++;}
		}
		// Copies the entire width by height array on every call, however small the filled area.
		onliFlood.setPixels(arrayForFlood, 0, width, 0, 0, width, height);
	}

	/**
	 * Extends the span left from x, then right, marks and fills each pixel, and queues the
	 * inclusive span for the neighbour-row scan.
	 */
	protected void LinearFill(int x, int y)
	{
		int lFillLoc = x;
		int pxIdx = (width * y) + x;
		while(true) {
			// The seed pixel is written and marked before any colour test, so the start point is
			// always filled even when its colour does not match.
			arrayForFlood[pxIdx] = fillColor;
			EraserController.pixelsChecked[pxIdx] = true;
			lFillLoc--;
			pxIdx--;
			// lFillLoc is tested first, so reaching column -1 stops the loop before pixelsChecked
			// is read at a wrapped or negative index.
			if(lFillLoc < 0 || EraserController.pixelsChecked[pxIdx]){
				break;
			}
			if(!CheckPixel(pxIdx)){
				break;}
		}
		// The first non-matching pixel past the left end is passed to doAntiAlias, which marks it
		// checked so that later row scans skip it.
		if(lFillLoc >= 0 && EraserController.pixelsChecked.length > pxIdx && !EraserController.pixelsChecked[pxIdx]){
			doAntiAlias(pxIdx);
		}
		// Steps back to the leftmost filled column.
		lFillLoc++;
		int rFillLoc = x;
		pxIdx = (width * y) + x;
		while(true) {
			arrayForFlood[pxIdx] = fillColor;
			EraserController.pixelsChecked[pxIdx] = true;
			rFillLoc++;
			pxIdx++;
			// The width test comes first; at the last pixel of the last row pxIdx equals the array
			// length, and short-circuiting avoids reading it.
			if(rFillLoc >= width || EraserController.pixelsChecked[pxIdx]){
				break;
			}
			if(!CheckPixel(pxIdx)){
				break;}}
		// Only touch the neighbour when it is still on this row
		if(rFillLoc < width && EraserController.pixelsChecked.length > pxIdx && !EraserController.pixelsChecked[pxIdx]){
			doAntiAlias(pxIdx);
		}
		// Steps back to the rightmost filled column.
		rFillLoc--;
		FloodFillRange r = new FloodFillRange(lFillLoc, rFillLoc, y);
		ranges.offer(r);
	}

	/**
	 * antiAlias starts false, so by default this only marks the edge pixel. When true, it writes
	 * the pixel's own RGB at alpha 127.
	 */
	protected void doAntiAlias(int loc) {
		if(antiAlias) {
			int oldColor = EraserController.pixels[loc];
			int color = Color.argb(127, (oldColor >>> 16) & 0xFF, (oldColor >>> 8) & 0xFF, (oldColor >>> 0) & 0xFF);
			arrayForFlood[loc] = color;
		}
		EraserController.pixelsChecked[loc] = true;
	}


	/**
	 * The bounds are exclusive. With tolerance 60 and a target channel of 200, values 141 to 255
	 * pass, since 140 fails > and 260 is out of range.
	 */
	protected boolean CheckPixel(int px) {
		int red = ((EraserController.pixels[px] >>> 16) & 0xFF);
		int green = ((EraserController.pixels[px] >>> 8) & 0xFF);
		int blue = ((EraserController.pixels[px] >>> 0) & 0xFF);
		return    (red > (startColor[0] - tolerance[0]) && red < (startColor[0] + tolerance[0]))
				&& (green > (startColor[1] - tolerance[1]) && green < (startColor[1] + tolerance[1]))
				&& (blue > (startColor[2] - tolerance[2]) && blue < (startColor[2] + tolerance[2]));
	}

	/**
	 * A horizontal run of filled pixels from startX to endX inclusive on row Y.
	 */
	protected class FloodFillRange {
		public int startX;
		public int endX;
		public int Y;

		public FloodFillRange(int startX, int endX, int y) {
			this.startX = startX;
			this.endX = endX;
			Y = y;
		}
	}
}
