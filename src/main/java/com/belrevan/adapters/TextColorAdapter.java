/*
 * Shows a RecyclerView list of color swatches, each a solid color clipped to a mask drawable, with
 * a check mark on the selected one, so the user can pick a text or outline color.
 * EditorActivity.outlineSettings chooses which static PhotoStudio color is read in the constructor
 * and written on a click. The constructor marks the item that matches the current color. A click
 * asks the CustomDialogInterface callback first, and the mark and the static color change only
 * when the callback returns true.
 */
package com.belrevan.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.EditorActivity;
import com.belrevan.R;
import com.belrevan.customComponents.CustomGridInfo;
import com.belrevan.helpers.appHelpers.PhotoStudio;

import java.util.ArrayList;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder> {

    Context context;
    LayoutInflater inflater;

    /**
     * Index of the item holding the check mark, which the click handler clears before marking the
     * new item. It stays 0 when no item matched the current color, so the first accepted click
     * then clears item 0's flag.
     */
    private int lastTextPosition;

    ArrayList<CustomGridInfo> data;
    CustomDialogInterface mInterface;

    public TextColorAdapter(Context context, ArrayList<CustomGridInfo> data, CustomDialogInterface pInterface){
        this.context = context;
        //Shallow copy of the caller's list
        this.data = new ArrayList<>();
        this.data.addAll(data);
        inflater = LayoutInflater.from(this.context);
        mInterface = pInterface;
        // Marks the item whose color equals the current outline or text color and records its
        // index; if several items share that color, the last match wins. A current color of 0
        // skips every item and leaves their isSeleted flags as the caller set them.
        for (int i = 0; i < this.data.size(); i++){
            CustomGridInfo sI = this.data.get(i);
            if (EditorActivity.outlineSettings){
                if (PhotoStudio.CURRENT_OUTLINE_COLOR == 0){
                    continue;
                }
                if (PhotoStudio.CURRENT_OUTLINE_COLOR == data.get(i).color){
                    sI.isSeleted = true;
                    lastTextPosition = i;
                }
                else sI.isSeleted = false;
            }else{
                if (PhotoStudio.CURRENT_TEXT_COLOR == 0){
                    continue;
                }
                if (PhotoStudio.CURRENT_TEXT_COLOR == data.get(i).color){
                    sI.isSeleted = true;
                    lastTextPosition = i;
                }
                else sI.isSeleted = false;
            }

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // infalte the item Layout
        View v = inflater.inflate(R.layout.item_dialog_text_color, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.position = position;
        // Hidden first because holders are recycled; the isSeleted check below shows it again.
        holder.imgCheckDialog.setVisibility(View.INVISIBLE);

        Bitmap colorBitmap = Bitmap.createBitmap(120,120, Bitmap.Config.ARGB_8888);

        try{
            colorBitmap.eraseColor(data.get(position).color);
        }catch (Exception e){
            //Fall back to black if the color can't be applied
            colorBitmap.eraseColor(Color.BLACK);
        }

        Bitmap overlay = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier("thumb_mask", "drawable",
                        context.getPackageName()));

        Bitmap finalBitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(finalBitmap);

        //Draw the background
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        // The mask is drawn first because SRC_IN in the next draw keeps the color only where these
        // mask pixels are opaque.
        canvas.drawBitmap(overlay, new Matrix(), paint);

        //Scale the source bitmap to the same size as overlay
        Matrix matrix = new Matrix();
        // The scale factors are mask size over 120, so a 240 by 180 mask gives 2.0 horizontally
        // and 1.5 vertically.
        matrix.postScale(((float) overlay.getWidth() / colorBitmap.getWidth()), ((float) overlay.getHeight() / colorBitmap.getHeight()));

        //Initialize the PorterDuffXfermode, this would set the behaviour of how two bitmaps collide.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //Draw the source image
        canvas.drawBitmap(colorBitmap.copy(colorBitmap.getConfig(), true), matrix, paint);

        holder.imgQueue.setImageBitmap(finalBitmap);
        // Only the 120 by 120 swatch is recycled; the copy passed to drawBitmap and the decoded
        // mask are not.
        colorBitmap.recycle();

        if (data.get(position).isSeleted){
            holder.imgCheckDialog.setVisibility(View.VISIBLE);
        }
        else holder.imgCheckDialog.setVisibility(View.INVISIBLE);

        //sets position to view which will be used later for implementing clickListener.
        holder.imgQueue.setTag(position);
        holder.imgQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index comes from the tag set at bind time, so it is the position this holder
                // was last bound to.
                int pos = (int) view.getTag();
                // The callback decides whether the color is applied; on false, neither the marks
                // nor the static colors change.
                boolean doesColorChanged = mInterface.onTextColorClick(data.get(pos).color);
                if (doesColorChanged){
                    // The old mark is cleared before the new one is set, so when pos equals
                    // lastTextPosition the item ends up selected.
                    data.get(lastTextPosition).isSeleted = false;
                    notifyItemChanged(lastTextPosition);
                    data.get(pos).isSeleted = true;
                    notifyItemChanged(pos);

                    if (EditorActivity.outlineSettings){
                        PhotoStudio.CURRENT_OUTLINE_COLOR = data.get(pos).color;
                    }else{
                        PhotoStudio.CURRENT_TEXT_COLOR = 0;
                        PhotoStudio.CURRENT_TEXT_COLOR = data.get(pos).color;
                    }

                    lastTextPosition = pos;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * The dialog's owner implements this; returning true lets the adapter move the check mark to
     * the clicked color and store that color.
     */
    public interface CustomDialogInterface{
        boolean onTextColorClick(int textColor);
    }

    /**
     * Holds the swatch image, which also takes the click, and the check-mark image shown over the
     * selected swatch.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        int position;
        private ImageView imgQueue;
        private ImageView imgCheckDialog;
        private RelativeLayout rootView;

        public ViewHolder(View v)
        {
            super(v);
            imgQueue = v.findViewById(R.id.imgQueue);
            imgCheckDialog = v.findViewById(R.id.imgCheckDialog);

        }

    }

}
