/*
 * Shows background images in a grid for EditorActivity on top of AdapterWithNative. Each standard
 * entry goes straight to Glide as the load source. On a tap the entry is cast to Integer and
 * passed to setBgImage, so entries must be Integer values. The host must also be an
 * EditorActivity, since the cast is unchecked.
 */
package com.belrevan.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrevan.EditorActivity;
import com.belrevan.R;

import java.util.ArrayList;

public class CustomBGImageAdapter extends AdapterWithNative {

    public CustomBGImageAdapter(Activity activity, ArrayList<Object> data) {
        super(activity, data);
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        // Every standard entry uses item_custom_bg, whatever the viewType.
        return new ViewHolder(layoutInflater.inflate(R.layout.item_custom_bg, parent, false));
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        ((UniversalHolder) holder).setData(position);
    }

    public class ViewHolder extends UniversalHolder {

        ImageView customI;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            customI = itemView.findViewById(R.id.customI);
        }

        @Override
        public void setData(int position) {
            super.setData(position);
            Glide.with(mActivity).load(mData.get(position)).into(customI);
            // The listener captures the adapter position from bind time and reads mData again when
            // tapped.
            customI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EditorActivity)mActivity).setBgImage((Integer)mData.get(position));
                }
            });
        }
    }
}
