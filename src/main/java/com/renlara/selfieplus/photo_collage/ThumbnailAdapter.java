/*
 * Shows template thumbnails in a RecyclerView and marks the chosen one. Binding decodes each
 * thumbnail on the calling thread, from a file path for items flagged external and from the app
 * assets otherwise. A tap asks the hosting GridActivity to refresh the collage and show the tapped
 * template, then records the position as selected and rebinds every row so only that row keeps the
 * green highlight.
 */
package com.renlara.selfieplus.photo_collage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

/**
 * Recycler Adapter class for Thumbnail
 * responsible for showing thumbnail to the masks view
 */

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
        ArrayList<AssetItem> items;
        Context context;
        int screenWidth;
        float density;
        float offset=0;
        MaskListener listener;
        String folder;
        /**
         * Static, so the selection is shared by every instance of this adapter, and a new adapter
         * starts with whichever position was selected last.
         */
        static int selectedIndex=0;
public ThumbnailAdapter(Context context,ArrayList<AssetItem> items,MaskListener listener,String folder){
        this.items=items;
        this.context=context;
        screenWidth=context.getResources().getDisplayMetrics().widthPixels;
        density=context.getResources().getDisplayMetrics().density;
        this.listener=listener;
        this.folder=folder;
        }

@Override
public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
        }

/**
 * creates holder for thumbnail
 * @param parent
 * @param viewType
 * @return
 */


public  ThumbnailHolder createHolder(ViewGroup parent, int viewType){
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_layout, parent, false);
        ThumbnailHolder holder=new ThumbnailHolder(layoutView);
        return holder;
        }

/**
 * Binds items for different type of holder
 * @param holder
 * @param position
 */

@Override
public void onBindViewHolder(final ThumbnailHolder holder, final int position) {
        bindHolder(holder,position);
        }

public void bindHolder(ThumbnailHolder holder,final int position){

        // A decode that yields null leaves the view without an image.
        if(items.get(position).external){
// Loading bitmap from filepath
        Bitmap bitmap= BitmapFactory.decodeFile(items.get(position).getThumbPath());
        holder.thumbView.setImageBitmap(bitmap);
        }else{

// loading bitmap from assets
        Bitmap bitmap=loadBitmap(this.context,items.get(position).getThumbPath());
        holder.thumbView.setImageBitmap(bitmap);
        }
// Creating a onclick listener for each view

        holder.thumbView.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
    ((GridActivity)context).refreshCollage();
        ((GridActivity)context).showMask(items.get(position));
        // The full rebind that follows repaints both the old and the new selection backgrounds.
        selectedIndex=position;
        notifyDataSetChanged();
        }
        });

        // Each bind sets the background explicitly, so a recycled view does not keep a stale
        // highlight.
        if(selectedIndex==position){
        holder.thumbView.setBackgroundColor(Color.parseColor("#81c784"));
        }else{
        holder.thumbView.setBackgroundColor(Color.WHITE);
        }
        }

public class ThumbnailHolder extends RecyclerView.ViewHolder{
    public ImageView thumbView;

    public ThumbnailHolder(View itemView) {
        super(itemView);
        thumbView=(ImageView)itemView.findViewById(R.id.thumbview);
    }
}


@Override
public int getItemCount() {
        return items.size();
        }

/**
 * load bitmap from asset thumb item
 * @param context
 * @param fileName
 * @return
 */

public Bitmap loadBitmap(Context context, String fileName) {
        // Returns null when the asset cannot be opened or read, and the caller then shows no
        // image.
        AssetManager mngr = context.getAssets();
        Bitmap bitmap=null;
        try {
        InputStream in = mngr.open(fileName);
        bitmap = BitmapFactory.decodeStream(in);
        in.close();
        } catch (IOException e) {
        Log.d("TAG","Exception "+"ThumbAdapter"+e.getMessage());
        }

return bitmap;
        }
        }
