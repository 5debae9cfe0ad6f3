/*
 * Runs flood fills with EraserQueueLinearFloodFiller and then posts a message so a callback runs
 * on the Handler's thread. The single-point constructor fills at once on the caller's thread with
 * tolerance 20. run() then fills every stored point again with tolerance 60. The list constructor
 * defers all filling to run().
 */
package com.belrevan.helpers.eraser;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EraserFloodFillThread extends Thread {
    Bitmap mBitmap;
    Bitmap result;
    ArrayList<Point> mPoints;
    int mTargetColor;
    ArrayList<Integer> mNewColor;
    Runnable mCallback;
    boolean drawOnBitmap;
    int[] floodPixels;

    /**
     * Fills synchronously before returning. When drawOnBitmap is false, the callback never runs,
     * even if the thread is started.
     */
    public EraserFloodFillThread(Runnable callback, Bitmap bitmap, Bitmap result, Point point, int targetColor, int newColor, int[] floodPixels, boolean drawOnBitmap) {

        this.mBitmap = bitmap;
        this.result = result;
        this.mPoints = new ArrayList<>();
        this.mPoints.add(point);
        this.mTargetColor = targetColor;
        this.mNewColor = new ArrayList<>();
        this.mNewColor.add(newColor);
        this.mCallback = callback;
        this.drawOnBitmap = drawOnBitmap;
        this.floodPixels = floodPixels;

        EraserQueueLinearFloodFiller filler = new EraserQueueLinearFloodFiller(mBitmap, result, mTargetColor, mNewColor.get(0), floodPixels);
        filler.setTolerance(20);
        filler.floodFill(mPoints.get(0).x, mPoints.get(0).y);
    }

    /**
     * points and newColor are parallel lists; run() reads newColor.get(i) for each point, so a
     * shorter colour list throws IndexOutOfBoundsException.
     */
    public EraserFloodFillThread(Runnable callback, Bitmap bitmap, Bitmap result, ArrayList<Point> points, int targetColor, ArrayList<Integer> newColor, int[] floodPixels) {

        this.mBitmap = bitmap;
        this.result = result;
        this.mPoints = points;
        this.mTargetColor = targetColor;
        this.mNewColor = newColor;
        this.mCallback = callback;
        this.drawOnBitmap = true;
        this.floodPixels = floodPixels;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object.
     * Constructing on a thread without a Looper throws a RuntimeException.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (drawOnBitmap) {
                mCallback.run();
            }
        }

    };

    @Override
    public void run() {
        // Each point gets its own filler. All of them share EraserController.pixelsChecked and
        // floodPixels, so a later point skips pixels an earlier one already marked. Each fill also
        // rewrites the whole result bitmap.
        for(int i = 0 ; i < mPoints.size() ; i++) {
            EraserQueueLinearFloodFiller filler = new EraserQueueLinearFloodFiller(mBitmap, result, mTargetColor, mNewColor.get(i), floodPixels);
			filler.setTolerance(60);
            filler.floodFill(mPoints.get(i).x, mPoints.get(i).y);
        }
        // The message moves control back to the Handler's thread, so mCallback runs there rather
        // than on this worker.
        handler.sendEmptyMessage(0);
    }

}
