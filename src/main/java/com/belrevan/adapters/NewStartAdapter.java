/*
 * Shows a grid of start-screen entries, each with an icon and a label looked up by name from one
 * resource name, and reports the entry's integer mode to an optional listener when its icon is
 * tapped.
 */
package com.belrevan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.R;

import java.util.ArrayList;

public class NewStartAdapter extends RecyclerView.Adapter<NewStartAdapter.ViewHolder> {

    public Context mContext;
    int numOfElements;
    private LayoutInflater mInflater;
    /**
     * Each pair gives a resource name, used for both the drawable and the string, and the mode
     * sent on click.
     */
    ArrayList<Pair<String, Integer>> elementsInfo;

    private NewStartAdapterListener myListener;

    public NewStartAdapter(Context context, int numOfElements, ArrayList<Pair<String, Integer>> elementsInfo) {
        this.mContext = context;
        this.numOfElements = numOfElements;
        this.mInflater = LayoutInflater.from(context);
        this.elementsInfo = elementsInfo;
    }

    public void setMyListener(NewStartAdapterListener myListener){
        this.myListener = myListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_new_start_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item count comes from numOfElements, not from the list, so positions past the list's
        // end are left as they were inflated, without icon, label or click handling.
        if(elementsInfo.size() > position){
            holder.itemLogo.setImageResource(mContext.getResources().getIdentifier(elementsInfo.get(position).first, "drawable", mContext.getPackageName()));
            holder.itemName.setText(mContext.getResources().getIdentifier(elementsInfo.get(position).first, "string", mContext.getPackageName()));
            // The mode travels in the view's tag, so the click handler reads it back from the
            // tapped view.
            holder.itemLogo.setTag(elementsInfo.get(position).second);
            holder.itemLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks before setMyListener is called, or after it is given null, are
                    // ignored.
                    if(myListener != null){
                        myListener.onNewStartAdapterClick((Integer) view.getTag());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return numOfElements;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemLogo;
        private TextView itemName;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLogo = (ImageView) itemView.findViewById(R.id.itemLogo);
            itemName = (TextView) itemView.findViewById(R.id.itemName);
        }
    }

    public interface NewStartAdapterListener{
        void onNewStartAdapterClick(int mode);
    }
}
