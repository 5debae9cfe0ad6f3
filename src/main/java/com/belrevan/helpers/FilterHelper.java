/*
 * Produces a filtered version of one source bitmap, chosen by an integer index, and hands it to a
 * FilterInterface. Three engines are used. A GPUImage instance bound to its own
 * GPUImageGLSurfaceView runs shader filters. The jhlabs filters work on an int pixel array.
 * PhotoFilter renders on the caller's GLSurfaceView and reports back through onProcessingComplete.
 * Results computed inside createBitmapWithFilterByIndex are delivered with the flag true, and
 * those coming back from PhotoFilter with false.
 */
package com.belrevan.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLSurfaceView;

import com.belrevan.R;
import com.belrevan.gpuimage.GPUImage;
import com.belrevan.gpuimage.GPUImageBoxBlurFilter;
import com.belrevan.gpuimage.GPUImageGrayscaleFilter;
import com.belrevan.gpuimage.GPUImageMonochromeFilter;
import com.belrevan.gpuimage.GPUImagePosterizeFilter;
import com.belrevan.gpuimage.GPUImageRGBFilter;
import com.belrevan.gpuimage.GPUImageSepiaFilter;
import com.belrevan.gpuimage.GPUImageVibranceFilter;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.interfaces.FilterInterface;
import com.jabistudio.androidjhlabs.filter.CrystallizeFilter;
import com.jabistudio.androidjhlabs.filter.GlowFilter;
import com.jabistudio.androidjhlabs.filter.OilFilter;
import com.mukesh.imageproccessing.OnProcessingCompletionListener;
import com.mukesh.imageproccessing.PhotoFilter;
import com.mukesh.imageproccessing.filters.Grain;
import com.mukesh.imageproccessing.filters.None;
import com.mukesh.imageproccessing.filters.Temperature;

public class FilterHelper implements OnProcessingCompletionListener {

    private final FilterInterface filterInterface;
    private final Context context;
    private final Bitmap bitmap;
    /**
     * Holds the source image set in the constructor; each setFilter replaces the filter left by
     * the previous index.
     */
    private final GPUImage gpuImage;
    private final PhotoFilter photoFilter;
    /**
     * Cached once and used to size every pixel array and output bitmap below.
     */
    private final int bitmapWidth;
    private final int bitmapHeight;

    public FilterHelper(Context context, GLSurfaceView glSurfaceView, Bitmap bitmap, FilterInterface filterInterface) {
        this.context = context;
        this.bitmap = bitmap;
        this.filterInterface = filterInterface;
        gpuImage = new GPUImage(context);
        // GPUImage gets its own surface view; the glSurfaceView argument goes only to PhotoFilter.
        GPUImageGLSurfaceView gpuImageGLSurfaceView = new GPUImageGLSurfaceView(context);
        gpuImage.setGLSurfaceView(gpuImageGLSurfaceView);
        gpuImage.setImage(bitmap);
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        photoFilter = new PhotoFilter(glSurfaceView, this);
    }

