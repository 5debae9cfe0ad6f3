/*
 * Shows the same masked color swatches in an adapter-backed grid, so the user can pick the text or
 * outline color held in PhotoStudio, switched by EditorActivity.outlineSettings. Each cell keeps
 * its Holder in its view tag. getView draws the swatch and, when the cell's color equals the
 * current color, marks the cell and records both its position and its view. A click asks the
 * CustomDialogInterface callback, and on true the adapter stores the static color, toggles the
 * recorded cell off and toggles the clicked cell on. The change methods update the item's flag and
 * timestamp together with the cell's check icon.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrevan.EditorActivity;
import com.belrevan.R;
import com.belrevan.customComponents.CustomGridInfo;
import com.belrevan.helpers.appHelpers.PhotoStudio;

import java.util.ArrayList;

@Deprecated
public class TextColorGridAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    Context context;
    CustomDialogInterface customDialogInterface;
    ArrayList<CustomGridInfo> data;
    boolean firstIn;
    /**
     * Position of the last marked cell, -1 until a cell is recorded; lastTextColorGridPositionView
     * holds that cell's view.
     */
    int lastTextColorGridPosition = -1;
    View lastTextColorGridPositionView;

    public TextColorGridAdapter(EditorActivity context, ArrayList<CustomGridInfo> data, CustomDialogInterface customOnclick)
    {
        this.context = context;
        customDialogInterface=customOnclick;
        this.data =data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        firstIn=true;

    }


    public int getCount() {
        return data.size();
    }

    public CustomGridInfo getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Toggles the item: selecting stores the current time in timestamp, deselecting resets it to
     * 0, and the check icon follows. Returns the new state. The view's tag must be a Holder, as
     * getView sets it.
     */
    public boolean changeSelection(View v ,int position) {
        if (data.get(position).isSeleted){
            data.get(position).isSeleted = false;
            data.get(position).timestamp = 0;
            ((Holder)v.getTag()).imgCheckDialog.setVisibility(View.INVISIBLE);
            return false;
        }else{
            data.get(position).isSeleted = true;
            data.get(position).timestamp = System.currentTimeMillis();
            ((Holder)v.getTag()).imgCheckDialog.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Toggles the recorded last cell in the same way as changeSelection. It needs a recorded
     * selection, because while lastTextColorGridPosition is still -1 the list lookup throws.
     */
    public boolean changeLastSelection() {
        if (data.get(lastTextColorGridPosition).isSeleted){
            data.get(lastTextColorGridPosition).isSeleted = false;
            data.get(lastTextColorGridPosition).timestamp = 0;
            ((Holder)lastTextColorGridPositionView.getTag()).imgCheckDialog.setVisibility(View.INVISIBLE);
            return false;
        }else{
            data.get(lastTextColorGridPosition).isSeleted = true;
            data.get(lastTextColorGridPosition).timestamp = System.currentTimeMillis();
            ((Holder)lastTextColorGridPositionView.getTag()).imgCheckDialog.setVisibility(View.VISIBLE);
            return true;
        }
    }
    /**
     * Sets the given state instead of toggling it, so calling it twice with true leaves the item
     * selected; returns isSelected.
     */
    public boolean changeSelectionTo(View v ,int position,boolean isSelected) {
        if (!isSelected){
            data.get(position).isSeleted = false;
            data.get(position).timestamp = 0;
            ((Holder)v.getTag()).imgCheckDialog.setVisibility(View.INVISIBLE);
            return false;
        }else{
            data.get(position).isSeleted = true;
            data.get(position).timestamp = System.currentTimeMillis();
            ((Holder)v.getTag()).imgCheckDialog.setVisibility(View.VISIBLE);
            return true;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell view is reused only when its Holder was made for this same position; otherwise a
        // new view is inflated. Each Holder's position therefore stays fixed, and the click
        // handler reads it from the tag.
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.item_dialog_text_color, null);

            Holder holder = new Holder();
            holder.position = position;
            holder.img = convertView.findViewById(R.id.imgQueue);
            holder.imgCheckDialog = convertView.findViewById(R.id.imgCheckDialog);
            convertView.setTag(holder);
        }else if (((Holder)convertView.getTag()).position != position){
            convertView = inflater.inflate(R.layout.item_dialog_text_color, null);

            Holder holder = new Holder();
            holder.position = position;
            holder.img = convertView.findViewById(R.id.imgQueue);
            holder.imgCheckDialog = convertView.findViewById(R.id.imgCheckDialog);
            convertView.setTag(holder);
        }
        final Holder holder = (Holder)convertView.getTag();

        // Hidden first; the selection check further down shows it again for the current color.
        holder.imgCheckDialog.setVisibility(View.INVISIBLE);


        // A 120 by 120 fill scaled to the mask's size and drawn with SRC_IN after the mask, so the
        // color shows only inside the mask's opaque pixels.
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
        canvas.drawBitmap(overlay, new Matrix(), paint);

        //Scale the source bitmap to the same size as overlay
        Matrix matrix = new Matrix();
        matrix.postScale(((float) overlay.getWidth() / colorBitmap.getWidth()), ((float) overlay.getHeight() / colorBitmap.getHeight()));

        //Initialize the PorterDuffXfermode, this would set the behaviour of how two bitmaps collide.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //Draw the source image
        canvas.drawBitmap(colorBitmap.copy(colorBitmap.getConfig(), true), matrix, paint);

        holder.img.setImageBitmap(finalBitmap);
        colorBitmap.recycle();

        //Mark the currently selected text or outline color.
        if (EditorActivity.outlineSettings){
            // A current color of 0 marks nothing. When several cells share the current color, the
            // last one passed through getView becomes the recorded selection.
            if (PhotoStudio.CURRENT_OUTLINE_COLOR != 0 && PhotoStudio.CURRENT_OUTLINE_COLOR == data.get(position).color){
                changeSelectionTo(convertView,position,true);
                lastTextColorGridPosition = position;
                lastTextColorGridPositionView = convertView;
            }
        }else{
            if (PhotoStudio.CURRENT_TEXT_COLOR != 0 && PhotoStudio.CURRENT_TEXT_COLOR == data.get(position).color){
                changeSelectionTo(convertView,position,true);
                lastTextColorGridPosition = position;
                lastTextColorGridPositionView = convertView;
            }
        }


        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = ((Holder)v.getTag()).position;
                // Only a true result from the callback changes the stored color or any check mark.
                if ((customDialogInterface.onClick(
                        data.get(position).color))){

                    if (EditorActivity.outlineSettings){
                        PhotoStudio.CURRENT_OUTLINE_COLOR = data.get(position).color;
                    }else{
                        PhotoStudio.CURRENT_TEXT_COLOR = 0;
                        PhotoStudio.CURRENT_TEXT_COLOR = data.get(position).color;
                    }

                    //Null check
                    if (lastTextColorGridPositionView != null){
                        // Toggles the previous cell before the clicked cell is toggled. Example:
                        // with 3 marked, a click on 5 clears 3 and marks 5. Clicking 5 again
                        // clears it here and marks it again below, so it stays selected.
                        changeSelection(lastTextColorGridPositionView,lastTextColorGridPosition);
                        // For position 0, changeSelectionTo then forces the state to unselected,
                        // whatever the toggle left.
                        if (lastTextColorGridPosition == 0){
                            changeSelectionTo(lastTextColorGridPositionView,lastTextColorGridPosition,false);
                        }
                    }

                    changeSelection(v, position);
                    // The clicked view and position become the last selection used by the next
                    // click and by changeLastSelection.
                    lastTextColorGridPosition = position;
                    lastTextColorGridPositionView = v;
                }
            }
        });

        return convertView;
    }

    /**
     * Per-cell state kept in the view tag: the fixed position, the swatch image and the check
     * icon.
     */
    public class Holder{
        int position;
        ImageView img;
        String colorValue;
        ImageView imgCheckDialog;
    }

    /**
     * Returning true accepts the color, so the grid stores it and moves the check mark.
     */
    public interface CustomDialogInterface{
        boolean onClick(int color);
    }
}
