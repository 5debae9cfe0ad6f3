/*
 * Shows a 4-column grid of background images whose drawable names match the current aspect ratio
 * and, optionally, a category. The constructor collects the matching drawable ids through
 * Resources.listRaw and builds the adapter. onCreate binds the recycler view and the close button.
 * When R.bool.native_popup is true, the grid stays hidden behind a spinning progress image for 3
 * seconds. Native ad items span a full row.
 */
package com.belrevan.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.R;
import com.belrevan.adapters.AdapterWithNative;
import com.belrevan.adapters.CustomBGImageAdapter;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.appHelpers.Resources;

import java.util.ArrayList;

public class CustomBGImageDialog extends Dialog {
    private ArrayList<Object> mData;

    private CustomBGImageAdapter mCustomBGImageAdapter;
    private RecyclerView mRecyclerView;
    GridLayoutManager layoutManager;
    private ImageView progressBar;

    public CustomBGImageDialog(Context context, int category) {
        super(context, R.style.Dialog);
        mData = new ArrayList<>();

        final Resources r = new Resources();
        r.setContext(context);
        // The prefix is built from CURRENT_ASPECT. For "4:5", category -1 gives "bg_4_5_" and
        // category 2 gives "bg_4_5_2_". CURRENT_ASPECT must contain a colon with text after it, or
        // split(":")[1] throws ArrayIndexOutOfBoundsException.
        if(category == -1) {
            r.listRaw("bg_" +
                    PhotoStudio.CURRENT_ASPECT.split(":")[0] + "_" +
                    PhotoStudio.CURRENT_ASPECT.split(":")[1] + "_");
        } else {
            r.listRaw("bg_" +
                    PhotoStudio.CURRENT_ASPECT.split(":")[0] + "_" +
                    PhotoStudio.CURRENT_ASPECT.split(":")[1] + "_" + category + "_");
        }
        mData.addAll(r.resources);

        // context must be an Activity, or this cast throws ClassCastException.
        mCustomBGImageAdapter = new CustomBGImageAdapter((Activity) context, mData);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_dialog);
        progressBar = findViewById(R.id.progressBar);
        mRecyclerView = findViewById(R.id.recylerV);
        layoutManager = new GridLayoutManager(getContext(),  4);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mCustomBGImageAdapter);

        findViewById(R.id.closeI).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PhotoStudio.isDialogUp is reset only on the close-button path, before
                // dismissing.
                PhotoStudio.isDialogUp = false;
                dismiss();
            }
        });

        if ( getContext().getResources().getBoolean(R.bool.native_popup)) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            Animation imageAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
            imageAnimation.setRepeatCount(200);
            progressBar.startAnimation(imageAnimation);

            // Reveals the grid and stops the spinner 3 seconds after onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    progressBar.clearAnimation();
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }, 3*1000);

        }
        else{
            mRecyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        // Installed after the adapter is set, so each NativeAdItem in its data spans all 4
        // columns.
        setSpanSizeLookup();
    }
    private void setSpanSizeLookup(){
        if(layoutManager != null)
        {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    if ((position) < mCustomBGImageAdapter.getData().size()){
                        if(mCustomBGImageAdapter.getData().get(position) instanceof AdapterWithNative.NativeAdItem){
                            return layoutManager.getSpanCount();
                        }
                    }
                    return 1;
                }
            });
        }
    }
}