    /**
     * Indexes 0, 4 and 11 return asynchronously through onProcessingComplete; the others call
     * onFilterFinish before returning, on the calling thread.
     */
    public void createBitmapWithFilterByIndex(int index) {
        // Clears the shared static PhotoStudio flag at the start of every filter run, whichever
        // index is chosen.
        PhotoStudio.isFinishActivityPause = false;

        switch (index) {
            case 0:
                // PhotoFilter receives a mutable copy, not the shared source bitmap itself;
                // indexes 4 and 11 follow the same pattern.
                Bitmap noneCopy = bitmap.copy(bitmap.getConfig(), true);
                photoFilter.applyEffect(noneCopy, new None());
                break;
            case 1:
                // Indexes 1 and 2 use the same monochrome filter and differ only in the RGBA tint
                // colour passed.
                gpuImage.setFilter(new GPUImageMonochromeFilter(1, new float[]{0.42f, 0.52f, 0.45f, 1.0f}));
                filterInterface.onFilterFinish(gpuImage.getBitmapWithFilterApplied(), true);
                break;
            case 2:
                gpuImage.setFilter(new GPUImageMonochromeFilter(1, new float[]{0.30f, 0.30f, 0.45f, 1.0f}));
                filterInterface.onFilterFinish(gpuImage.getBitmapWithFilterApplied(), true);
                break;
            case 3:
                gpuImage.setFilter(new GPUImageGrayscaleFilter());
                filterInterface.onFilterFinish(gpuImage.getBitmapWithFilterApplied(), true);
                break;
            case 4:
                Bitmap temperatureCopy = bitmap.copy(bitmap.getConfig(), true);
                photoFilter.applyEffect(temperatureCopy, new Temperature());
                break;
            case 5:
                gpuImage.setFilter(new GPUImageRGBFilter(0.6f, 0.6f, 1f));
                filterInterface.onFilterFinish(gpuImage.getBitmapWithFilterApplied(), true);
                break;
            case 6:
                gpuImage.setFilter(new GPUImageSepiaFilter());
                filterInterface.onFilterFinish(gpuImage.getBitmapWithFilterApplied(), true);
                break;
            case 7:
                gpuImage.setFilter(new GPUImageVibranceFilter(0.6f));
                filterInterface.onFilterFinish(gpuImage.getBitmapWithFilterApplied(), true);
                break;
            case 8:
                gpuImage.setFilter(new GPUImagePosterizeFilter(5));
                filterInterface.onFilterFinish(gpuImage.getBitmapWithFilterApplied(), true);
                break;
            case 9:
                GlowFilter glowFilter = new GlowFilter();
                glowFilter.setAmount(0.1f);
                glowFilter.setRadius(2f);
                // One int per pixel in row-major order, so a 1000 x 800 image needs 800,000 ints,
                // about 3.2 MB.
                int[] src = new int[bitmapWidth * bitmapHeight];
                // Offset 0 and stride bitmapWidth pack rows back to back, the layout that
                // createBitmap reads back below.
                bitmap.getPixels(src, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                src = glowFilter.filter(src, bitmapWidth, bitmapHeight);
                // The output is ARGB_8888 whatever the source config was; indexes 12 and 13 do the
                // same.
                filterInterface.onFilterFinish(Bitmap.createBitmap(src, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888), true);
                break;
            case 10:
                Paint paint = new Paint();
                // The copy takes its config from PhotoStudio.finishBitmap, so that static must be
                // non-null before index 10 is chosen.
                Bitmap temp = bitmap.copy(PhotoStudio.finishBitmap.getConfig(), true);
                Canvas canvas = new Canvas(temp);
                // The mask is blended with OVERLAY into the copied photo rather than simply
                // painted over it.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask);
                // Scaling the mask to the exact bitmap size and drawing at 0,0 makes it cover the
                // whole image whatever the mask's own dimensions.
                canvas.drawBitmap(Bitmap.createScaledBitmap(bm, bitmapWidth, bitmapHeight, true), 0, 0, paint);
                filterInterface.onFilterFinish(temp, true);
                break;
            case 11:
                Bitmap grainCopy = bitmap.copy(bitmap.getConfig(), true);
                photoFilter.applyEffect(grainCopy, new Grain());
                break;

            case 12:
                OilFilter oilFilter = new OilFilter();
                int[] pixels = new int[bitmapHeight * bitmapWidth];
                bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                pixels = oilFilter.filter(pixels, bitmapWidth, bitmapHeight);
                filterInterface.onFilterFinish(Bitmap.createBitmap(pixels, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888), true);
                break;

            case 13:
                CrystallizeFilter crystallizeFilter = new CrystallizeFilter();
                crystallizeFilter.setEdgeThickness(0.2f);
                crystallizeFilter.setFadeEdges(true);
                int[] pixels1 = new int[bitmapHeight * bitmapWidth];
                bitmap.getPixels(pixels1, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                // Same pixel-array flow as indexes 9 and 12, with edge thickness and edge fading
                // set first.
                pixels1 = crystallizeFilter.filter(pixels1, bitmapWidth, bitmapHeight);
                filterInterface.onFilterFinish(Bitmap.createBitmap(pixels1, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888), true);
                break;

            case 14:
                gpuImage.setFilter(new GPUImageBoxBlurFilter());
                filterInterface.onFilterFinish(gpuImage.getBitmapWithFilterApplied(), true);
                break;


            // An index outside 0 to 14 falls through with no onFilterFinish call at all.
            default:
                break;
        }
    }

    /**
     * Receives PhotoFilter results for indexes 0, 4 and 11 and forwards them with false, which
     * lets the interface tell them from the synchronous ones.
     */
    @Override
    public void onProcessingComplete(Bitmap bitmap) {
        filterInterface.onFilterFinish(bitmap, false);
    }

}
