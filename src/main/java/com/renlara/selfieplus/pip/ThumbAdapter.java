/*
 * Lists frames as thumbnails in a RecyclerView and highlights the one selected. Each row decodes
 * its thumbnail from a file for external frames, and otherwise from assets under "frame/" or
 * "shapes/" depending on assetFolder. Tapping a row starts LoadEffectDetailAsync for that frame
 * and the listener on the thread pool. It then records the position and rebinds every row, so only
 * that row shows the green background.
 */
package com.renlara.selfieplus.pip;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlara.selfieplus.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder>{

    /**
     * Static, so the selection is shared by every instance of this adapter and outlives any one of
     * them. It starts at 0, so the first row is highlighted before any tap.
     */
    static int selectedPosition = 0;
    ArrayList<Frame> frames;
    Context context;
    int screenWidth;
    float density;
    float thumbScale = 0;
    EditorListener listener;
    String assetFolder;



    public ThumbAdapter(Context context, ArrayList<Frame> frames, EditorListener listener,String assetFolder) {
        this.frames = frames;
        this.context = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        density = context.getResources().getDisplayMetrics().density;
        this.listener = listener;
        this.assetFolder=assetFolder;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.thumb_layout, viewGroup, false);
        return new ThumbHolder(v);
    }

    @Override
    public void onBindViewHolder(final ThumbHolder holder, final int position) {
        // For external frames, thumbPath is a file path. For the others it names an asset in the
        // chosen folder.
        if (frames.get(position).external) {
            holder.thumbView.setImageBitmap(BitmapFactory.decodeFile(frames.get(position).getThumbPath()));
        } else {
            // If the asset cannot be read, loadThumbBitmap returns null and the row shows no
            // image.
            holder.thumbView.setImageBitmap(loadThumbBitmap(context, frames.get(position).getThumbPath()));
        }
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The frame comes from the position captured at bind time. This stays correct
                    // because every tap rebinds all rows.
                    new LoadEffectDetailAsync(context, frames.get(position),
                            listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                selectedPosition = position;
                // Rebinding every row is what clears the highlight from the row that was selected
                // before.
                notifyDataSetChanged();
            }
        });


        // Both branches set a background because holders are recycled; a reused view would
        // otherwise keep the highlight of the row it last showed.
        if (selectedPosition == position) {
            holder.thumbView.setBackgroundColor(Color.parseColor("#81c784"));
        } else {
            holder.thumbView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public class ThumbHolder extends RecyclerView.ViewHolder {

        public ImageView thumbView;

        public ThumbHolder(View itemView) {
            super(itemView);

            thumbView = (ImageView) itemView.findViewById(R.id.thumbview);
        }
    }

    public Bitmap loadThumbBitmap(Context context, String imageName) {

        AssetManager assetManager = context.getAssets();

        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            // Any value other than "frame" reads from "shapes/". Example: "frame" with "a.png"
            // opens "frame/a.png".
            if(assetFolder.equals("frame")) {
                istr = assetManager.open("frame/" + imageName);
            }
            else {
                istr = assetManager.open("shapes/" + imageName);
            }
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException ex) {
            Log.d("TAG","Exception ThumbAdapter"+ex.getMessage());

        }
        return bitmap;
    }

}
