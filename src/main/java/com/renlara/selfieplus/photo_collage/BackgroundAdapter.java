/*
 * Supplies the cells of a RecyclerView picker that shows either background images or color
 * swatches, chosen by the type string given at construction. Each cell is inflated from one layout
 * holding both an image area and a color area, and binding hides both and then shows the one that
 * matches the type. Taps are sent to the hosting GridActivity, which receives either a parsed
 * palette color or the position of the tapped image, so the context passed in has to be that
 * activity.
 */
package com.renlara.selfieplus.photo_collage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlara.selfieplus.R;

/**
 * Recycler Adapter class for Background
 * responsible for showing background color to the collage
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {
    int[] backgroundIds;
    Context context;
    /**
     * Entry 0 is fully transparent, so the first swatch clears the collage color; the other
     * entries are opaque hex colors read with Color.parseColor.
     */
    String palette[]={"#00000000","#FFFFFF","#000000","#EF9A9A","#EF5350","#D32F2F","#B71C1C","#FF5252","#FF1744","#D1C4E9","#B39DDB","#9575CD","#7E57C2","#673AB7","#5E35B1","#4527A0","#311B92","#CE93D8","#B388FF","#BA68C8","#AB47BC","#B2DFDB","#4DB6AC","#A5D6A7","#66BB6A","#C5E1A5","#689F38","#E6EE9C","#C0CA33","#FFF176","#FFE082","#FF8F00","#FFA726","#F57C00","#795548","#A1887F","#78909C"};

    /**
     * Only the exact string "bg" selects image mode; any other value selects the color palette,
     * and a null value throws when equals is called on it.
     */
    String type;
    public BackgroundAdapter(Context context,int[] backgroundIds,String type){
        this.backgroundIds=backgroundIds;
        this.context=context;
        this.type=type;
    }
    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * creates holder for background collage
     * @param parent
     * @param viewType
     * @return
     */


    public  BackgroundHolder createHolder(ViewGroup parent, int viewType){
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_thumb_icon_collage, parent, false);
        BackgroundHolder holder=new BackgroundHolder(layoutView);
        return holder;
    }

    /**
     * Binds items for different type of holder
     * @param holder
     * @param position
     */

    @Override
    public void onBindViewHolder(final BackgroundHolder holder,final  int position) {
        bindHolder(holder,position);
    }

    public void bindHolder(BackgroundHolder holder,final int position){
        // Both areas are hidden first because a recycled holder may still show the area set by an
        // earlier bind.
        holder.thumbLayout.setVisibility(View.GONE);
        holder.backgroundLayout.setVisibility(View.GONE);
        if(type.equals("bg")){
            holder.thumbLayout.setVisibility(View.VISIBLE);
            holder.thumbImage.setImageResource(backgroundIds[position]);

        }else{

            // Position 0 maps straight to Color.TRANSPARENT, matching the transparent first
            // palette entry.
            if(position==0){
                holder.colorView.setColor(Color.TRANSPARENT);
            }else{
                holder.colorView.setColor(Color.parseColor(palette[position]));
            }
            holder.backgroundLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind so each captures the current position; a recycled
        // holder keeping an old listener would report the position it was bound to before.
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridActivity)context).setCollageColor(Color.parseColor(palette[position]));
            }
        });
        // The activity receives the adapter position, not the resource id taken from
        // backgroundIds.
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridActivity)context).setCollageImage(position);
            }
        });
    }



    /**
     * Keeps the views found once per inflated cell, so binding does not search the layout again.
     */
    public class BackgroundHolder extends RecyclerView.ViewHolder {
        public BackgroundView colorView;
        public LinearLayout thumbLayout;
        public LinearLayout backgroundLayout;

        public ImageView thumbImage;
        public TextView label;

        public BackgroundHolder(View itemView) {
            super(itemView);

            colorView=(BackgroundView)itemView.findViewById(R.id.backgroundColor);
            thumbLayout=(LinearLayout) itemView.findViewById(R.id.thumb_layout);
            backgroundLayout=(LinearLayout) itemView.findViewById(R.id.background_layout);
            thumbImage=(ImageView)itemView.findViewById(R.id.thumb);
            label=(TextView)itemView.findViewById(R.id.text);

        }
    }


    @Override
    public int getItemCount() {
        // The count follows the mode: the length of backgroundIds for "bg", otherwise
        // palette.length.
        if(type.equals("bg")){
            return backgroundIds.length;
        }else{
            return palette.length;
        }

    }
}
