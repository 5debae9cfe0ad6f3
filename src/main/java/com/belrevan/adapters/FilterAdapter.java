/*
 * Shows a row of filter previews, each one the same 120×120 copy of PhotoStudio.finishBitmap with
 * the filter at that index applied. The first bind of a position asks FilterHelper to render the
 * preview, and its callback, moved onto the UI thread, decides whether the GL view or the
 * ImageView is visible and caches the bitmap by position. Later binds reuse the cached bitmap. A
 * tap stores the selected position, tells OnClickInterface and redraws every row so only the
 * selected one shows its frame.
 */
package com.belrevan.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.R;
import com.belrevan.helpers.FilterHelper;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.interfaces.FilterInterface;
import com.belrevan.interfaces.OnClickInterface;

import java.util.ArrayList;

/**
 * Helper class that set elements in FilterDialog.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private int selectedPosition = 0;
    private final ArrayList<String> filtersName;
    /**
     * Scaled once in the constructor; PhotoStudio.finishBitmap must be set before this adapter is
     * created.
     */
    private final Bitmap smallBitmap; // bitmap for filter
    /**
     * Caches one rendered preview per position, up to 15 positions.
     */
    private final Bitmap[] bitmapArray; // array of bitmap for filter
    private final Activity activity;
    private final OnClickInterface onClickInterface;

    public FilterAdapter(Activity activity, ArrayList<String> filtersName, OnClickInterface onClickInterface) {
        this.filtersName = filtersName;
        this.onClickInterface = onClickInterface;
        this.activity = activity;
        bitmapArray = new Bitmap[15];
        smallBitmap = Bitmap.createScaledBitmap(PhotoStudio.finishBitmap, 120, 120, true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.filterName.setText(filtersName.get(position)); // set name of filter
        holder.filterName.setAllCaps(true);
        if (bitmapArray[position] != null) { // if bitmap already exists in array, set it
            holder.filterImage.setImageBitmap(bitmapArray[position]);

        } else { // create bitmap and set it
            // Rendering runs outside this method, and the callback may arrive on another thread,
            // so the view updates and the cache write are posted to the UI thread.
            FilterHelper filter = new FilterHelper(activity, holder.glSurfaceView, smallBitmap, new FilterInterface() {
                @Override
                public void onFilterFinish(final Bitmap bitmap, final boolean isImageView) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isImageView picks which of the two views stays visible for this row,
                            // while the bitmap is also set on the ImageView and cached either way.
                            if (isImageView) {
                                holder.glSurfaceView.setVisibility(View.GONE);
                                holder.filterImage.setVisibility(View.VISIBLE);
                            } else {
                                holder.glSurfaceView.setVisibility(View.VISIBLE);
                                holder.filterImage.setVisibility(View.GONE);
                            }
                            holder.filterImage.setImageBitmap(bitmap);
                            bitmapArray[position] = bitmap;
                        }
                    });
                }
            });
            filter.createBitmapWithFilterByIndex(position);
        }
        // onclick listeners for filter image
        holder.filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                onClickInterface.onClick(position);
                // A full refresh is needed because the previously selected row must also hide its
                // frame.
                notifyDataSetChanged();
            }
        });
        holder.glSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                onClickInterface.onClick(position);
                notifyDataSetChanged();
            }
        });

        if (position == selectedPosition) {
            holder.filterFrame.setVisibility(View.VISIBLE);
        } else {
            holder.filterFrame.setVisibility(View.INVISIBLE);
        }
        // Keeping holders out of reuse ties each holder to one position, so a callback that
        // arrives late updates the row it was started for.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return filtersName.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView filterImage;
        private final ImageView filterFrame;
        private final TextView filterName;
        private final GLSurfaceView glSurfaceView;

        ViewHolder(View view) {
            super(view);
            filterImage = view.findViewById(R.id.filter_image);
            filterFrame = view.findViewById(R.id.filter_frame);
            filterName = view.findViewById(R.id.filter_name);
            glSurfaceView = view.findViewById(R.id.effectView);
        }
    }

    /**
     * Recycles the cached previews without removing them from the array.
     */
    public void onRecycleBitmap() { // free memory
        for (Bitmap bitmap : bitmapArray) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
