/*
 * Shows each PackItem's thumbnail through Glide, its name and a Downloaded or Download label. A
 * tap decides from the pack's state at that moment: a downloaded pack goes back to StoreActivity
 * by name, any other starts a DownloadAynscTask on the thread pool, which reports through the
 * DownloadListener. The context must be the StoreActivity, because the tap handler casts it.
 */
package com.renlara.selfieplus.pip.store;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.pip.EditorListener;

import java.util.ArrayList;

/**
 * StoreActivity's grid of packs: thumb, name and whether the pack is on the device. A tap on a pack
 * not yet downloaded downloads it (progress and the end go to the DownloadListener); a tap on a
 * downloaded one returns it to the camera through StoreActivity.returnSelection.
 */
public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.PackHolder> {

    Context context;
    ArrayList<PackItem> packs;
    EditorListener editorListener;
    DownloadListener downloadListener;

    public StoreAdapter(Context context, ArrayList<PackItem> packs, EditorListener editorListener, DownloadListener downloadListener) {
        this.context = context;
        this.packs = packs;
        this.editorListener = editorListener;
        this.downloadListener = downloadListener;
    }

    @Override
    public PackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_pack, parent, false);
        return new PackHolder(v);
    }

    @Override
    public void onBindViewHolder(final PackHolder holder, int position) {
        PackItem item = packs.get(position);
        Glide.with(context).load(item.getThumb()).into(holder.thumb);
        holder.name.setText(item.getName());
        // The label is computed only when the row is bound, so it changes only after the adapter
        // rebinds that position.
        holder.state.setText(item.isDownloaded() ? "Downloaded" : "Download");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, and NO_POSITION is ignored, since
                // rows can move after binding.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The pack is looked up again at the current position rather than captured at bind
                // time, so the tap acts on the pack now shown and sees its present download state.
                PackItem item = packs.get(position);
                if (item.isDownloaded()) {
                    ((StoreActivity) context).returnSelection(item.getName());
                } else {
                    // THREAD_POOL_EXECUTOR lets downloads run in parallel instead of queueing
                    // behind other AsyncTasks on the default serial executor.
                    new DownloadAynscTask(item, context, downloadListener)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    public class PackHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name;
        TextView state;

        public PackHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.store_pack_thumb);
            name = (TextView) itemView.findViewById(R.id.store_pack_name);
            state = (TextView) itemView.findViewById(R.id.store_pack_state);
        }
    }
}
