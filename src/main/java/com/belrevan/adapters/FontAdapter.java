/*
 * Lists fonts as rows that preview the first line of PhotoStudio.CURRENT_TEXT in each typeface,
 * and highlights the row whose font equals PhotoStudio.CURRENT_FONT. Rows are recycled through a
 * tag-held ViewHolder.
 */
package com.belrevan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrevan.R;
import com.belrevan.helpers.FontItem;
import com.belrevan.helpers.appHelpers.PhotoStudio;

/**
 * Helper class that set elements in FontDialog.
 */
public class FontAdapter extends ArrayAdapter<FontItem> {

    Context mContext;
    int layoutResourceId;
    FontItem data[] = null;
    /**
     * Only the first line of the current text is kept, so each row stays one line tall.
     */
    String text;

    public FontAdapter(Context mContext, int layoutResourceId, FontItem[] data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        setTextForAdapter();
    }

    /**
     * Can be called again, then followed by a data refresh, to show updated text in the previews.
     */
    public void setTextForAdapter() { // create and set a text for adapter
        text = PhotoStudio.CURRENT_TEXT.split("\n")[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;
        if (row == null) {
            // The context is cast to Activity, so this adapter must be created with an Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.textViewItem = row.findViewById(R.id.fontTextView);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        FontItem object = data[position];
        holder.textViewItem.setTypeface(object.typeface);
        // The font's name is stored on the text view so code that receives the row can tell which
        // font it shows.
        holder.textViewItem.setTag(object.font);
        holder.textViewItem.setText(text); // font preview in a row
        // Colour and background are reset on every bind because a reused row may still carry the
        // highlight from another font.
        holder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.fontSelectionNotSelectedColor));
        row.setBackgroundColor(Color.TRANSPARENT);
        if (object.font.equals(PhotoStudio.CURRENT_FONT)) { // if is current font highlight it
            row.setBackgroundColor(ContextCompat.getColor(mContext, R.color.fontSelectionSelectedBackgroundColor));
            holder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.fontSelectionSelectedColor));
        }
        return row;
    }

    /**
     * Row view holder
     */
    class ViewHolder {
        TextView textViewItem;
    }
}
