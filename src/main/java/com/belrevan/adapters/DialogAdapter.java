/*
 * Fills the square grid cells of a CustomDialog from a list of CustomGridInfo items, using the
 * data list and holder binding of AdapterWithNative. The constructor sizes cells from the screen
 * width. Each ViewHolder.setData call resets a cell and then draws it in one of three ways: a
 * colour swatch cut to a mask shape, a prebuilt bitmap from bitmapArray for filters and frames, or
 * an image resource loaded with Glide. It shows a check mark when the item matches the current
 * choice held in PhotoStudio's static fields or in filterPosition, and passes taps to the
 * CustomDialogInterface.
 */
package com.belrevan.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrevan.R;
import com.belrevan.customComponents.CustomDialog;
import com.belrevan.customComponents.CustomGridInfo;
import com.belrevan.helpers.ImageHelper;
import com.belrevan.helpers.appHelpers.PhotoStudio;

import java.util.ArrayList;

/**
 * Helper class that set elements in CustomDialog.
 */
public class DialogAdapter extends AdapterWithNative {

    /**
     * Scratch bitmaps for building a colour swatch; each colour bind creates them again and
     * recycles them before setData returns, so they hold nothing between binds.
     */
    Bitmap image, mask, pomBM;
    /**
     * Adapter position of the selected filter; a FILTER item gets the check mark only when its
     * position equals this value, and the default of -1 matches no row.
     */
    public int filterPosition = -1;
    CustomDialogInterface mCustomDialogInterface;
    public int myType;
    public boolean isPalleteSelected;
    /**
     * Filled by the caller and indexed through findRealPosition; clearBitmapArray recycles and
     * empties it, after which filter and frame cells show the placeholder.
     */
    public ArrayList<Bitmap> bitmapArray; // array of bitmap for filter or frame

    int widthPixels, width; // screen width and item size

    private FrameLayout.LayoutParams params; // frame layout params, for parent
    private RelativeLayout.LayoutParams paramsRelative; // relative layout params, for child

    public DialogAdapter(Activity activity, int type, boolean isPalleteSelected, ArrayList<Object> data, CustomDialogInterface mCustomDialogInterface) { // constructor
        super(activity, data);
        this.mCustomDialogInterface = mCustomDialogInterface;
        this.myType = type;
        this.isPalleteSelected = isPalleteSelected;
        bitmapArray = new ArrayList<>();

        widthPixels = mActivity.getResources().getDisplayMetrics().widthPixels;
        // Cell side is the screen width split over the columns with 8% left for spacing; for
        // example, 1080 px over 4 columns gives 270, and 270 × 0.92 = 248.4, which is truncated to
        // 248.
        width = (int) (widthPixels / CustomDialog.numOfColumns * 0.92f);
        // A single params object and a single paramsRelative object are shared by every holder, so
        // changing them in checkLayoutParams changes the objects all cells hold.
        params = new FrameLayout.LayoutParams(width, width);
        paramsRelative = new RelativeLayout.LayoutParams(width, width);
        paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int viewType) {
        // Colour-type dialogs, and FRAME2 while its palette is showing, use the text-colour cell
        // layout; every other type uses the plain image cell.
        if (myType == PhotoStudio.COLOR || myType == PhotoStudio.BACKGROUND || myType == PhotoStudio.DRAW_COLOR || (myType == PhotoStudio.FRAME2 && isPalleteSelected)) { // if type of dialog is background, color, draw color or frame palette, use this type of view
            return new ViewHolder(inflater.inflate(R.layout.item_dialog_text_color, viewGroup, false));
        } else {
            return new ViewHolder(inflater.inflate(R.layout.item_dialog, viewGroup, false));
        }
    }

    /**
     * Recomputes the cell size on each bind and compares it with the view's current width. Only
     * when they differ does it resize the shared params and apply them again to the root and to
     * each child, so a change in numOfColumns or screen width reaches cells that were already
     * created.
     */
    private void checkLayoutParams(View v){ // check layout params, if not good, make good and apply to view
        int myWidth = (int) (widthPixels / CustomDialog.numOfColumns * 0.92f);
        if(myWidth != v.getLayoutParams().width){
            width = myWidth;
            params.width = width;
            params.height = width;
            paramsRelative.width = width;
            paramsRelative.height = width;
            v.setLayoutParams(params);
            // Each direct child of the root is given the centred square params, matching the image
            // and check views that the constructor sets up.
            for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++){
                ((ViewGroup) v).getChildAt(i).setLayoutParams(paramsRelative);
            }
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder universalHolder, int position) {
        ((UniversalHolder) universalHolder).setData(position);
    }

