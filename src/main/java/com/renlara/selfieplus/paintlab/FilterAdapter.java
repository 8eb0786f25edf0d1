/*
 * Supplies the strip of filter previews: each position shows a drawable from thumbResIds with an
 * upper-cased label, and tapping it hands that position's filter index to
 * ImagePickerActivity.applyOption. The three tables must stay aligned. thumbResIds fixes the item
 * count, and filterIndexes maps each position to a filter index. That index picks the label from
 * filterNames when below 26, or from the filter_name string array when 26 or more. The constructor
 * reads the screen width and the first thumbnail's proportions, which ThumbHolder uses to size
 * every cell to a third of the screen.
 */
package com.renlara.selfieplus.paintlab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlara.selfieplus.R;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ThumbHolder> {

    Context context;
    int  screenWidth;
    float aspectRatio = 0.0f;
    float density;
    /**
     * Drawables in display order. The length of this array is the item count, so filterIndexes
     * needs an entry for each of these 63 positions.
     */
    int[] thumbResIds = {
            R.drawable.f1,
            R.drawable.thumb_0,
            R.drawable.f2,
            R.drawable.thumb_1,
            R.drawable.f3,
            R.drawable.thumb_2,
            R.drawable.f4,
            R.drawable.thumb_3,
            R.drawable.f5,
            R.drawable.thumb_4,
            R.drawable.f6,
            R.drawable.thumb_5,
            R.drawable.f7,
            R.drawable.thumb_6,
            R.drawable.f8,
            R.drawable.thumb_7,
            R.drawable.f9,
            R.drawable.thumb_8,
            R.drawable.thumb_1f,
            R.drawable.thumb_9,
            R.drawable.thumb_2f,
            R.drawable.thumb_10,
            R.drawable.thumb_3f,
            R.drawable.thumb_11,
            R.drawable.thumb_4f,
            R.drawable.thumb_12,
            R.drawable.thumb_5f,
            R.drawable.dark_soul,
            R.drawable.thumb_6f,
            R.drawable.thumb_13,
            R.drawable.thumb_7f,
            R.drawable.thumb_14,
            R.drawable.thumb_8f,
            R.drawable.thumb_15,
            R.drawable.thumb_9f,
            R.drawable.thumb_16,
            R.drawable.thumb_10f,
            R.drawable.thumb_17,
            R.drawable.thumb_11f,
            R.drawable.thumb_18,
            R.drawable.thumb_12f,
            R.drawable.thumb_19,
            R.drawable.thumb_13f,
            R.drawable.thumb_20,
            R.drawable.thumb_14f,
            R.drawable.thumb_21,
            R.drawable.thumb_15f,
            R.drawable.thumb_22,
            R.drawable.thumb_16f,
            R.drawable.thumb_23,
            R.drawable.thumb_17f,
            R.drawable.thumb_24,
            R.drawable.thumb_25,
            R.drawable.thumb_26,
            R.drawable.thumb_27,
            R.drawable.thumb_28,
            R.drawable.thumb_29,
            R.drawable.thumb_30,
            R.drawable.thumb_31,
            R.drawable.thumb_32,
            R.drawable.thumb_33,
            R.drawable.thumb_34,
            R.drawable.thumb_35
    };


    /**
     * Labels for filter indexes 0 to 25, looked up directly by index.
     */
    String[] filterNames = {"Sketch","Hue","Toon","CrossHatch","SmoothToon","SobelEdge","HalfTone","CGAColorSpace","ColorInvert",
            "Amaro","Rise","Hudson","XproII","Sierra","Lomofi", "EarlyBird","Sutro","Toaster","Brannan","InkWell","Walden","Hefe",
            "Valencia","NasheVille","1977","LordKelvin"};

    /**
     * Maps each position to a filter index and has the same length as thumbResIds. Indexes below
     * 26 and from 26 up alternate for the first 52 positions, so position 1 maps to 26 and
     * position 2 maps to 1. The largest value, 62, needs filter_name to hold at least 37 strings.
     */
    int[] filterIndexes = {0,26,1,27,2,28,3,29,4,30,5,31,6,32,7,33,8,34,9,35,10,36,11,37,12,38,13,39,14,
            40,15,41,16,42,17,43,18,44,19,45,20,46,21,47,22,48,23,49,24,50,
            25,51,52,53,54,55,56,57,58,59,60,61,62};

    /**
     * Strings from R.array.filter_name, indexed by filter index minus 26.
     */
    String[] filterLabels;
    public static boolean initialized = false;

    public FilterAdapter(Context context) {
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        density = context.getResources().getDisplayMetrics().density;
        // Decoded only to read its pixel size; every thumbnail cell takes the proportions of this
        // first drawable.
        Bitmap bit = BitmapFactory.decodeResource(context.getResources(),thumbResIds[0]);
        if(aspectRatio == 0.0f){
            // Width over height, so a 300x400 image gives 0.75.
            aspectRatio = (1.0f * bit.getWidth()) / bit.getHeight();
        }
        filterLabels = context.getResources().getStringArray(R.array.filter_name);
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        bindThumb(holder, position);
    }

    public ThumbHolder createThumbHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumb_layout, parent, false);
        ThumbHolder vh = new ThumbHolder(v);
        return vh;
    }


    /**
     * Every bind hides the lock overlay, so a recycled holder starts with it hidden.
     */
    public void bindThumb(ThumbHolder holder, final int position) {
        holder.lockOverlay.setVisibility(View.GONE);
        holder.thumbView.setImageResource(thumbResIds[position]);
        // indexes below 26 use the built-in names, the rest come from the filter_name array
        if(filterIndexes[position] < 26) {
            holder.filterText.setText(filterNames[filterIndexes[position]].toUpperCase());
        }else{
            // Example: position 1 has filter index 26, so the label is filterLabels[0]
            // upper-cased; position 2 has index 1, giving HUE from filterNames.
            holder.filterText.setText(filterLabels[filterIndexes[position] - 26].toUpperCase());
        }
        // The click sends the filter index, not the position, and casts the context, so the
        // adapter must be created with an ImagePickerActivity.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(filterIndexes[position] < 26) {
                    ((ImagePickerActivity) context).applyOption(filterIndexes[position]);
                }
                else {
                    ((ImagePickerActivity) context).applyOption(filterIndexes[position]);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return thumbResIds.length;
    }

    public class ThumbHolder extends RecyclerView.ViewHolder {
        public RelativeLayout lockOverlay;
        public ImageView thumbView;
        public TextView filterText;

        /**
         * Every cell is one third of the screen wide, with its height taken from the first
         * thumbnail's ratio: a 1080-pixel screen and a ratio of 0.75 give 360 by 480. The lock
         * overlay reuses the same layout params, so it has the same size as the thumbnail.
         */
        public ThumbHolder(View itemView) {
            super(itemView);
            filterText = (TextView) itemView.findViewById(R.id.filter_text);
            thumbView = (ImageView) itemView.findViewById(R.id.thumbview);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth/3,(int)((screenWidth/3)/aspectRatio));
            thumbView.setLayoutParams(lp);
            filterText.getLayoutParams().width = screenWidth/3;
            lockOverlay = (RelativeLayout)itemView.findViewById(R.id.lock_screen);
            lockOverlay.setLayoutParams(lp);
        }
    }
}
