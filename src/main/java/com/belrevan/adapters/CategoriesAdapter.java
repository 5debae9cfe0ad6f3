/*
 * Shows category tiles in a grid built on AdapterWithNative. The base class places ads and empty
 * slots, so createViewHolder and bind only see standard entries, and each of those is read as a
 * Category. Binding loads the category's image resource with Glide and shows its name. A tap on
 * the tile calls into EditorActivity, and which call it makes depends on the type and forEdit
 * values given to the constructor.
 */
package com.belrevan.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrevan.EditorActivity;
import com.belrevan.R;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.models.Category;

import java.util.ArrayList;

public class CategoriesAdapter extends AdapterWithNative {

    /**
     * Picks between PhotoStudio.EDIT and PhotoStudio.ADD for the sticker dialog, and has no effect
     * for other types.
     */
    private boolean forEdit;
    /**
     * Compared with PhotoStudio.STICKERS, FRAME and BACKGROUND on each click. Any other value
     * makes a tap do nothing.
     */
    private int type;

    public CategoriesAdapter(Activity activity, ArrayList<Object> data, boolean forEdit, int type) {
        super(activity, data);
        this.forEdit = forEdit;
        this.type = type;
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        // Ignores viewType because getItem is not overridden, so every standard entry gets type 0
        // and the same category_item layout.
        return new ViewHolder(layoutInflater.inflate(R.layout.category_item, parent, false));
    }

    /**
     * Position is the adapter position, counting ads and empty slots, so it indexes mData
     * directly.
     */
    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        ((UniversalHolder) holder).setData(position);
    }

    public class ViewHolder extends UniversalHolder {

        ImageView categoryImageI;
        TextView categoryT;
        ConstraintLayout categoryC;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryImageI = itemView.findViewById(R.id.categoryImageI);
            categoryT = itemView.findViewById(R.id.categoryT);
            categoryC = itemView.findViewById(R.id.categoryC);
        }

        @Override
        public void setData(int position) {
            super.setData(position);
            // Any standard entry that is not a Category makes this cast throw ClassCastException.
            Category category = (Category) mData.get(position);
            Glide.with(mActivity).load(category.getImgResID()).into(categoryImageI);
            categoryT.setText(category.getName());
            // The listener is set again on every bind, so a recycled holder captures the category
            // it now shows.
            categoryC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored when the host is not an EditorActivity.
                    if (mActivity instanceof EditorActivity) {
                        if (type == PhotoStudio.STICKERS) {
                            ((EditorActivity) mActivity).openDialog(forEdit ? PhotoStudio.EDIT : PhotoStudio.ADD, false, category.getId());
                        } else if (type == PhotoStudio.FRAME) {
                            ((EditorActivity) mActivity).openDialog(PhotoStudio.FRAME, false, category.getId());
                        } else if (type == PhotoStudio.BACKGROUND) {
                            // Fixed ids map to fixed actions: 0 sets colour 0, 1 and 2 open the
                            // collage background dialog with false and true, and 3 opens the
                            // custom image dialog with -1. Every other id, negative ones included,
                            // goes to default with id minus 3, so id 5 passes 2.
                            switch (category.getId()) {
                                case 0:
                                    ((EditorActivity) mActivity).setBGColor(0);
                                    break;
                                case 1:
                                    ((EditorActivity) mActivity).openCollageBgdDialog(false);
                                    break;
                                case 2:
                                    ((EditorActivity) mActivity).openCollageBgdDialog(true);
                                    break;
                                case 3:
                                    ((EditorActivity) mActivity).openCustomBGImageDialog(-1);
                                    break;
                                default:
                                    ((EditorActivity) mActivity).openCustomBGImageDialog(category.getId() - 3);
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }
}