    /**
     * Helper class for DialogAdapter that represents values and view in list.
     */
    public class ViewHolder extends UniversalHolder { // View Holder for dialog view
        private ImageView imgQueue;
        CustomGridInfo mCustomGridInfo;
        private RelativeLayout root;
        private ImageView imgCheckDialog;

        public ViewHolder(View itemView) {
            super(itemView);

            // The item layout's root must be a RelativeLayout, because paramsRelative and its
            // CENTER_IN_PARENT rule only apply to children of one.
            root = (RelativeLayout) itemView;

            imgQueue = itemView.findViewById(R.id.imgQueue);
            imgCheckDialog = itemView.findViewById(R.id.imgCheckDialog);

            root.setLayoutParams(params);
            imgQueue.setLayoutParams(paramsRelative);
            imgCheckDialog.setLayoutParams(paramsRelative);
        }

        @Override
        public void setData(int position) { // set data for one view in list
            // Holders are reused, so the placeholder image and the hidden check mark are set first
            // to clear whatever the last item left behind.
            checkLayoutParams(root);
            imgQueue.setImageResource(mActivity.getResources().getIdentifier("no_picture", "drawable", mActivity.getPackageName()));
            imgCheckDialog.setVisibility(View.INVISIBLE);
            mCustomGridInfo = (CustomGridInfo) mData.get(position);
            if (mCustomGridInfo.type == PhotoStudio.COLOR) { // if type of view is color, set color from mCustomGridInfo color to view
                // The mask is decoded at about the cell size so the swatch matches the cell
                // without a large bitmap.
                mask = ImageHelper.decodeSampledBitmapFromResource(mActivity.getResources(), mActivity.getResources().getIdentifier("thumb_mask", "drawable", mActivity.getPackageName()), width, width);
                // A full-size bitmap filled with the item's colour; it is drawn through the mask
                // next.
                image = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                image.eraseColor(mCustomGridInfo.color); // set color
                pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas cnvLogo = new Canvas(pomBM);
                Paint paint = new Paint();
                paint.setAntiAlias(true); // smoothing edges of what is being drawn. This is enabled for all drawing.
                paint.setFilterBitmap(true); // scaled using bilinear sampling, with slightly better results, but it could be slower
                paint.setDither(false); // dithering affects how colors that are higher precision than the device are down-sampled

                Matrix matrixLogo = new Matrix();
                cnvLogo.drawBitmap(mask, matrixLogo, paint); // render mask in canvas
                // With SRC_IN the colour bitmap keeps only the pixels where the mask already drew
                // something, so the swatch takes the mask's shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// source in, destination in
                cnvLogo.drawBitmap(image.copy(image.getConfig(), true), matrixLogo, paint);

                // The view gets a copy, so recycling pomBM a few lines later does not free the
                // bitmap on screen.
                imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
                if (myType == PhotoStudio.BACKGROUND) {
                    // A stored value of 0 counts as no selection, so no swatch is ticked while it
                    // holds 0, even one whose colour is 0.
                    if (PhotoStudio.CURRENT_BACKGROUND != 0) {
                        if (PhotoStudio.CURRENT_BACKGROUND == mCustomGridInfo.color) {
                            imgCheckDialog.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (myType == PhotoStudio.DRAW_COLOR) {
                    if (PhotoStudio.SELECTED_DRAW_COLOR != 0) {
                        if (PhotoStudio.SELECTED_DRAW_COLOR == mCustomGridInfo.color) {
                            imgCheckDialog.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (mask != null) {
                    mask.recycle();
                    mask = null;
                }
                if (pomBM != null) {
                    pomBM.recycle();
                    pomBM = null;
                }
                image.recycle();
                image = null;

            } else if (mCustomGridInfo.type == PhotoStudio.FILTER || mCustomGridInfo.type == PhotoStudio.FRAME || myType == PhotoStudio.FRAME2) {
                // The adapter position is mapped through findRealPosition before indexing
                // bitmapArray; an index beyond the array's size leaves the placeholder from the
                // top of setData.
                int arrayPosition = findRealPosition(position);
                if (arrayPosition < bitmapArray.size()) {
                    // Null or recycled entries, for example after clearBitmapArray ran elsewhere,
                    // fall through to the placeholder instead of being shown.
                    if (bitmapArray.get(arrayPosition) != null && !bitmapArray.get(arrayPosition).isRecycled()) {
                        imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imgQueue.setImageDrawable(null);
                        imgQueue.setImageBitmap(bitmapArray.get(arrayPosition)); // set image from array of filters or frames by item position

                        if (mCustomGridInfo.type == PhotoStudio.FILTER) { // if type of view is filter
                            if (filterPosition == position)
                                imgCheckDialog.setVisibility(View.VISIBLE);
                        } else if (mCustomGridInfo.type == PhotoStudio.FRAME){
                            if(PhotoStudio.CURRENT_FRAME_RESOURCE == mCustomGridInfo.resource){
                                imgCheckDialog.setVisibility(View.VISIBLE);
                            } else if(position == 0){
                                if(PhotoStudio.CURRENT_FRAME_RESOURCE == -1){
                                    imgCheckDialog.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if(mCustomGridInfo.type == PhotoStudio.FRAME2){
                            // Palette and texture are two modes of FRAME2; IS_TEXTURE_SELECT says
                            // which one holds the current choice, so only the mode that is showing
                            // and matches can be ticked.
                            if(isPalleteSelected){
                                if(!PhotoStudio.IS_TEXTURE_SELECT){
                                    if(mCustomGridInfo.color == PhotoStudio.CURRENT_FRAME2_COLOR)
                                        imgCheckDialog.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                if(PhotoStudio.IS_TEXTURE_SELECT){
                                    if(mCustomGridInfo.resource == PhotoStudio.CURRENT_FRAME2_TEXTURE_RESOURCE)
                                        imgCheckDialog.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else
                        imgQueue.setImageResource(mActivity.getResources().getIdentifier("no_picture", "drawable", mActivity.getPackageName()));
                }
            }
            else { // otherwise load the image resource
                // Items that are neither colours nor listed bitmaps are loaded from their resource
                // id by Glide.
                Glide.with(mActivity).load(mCustomGridInfo.resource).into(imgQueue);
            }

            // The listener reads the holder's mCustomGridInfo field when clicked, which holds the
            // item from the most recent bind.
            imgQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCustomDialogInterface.onDialogClick(mCustomGridInfo, position);
                }
            });

            // These ticks apply to any branch above. Each compares the item with the matching
            // current value in PhotoStudio, by string, by redniBroj or by stroke width.
            if(mCustomGridInfo.type == PhotoStudio.EDIT){
                if(PhotoStudio.CURRENT_STICKER.equals(mCustomGridInfo.resourceName)){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if(mCustomGridInfo.type == PhotoStudio.ASPECT){
                if(PhotoStudio.CURRENT_ASPECT.equals(mCustomGridInfo.value)){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if(mCustomGridInfo.type == PhotoStudio.BLENDER_CHOSE){
                if(PhotoStudio.CURRENT_BLENDER.equals(mCustomGridInfo.resourceName)){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if(mCustomGridInfo.type == PhotoStudio.MIRROR_CHOSE){
                if(PhotoStudio.CURRENT_MIRROR == mCustomGridInfo.redniBroj){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if(mCustomGridInfo.type == PhotoStudio.PIP_CHOSE){
                if(PhotoStudio.CURRENT_PIP == mCustomGridInfo.redniBroj){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if(mCustomGridInfo.type == PhotoStudio.BRUSH || mCustomGridInfo.type == PhotoStudio.SPLASH_DRAW){
                // The stroke width is compared after unboxing the Float made from the item's
                // value, so an item is ticked only when both widths are exactly equal.
                if(PhotoStudio.CURRENT_BRUSH_STROKE == Float.valueOf(mCustomGridInfo.value)){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if(mCustomGridInfo.type == PhotoStudio.ERASE || mCustomGridInfo.type == PhotoStudio.SPLASH_ERASE){
                if(PhotoStudio.CURRENT_ERASE_STROKE == Float.valueOf(mCustomGridInfo.value)){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Gets the tapped item and its adapter position.
     */
    public interface CustomDialogInterface {
        boolean onDialogClick(CustomGridInfo mCustomGridInfo, int position);
    }

    /**
     * Recycles every non-null bitmap and then empties the list, so later binds show placeholders
     * instead of touching recycled bitmaps.
     */
    public void clearBitmapArray() { // free memory
        if (bitmapArray != null) {
            for (int i = 0; i < bitmapArray.size(); i++) {
                if (bitmapArray.get(i) != null) {
                    bitmapArray.get(i).recycle();
                }
            }
            bitmapArray.clear();
        }
    }
}
