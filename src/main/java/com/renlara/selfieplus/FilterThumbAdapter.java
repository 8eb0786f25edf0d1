/*
 * Binds each filter position to its thumbnail and name, and highlights the position equal to
 * SelfieActivity.selectedThumb, a static index shared with that activity. A tap stores the new
 * index, asks the activity to apply the filter and show its name, then rebinds both the old and
 * the new positions so that only one row stays highlighted. The context must be a SelfieActivity,
 * because the click handler casts it.
 */
package com.renlara.selfieplus;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * SelfieActivity's strip of filters: a thumbnail and a name per position. A tap selects the filter
 * (SelfieActivity.selectedThumb), applies it and shows its name; the selected item is highlighted.
 */
public class FilterThumbAdapter extends RecyclerView.Adapter<FilterThumbAdapter.FilterHolder> {

    static final int SELECTED_COLOR = Color.rgb(255, 152, 0);

    Context context;
    int[] thumbs;
    String[] names;
    /** Kept as given; SelfieActivity passes false and nothing here reads it. */
    boolean flag;

    public FilterThumbAdapter(Context context, int[] thumbs, String[] names, boolean flag) {
        this.context = context;
        this.thumbs = thumbs;
        this.names = names;
        this.flag = flag;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_thumb, parent, false);
        return new FilterHolder(v);
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, int position) {
        holder.thumb.setImageResource(thumbs[position]);
        holder.name.setText(names[position]);
        // The colour is set on every bind, transparent included, so a recycled view never keeps a
        // highlight from the position it showed before.
        holder.itemView.setBackgroundColor(position == SelfieActivity.selectedThumb ? SELECTED_COLOR : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read when the tap happens rather than taken from the
                // bind, since items may have moved since binding; NO_POSITION means the view is
                // not laid out for any item, so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The old index is kept so its row can be redrawn without the highlight; tapping
                // the selected item again notifies the same position twice.
                int previous = SelfieActivity.selectedThumb;
                SelfieActivity.selectedThumb = position;
                ((SelfieActivity) context).applyFilter(position);
                ((SelfieActivity) context).showFilterName(names[position]);
                notifyItemChanged(previous);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from thumbs alone, so names must be at least as long or binding the
        // later positions throws.
        return thumbs.length;
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name;

        public FilterHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.filter_thumb_image);
            name = (TextView) itemView.findViewById(R.id.filter_thumb_name);
        }
    }
}
