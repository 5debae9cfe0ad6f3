/*
 * Fills a dialog grid with collage choices, either colour swatches (palette mode) or texture
 * thumbnails taken from bitmapArray. The cell size comes from the screen width and
 * CustomDialog.numOfColumns. One pair of LayoutParams is shared by every holder and checked again
 * on each bind. In palette mode each bind draws the entry's colour through a mask bitmap.
 * Otherwise the thumbnail is looked up by findRealPosition, because bitmapArray has no slots for
 * ads or empty cells. Taps hand the entry's CustomGridInfo and id to the CollageDialogInterface.
 */
package com.belrevan.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.R;
import com.belrevan.customComponents.CustomDialog;
import com.belrevan.customComponents.CustomGridInfo;
import com.belrevan.helpers.appHelpers.PhotoStudio;

import java.util.ArrayList;

public class CollageDialogAdapter extends AdapterWithNative {

    /**
     * The boolean this returns is ignored by the click listener.
     */
    public interface CollageDialogInterface {
        boolean onCollageClick(CustomGridInfo info, int id);
    }

    /**
     * Chooses both the layout in createViewHolder and the drawing path in setData. A holder keeps
     * the layout it was created with even if this flag changes later.
     */
    public boolean isPalleteSelected;
  public int filterPosition = -1;
    /**
     * Indexed by real position, which skips ads and empty entries, not by adapter position.
     */
    public ArrayList<Bitmap> bitmapArray;
    public int myType;
    CollageDialogInterface mCollageDialogInterface;
    /**
     * Cell side in pixels, applied to each cell and to the images inside it.
     */
    int width;
    int widthPixels;
    /**
     * Scratch bitmaps shared by all holders. A palette bind creates them, then recycles them and
     * sets them to null before it returns.
     */
    Bitmap image, mask, pomBM;
    /**
     * Single instances referenced by every holder, so changing their size in checkLayoutParams
     * changes it for all cells that use them.
     */
    FrameLayout.LayoutParams params;
    RelativeLayout.LayoutParams paramsRelative;

