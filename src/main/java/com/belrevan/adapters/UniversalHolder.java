/*
 * A RecyclerView holder that only wraps its item view; setData does nothing for any position.
 */
package com.belrevan.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class UniversalHolder extends RecyclerView.ViewHolder
{
    public UniversalHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setData(int position)
    {

    }
}
