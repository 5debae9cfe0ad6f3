/*
 * A full-screen dialog that lists picture categories for stickers, frames or backgrounds, chosen
 * by the type passed to the constructor. The constructor fills mData with Category rows read from
 * resources, inserts native-ad placeholders among them, and hands the list to a CategoriesAdapter.
 * onCreate then binds that adapter to the RecyclerView and can hide the list behind a spinner for
 * a while. Both the close button and the back key clear PhotoStudio.isDialogUp and call the
 * owner's onDismiss callback before the dialog closes.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.R;
import com.belrevan.adapters.AdapterWithNative;
import com.belrevan.adapters.CategoriesAdapter;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.appHelpers.Resources;
import com.belrevan.models.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Category Dialog
 */
public class CategoryDialog extends Dialog {
    private CategoryDialoInterface mCategoryDialoInterface;
    CategoriesAdapter categoriesAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Holds both Category rows and AdapterWithNative.NativeAdItem placeholders, so its element
     * type is Object.
     */
    private ArrayList<Object> mData = new ArrayList<>();
    private ImageView progressBar;

    public interface CategoryDialoInterface {
        void onDismiss();
    }


    public CategoryDialog(Context context, boolean forEdit, int type, CategoryDialoInterface categoryDialoInterface) {
        super(context, R.style.Dialog);
        mCategoryDialoInterface = categoryDialoInterface;
        if (type == PhotoStudio.STICKERS) {
            String[] categories = context.getResources().getStringArray(R.array.sticker_categories);
            mData.add(new Category(0, R.drawable.sticker_category_all, "All"));
            for (int i = 0; i < categories.length; i++) {
                // Resource names are numbered from 1, so the category at array index 0 uses
                // sticker_category_1 and gets id 1, because id 0 is the "All" entry. getIdentifier
                // returns 0 when no such drawable exists.
                int resId = context.getResources().getIdentifier("sticker_category_" + (i + 1), "drawable", context.getPackageName());
                mData.add(new Category(i + 1, resId, categories[i]));
            }
        } else if (type == PhotoStudio.FRAME) {
            String[] categories = context.getResources().getStringArray(R.array.frames_categories);
            mData.add(new Category(0, R.drawable.frame_category_all, "All"));
            for (int i = 0; i < categories.length; i++) {
                int resId = context.getResources().getIdentifier("frame_category_" + (i + 1), "drawable", context.getPackageName());
                mData.add(new Category(i + 1, resId, categories[i]));
            }
        } else if (type == PhotoStudio.BACKGROUND) {
            // Background ids are fixed by option: 0 transparent, 1 pattern, 2 color, 3 "All" or
            // "Image", and named categories from 4 upward. Each option appears only when its
            // boolean resource is true.
            Resources rsrcs = new Resources();
            rsrcs.setContext(getContext());
            if (context.getResources().getBoolean(R.bool.dialog_background_transparent)) {
                mData.add(new Category(0, R.drawable.no_bgd, "Transparent"));
            }
            if (context.getResources().getBoolean(R.bool.dialog_background_pattern)) {
                mData.add(new Category(1, R.drawable.patterns_bgd, "Pattern"));
            }
            if (context.getResources().getBoolean(R.bool.dialog_background_color)) {
                mData.add(new Category(2, R.drawable.color_bgd, "Color"));
            }
            if (context.getResources().getBoolean(R.bool.dialog_background_category)) {
                String[] categories = context.getResources().getStringArray(R.array.background_categories);
                mData.add(new Category(3, R.drawable.background_category_all, "All"));
                for (int i = 0; i < categories.length; i++) {
                    int resId = context.getResources().getIdentifier("background_category_" + (i + 1), "drawable", context.getPackageName());
                    mData.add(new Category(i + 4, resId, categories[i]));
                }
            } else {
                // Builds a raw-resource prefix from the current aspect ratio; for example "4:3"
                // gives "bg_4_3_". The "Image" entry is added only if at least one matching
                // resource is found.
                rsrcs.listRaw("bg_" + PhotoStudio.CURRENT_ASPECT.split(":")[0] + "_" + PhotoStudio.CURRENT_ASPECT.split(":")[1] + "_");
                if (rsrcs.resources.size() > 0) {
                    mData.add(new Category(3, R.drawable.image_bgd, "Image"));
                }
            }
            rsrcs.listRaw("frame_texture_");
        }
        // The context is cast to Activity, so this dialog can only be created from an Activity
        // context.
        categoriesAdapter = new CategoriesAdapter((Activity) context, mData, forEdit, type);
        initNative();
        // Runs after initNative, so the adapter receives the list with the ad placeholders already
        // in place.
        categoriesAdapter.setData(mData);
        categoriesAdapter.notifyDataSetChanged();

    }

    /**
     * Collects insert positions before changing the list: index 3 when the list has more than
     * three items, and then one index per block of category rows. count equals i - 3, so a
     * position is added when (i - 3) is a multiple of 6 * numOfColumns + 1. With 2 columns the
     * divisor is 13 and the first such index is 16. The positions are inserted in ascending order,
     * so each insert moves the later items one place down.
     */
    private void initNative() {
        List<Integer> itemsToAddAt = new ArrayList<>();
        if (3 < mData.size()) {
            itemsToAddAt.add(3);
        }
        int count = 1;
        for (int i = 4; i < mData.size(); i++) {
            if (count % ((6 * CustomDialog.numOfColumns) + 1) == 0) {
                itemsToAddAt.add(i);
            }
            count++;
        }

        for (int i = 0; i < itemsToAddAt.size(); i++) {
            mData.add(itemsToAddAt.get(i), new AdapterWithNative.NativeAdItem());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_dialog);
        progressBar = findViewById(R.id.progressBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recylerV);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(categoriesAdapter);
        findViewById(R.id.closeI).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoStudio.isDialogUp = false;
                if (mCategoryDialoInterface != null) {
                    mCategoryDialoInterface.onDismiss();
                }
                dismiss();
            }
        });
        // With native_popup enabled, the list stays invisible while a rotating image shows for
        // 3000 ms. Only after that delay does the list appear.
        if (getContext().getResources().getBoolean(R.bool.native_popup)) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
            rotation.setRepeatCount(200);
            progressBar.startAnimation(rotation);
            // Show a spinner for a while before revealing the list
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    progressBar.clearAnimation();
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the close button, so both ways of leaving the dialog reset the flag and notify
        // the owner.
        PhotoStudio.isDialogUp = false;
        if (mCategoryDialoInterface != null) {
            mCategoryDialoInterface.onDismiss();
        }
        super.onBackPressed();
    }

}