    public CollageDialogAdapter(Activity activity, int myType, boolean isPalleteSelected, ArrayList<Object> data, CollageDialogInterface collageDialogInterface) {
        super(activity, data);
        mCollageDialogInterface = collageDialogInterface;
        this.myType = myType;
        this.isPalleteSelected = isPalleteSelected;
        bitmapArray = new ArrayList<>();
        widthPixels = (activity.getResources().getDisplayMetrics().widthPixels);
        // With a 1080 pixel wide screen and 4 columns this gives 270 × 0.92 = 248.4, which
        // truncates to 248.
        width = (int) ((widthPixels / CustomDialog.numOfColumns) * 0.92f);
        params = new FrameLayout.LayoutParams(width, width);
        paramsRelative = new RelativeLayout.LayoutParams(width, width);
        // Centres the image and check views inside each cell.
        paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * Recycles each non-null bitmap and then empties the list. After this, the size check in
     * setData fails, so cells show the no_picture placeholder.
     */
    public void clearBitmapArray() {
        if (bitmapArray != null) {
            for (int i = 0; i < bitmapArray.size(); ++i) {
                if (bitmapArray.get(i) != null) {
                    bitmapArray.get(i).recycle();
                }
            }
            bitmapArray.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        // The layout is fixed when the holder is created, from the flag's value at that moment.
        if (!isPalleteSelected)
            return new ViewHolder(layoutInflater.inflate(R.layout.item_dialog, parent, false));
        else
            return new ViewHolder(layoutInflater.inflate(R.layout.item_dialog_text_color, parent, false));
    }

     /**
      * Recomputes the width from the widthPixels captured in the constructor and the current
      * column count. Only when that differs from the view's width does it resize the shared params
      * and apply them to the view and every child.
      */
     private void checkLayoutParams(View view) {
        int width = (int) ((widthPixels / CustomDialog.numOfColumns) * 0.92f);
        if (width != view.getLayoutParams().width){
            this.width = width;
            params.width = width;
            params.height = width;
            paramsRelative.width = width;
            paramsRelative.height = width;
            view.setLayoutParams(params);
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                ((ViewGroup)view).getChildAt(i).setLayoutParams(paramsRelative);
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        ((UniversalHolder) holder).setData(position);
    }

    public class ViewHolder extends UniversalHolder {

       private RelativeLayout root;
        private ImageView imgQueue;
        private ImageView imgCheckDialog;
        CustomGridInfo ob;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView;
            imgQueue = itemView.findViewById(R.id.imgQueue);
            imgCheckDialog = itemView.findViewById(R.id.imgCheckDialog);
            // Every holder receives the same params objects.
            root.setLayoutParams(params);
            imgQueue.setLayoutParams(paramsRelative);
                imgCheckDialog.setLayoutParams(paramsRelative);
        }

        @Override
        public void setData(int position) {
            // Runs first so a change in column count is applied before the content is drawn.
            checkLayoutParams(root);
            // Resets to the placeholder and hides the check mark, so a recycled holder does not
            // keep the previous item's image or selection.
            imgQueue.setImageResource(mActivity.getResources().getIdentifier("no_picture", "drawable", mActivity.getPackageName()));
            imgCheckDialog.setVisibility(View.GONE);
            // Standard entries must be CustomGridInfo. Storing the entry in ob makes the click
            // report whichever entry was bound last.
            ob = (CustomGridInfo) mData.get(position);
            if (isPalleteSelected) {
                // A solid 120 by 120 bitmap filled with the entry's colour.
                image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                image.eraseColor(ob.color);
                mask = BitmapFactory.decodeResource(mActivity.getResources(), mActivity.getResources().getIdentifier("thumb_mask", "drawable", mActivity.getPackageName()));
                pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas pomc = new Canvas(pomBM);
                Paint pp2 = new Paint();
                pp2.setAntiAlias(true);
                pp2.setFilterBitmap(true);
                pp2.setDither(false);
                Matrix mH = new Matrix();
                // Draws the mask first, so its pixels become the destination for the SRC_IN step.
                pomc.drawBitmap(mask, mH, pp2);
                Matrix m = new Matrix();
                // Scales the 120 pixel swatch to the mask's size. For a 200 by 200 mask the factor
                // is 200/120, about 1.67, on each axis.
                m.postScale(mask.getWidth() / (float) image.getWidth(), mask.getHeight() / (float) image.getHeight());
                // SRC_IN keeps the colour only where the drawn mask has alpha, which gives the
                // swatch the mask's shape.
                pp2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                pomc.drawBitmap((image.copy(image.getConfig(), true)), m, pp2);
                // The ImageView gets a copy because pomBM is recycled just below.
                imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
                // The check mark shows only when the colour equals the current background, and
                // never for colour 0 because of the first test.
                if (PhotoStudio.CURRENT_BACKGROUND != 0 && PhotoStudio.CURRENT_BACKGROUND == ob.color)
                    imgCheckDialog.setVisibility(View.VISIBLE);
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
            } else {
                // For the list [item, ad, item], position 2 skips one ad and gives real position
                // 1.
                int realPosition = findRealPosition(position);
                // A missing, null or recycled thumbnail falls through to the placeholder.
                if (bitmapArray.size() > realPosition && bitmapArray.get(realPosition) != null && !bitmapArray.get(realPosition).isRecycled()) {
                    imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgQueue.setImageBitmap(bitmapArray.get(realPosition));
                    // The check mark needs both an active texture selection and a resource that
                    // matches the current texture.
                    if (PhotoStudio.IS_COLLAGE_TEXTURE_SELECT && ob.resource == PhotoStudio.CURRENT_COLLAGE_TEXTURE)
                        imgCheckDialog.setVisibility(View.VISIBLE);
                } else
                    imgQueue.setImageResource(mActivity.getResources().getIdentifier("no_picture", "drawable", mActivity.getPackageName()));
            }
            // The listener reads ob when the tap happens, not when it is set.
            imgQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            mCollageDialogInterface.onCollageClick(ob, ob.id);
                }
            });
        }
    }
}
