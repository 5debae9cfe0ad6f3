package com.belrevan.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.R;
import com.belrevan.customComponents.CustomGridInfo;
import com.library.ads.AdsHelper;
import com.zallalin.application.basemodule.ads.INativeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that mixes subclass items with NativeAdItem and EmptyItem marker entries in one list.
 * Subclasses supply getItem, createViewHolder and bind; markers never reach them.
 */
public class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //gets populated when instance is created
    Activity mActivity;
    //gets populated when instance is created
    ArrayList<Object> mData;
    // defines the view type of a standard item
    private final int ITEM = 0;
    // defines a holder that will display empty space
    private final int EMPTY = 2;
    // defines a holder that will display an ad
    private final int AD = 1;

    /**
     * Constructor for the adapter
     * @param mActivity Activity for adapter
     * @param mData input list
     */
    AdapterWithNative(Activity mActivity, ArrayList<Object> mData) {
        this.mActivity = mActivity;
        // The list is kept by reference, not copied, so changes the caller makes to it show up
        // here.
        this.mData = mData;
    }

    /**
     * Checks entry type at given position
     * @param position index to look in
     * @return int describing what to create/bind at given index
     */
    @Override
    public int getItemViewType(int position) {
        // if the item at the position is a NativeAdItem, then return the AD constant
        if (mData.get(position) instanceof NativeAdItem) {
            return AD;
        }
        // if the item is an EmptyItem, then return that (empty slot on the grid)
        if (mData.get(position) instanceof EmptyItem) {
            // Marker checks run before getItem, so subclass types describe only real items.
            // getItem must not return 1 or 2, or the item would get an ad or empty holder.
            return EMPTY;
        }
        // otherwise return the user defined type of a standard item
        return getItem(position);
    }

    /**
     * returns true number of rows in the list (including all ads)
     * @return returns count
     */
    @Override
    public int getItemCount() {
        // Counts marker entries too, so adapter positions are plain list indices.
        return mData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // if the incoming type is Ad, return a NativeHolder
        if (viewType == AD) {
            // The holder starts as a blank container. NativeHolder's constructor requests the ad,
            // so every created AD holder makes its own request.
            RelativeLayout relativeLayout = new RelativeLayout(mActivity);
            holder = new NativeHolder(relativeLayout);
        }else if (viewType == EMPTY) {
            // if the incoming type is EmptyItem, return EmptyHolder
            holder = new EmptyHolder(new RelativeLayout(mActivity));

        } else {
            // otherwise return the user defined item to create
            holder =   createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }

        return holder;
    }
    //calls different bind functions based on type of entry
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad and empty slots are never bound. A reused NativeHolder keeps whatever ad it already
        // shows.
        if (getItemViewType(position) == AD) {
            // if the holder is a NativeHolder just return
            // it is taken care of in NativeHolder's constructor
        } else if (getItemViewType(position) == EMPTY) {
            // likewise if it is an EmptyHolder do nothing
        } else {
            // if its a standard item, call bind
            bind(holder, position);
        }
    }

    /**
     * Also empties the caller's list, since it is shared. Does not notify the RecyclerView.
     */
    public void clear() {
        for (int i=0; i<mData.size(); ++i) {
            if (mData.get(i) instanceof CustomGridInfo)
            {
                ((CustomGridInfo) mData.get(i)).objectValue = null;
                mData.set(i,null);
            }
        }
        mData.clear();
    }

    /**
     * Given an adapter position (that includes ads and empty items)
     * return the position without the ads and empty items before it
     * @param position adapter position
     * @return ad-adjusted position
     */
    public int findRealPosition(int position) {

        // Counts the marker entries before the position. Example: [item, ad, item, empty, item] at
        // position 4 gives 4 - 2 = 2.
        int offset = 0;
        for(int i=0; i<mData.size(); ++i) {
//          once the position is reached, subtract the skipped entries
            if (i == position) {
                return i - offset;
            }
            if (mData.get(i) instanceof NativeAdItem || mData.get(i) instanceof NativeHolder || mData.get(i) instanceof EmptyItem ) {
                ++offset;
            }
        }
        // A position outside the list gives 0, the same as the first real item.
        return 0;
    }

    /**
     * gets populated when instance is created
     * @return Object ArrayList
     */
    public ArrayList<Object> getData() {
        // The live list, not a copy.
        return mData;
    }

    /**
     * change the data of the Recyclerview to a new Object ArrayList. Don't forget
     * to call notiftyDataSetChanged() (or related functions) after calling this
     * @param data Object ArrayList
     */
    public void setData(ArrayList<Object> data) {
        // Later clear() and findRealPosition calls act on this new list.
        mData = data;
    }

    /**
     * holds a native ad
     */
    public class NativeHolder extends RecyclerView.ViewHolder {
        /**
         * itemView stays empty until onNativeReady. If no ad arrives, the slot stays blank.
         */
        NativeHolder(View itemView) {
            super(itemView);
            RelativeLayout nativeContainer = new RelativeLayout(mActivity);
            nativeContainer.addView(mActivity.getLayoutInflater().inflate(R.layout.native_row, null));
            View adLayout = LayoutInflater.from(mActivity).inflate(R.layout.native_ad_small,null);
            // request a native ad and show it once it is ready
            AdsHelper.Companion.getInstance().requestNativeAd(new INativeListener() {
                @Override
                public void onNativeReady(@NonNull View nativeView) {
                    // Both containers are emptied first, so the slot holds at most one ad view.
                    nativeContainer.removeAllViews();
                    nativeContainer.addView(nativeView);
                    ((RelativeLayout)itemView).removeAllViews();
                    ((RelativeLayout)itemView).addView(nativeContainer);
                }

                // Multi-ad and failure callbacks are ignored. The slot keeps its current content.
                @Override
                public void onNativeAdsReady(@NonNull List<?> list) {

                }

                @Override
                public void onNativeNotReady() {
                }
            },adLayout);
        }
    }

    /**
     * Holds an empty slot
     */
    public class EmptyHolder extends RecyclerView.ViewHolder {
        /**
         * A blank cell that keeps the grid layout. It is never bound.
         */
        EmptyHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * returns int (type) that represents user defined ViewHolder
     * @param position at given position
     * @return int defining ViewHolder
     */
    public int getItem(int position) {
        // The default 0 equals ITEM.
        return 0;
    }

    /**
     * returns actual ViewHolder from create function
     * @param layoutInflater gets context from parent
     * @param parent calls for context
     * @param viewType expands view layout created from what was asked in getItem()
     * @return ViewHolder with user defined
     */
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        // Overload with an extra inflater parameter. It is called for every type other than AD and
        // EMPTY.
        return null;
    }

    /**
     * user defined bind function with same signature as onBindViewHolder
     * @param holder ViewHolder for user defined View objects
     * @param position at given position
     */
    public void bind(RecyclerView.ViewHolder holder, int position) {
    }



    /**
     * empty item represents the empty slots that could appear in grid
     */
    public static class EmptyItem {
    }

    /**
     * marker item representing the ad unit that could appear in grid
     */
    public static class NativeAdItem {

    }
}
