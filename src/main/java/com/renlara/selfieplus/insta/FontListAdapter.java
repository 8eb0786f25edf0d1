/*
 * Shows one row per font file name, each label drawn in its own typeface loaded from the assets
 * font folder. Tapping a row loads that typeface again and applies it to the TextView given at
 * construction.
 */
package com.renlara.selfieplus.insta;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlara.selfieplus.R;

public class FontListAdapter extends RecyclerView.Adapter {

    Context context;
    String[] fontNames;
    TextView targetView;

    /**
     * Keeps a reference to the array, not a copy. Its length is the item count, so it must not be
     * null.
     */
    public FontListAdapter(Context context, String[] fontNames, TextView targetView){
        this.context =  context;
        this.fontNames = fontNames;
        this.targetView = targetView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateFontView(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFontView((FontViewHolder)viewHolder,i);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder{

        public TextView fontNameView;

        public FontViewHolder(View itemView) {
            super(itemView);
            fontNameView = (TextView) itemView.findViewById(R.id.textfont);
        }
    }

    public FontViewHolder inflateFontView(ViewGroup viewGroup, int i){
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.font_layout,viewGroup, false);
        return new FontViewHolder(itemView);
    }

    public void bindFontView(FontViewHolder fontViewHolder, final int i){
        // The path is font/ plus the name, the folder EditorActivity lists, and a new typeface is
        // created on every bind.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/" + fontNames[i]);
        fontViewHolder.fontNameView.setTypeface(typeface);
        Log.d("Tag", "Adapter "+fontNames.length);
        fontViewHolder.fontNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the captured position i. Each bind sets a fresh listener, so a recycled
                // holder always applies the font of its current row.
                targetView.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/" + fontNames[i]));
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }
}
