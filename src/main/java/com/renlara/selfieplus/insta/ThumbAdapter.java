/*
 * Binds one of two row layouts for each adapter position, chosen by the kind string. For "shape",
 * "filter" and "sticker" it shows a downsampled drawable from thumbIds. For any other kind it
 * shows a color from the colors table. Taps are reported through OnItemSelectedListener together
 * with the kind: image rows pass their position, and color rows pass the parsed color int.
 * getItemCount counts colors when kind is "background" and counts thumbIds for every other kind.
 */
package com.renlara.selfieplus.insta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlara.selfieplus.R;

public class ThumbAdapter extends RecyclerView.Adapter {

	/**
	 * Drawable resource ids indexed by position. It must be non-null even when kind is
	 * "background", because getItemCount reads its length before checking kind.
	 */
	int[] thumbIds;
	OnItemSelectedListener listener;
	String kind;
	Context context;
	/**
	 * Indexed directly by position for color rows; every entry must parse with Color.parseColor.
	 */
	String[] colors = {"#00000000", "#FFFFFF" ,"#000000" ,"#EF9A9A" ,"#EF5350" ,"#D32F2F" ,"#B71C1C" ,"#FF5252" ,"#FF1744" ,"#D1C4E9" ,"#B39DDB" ,"#9575CD" ,"#7E57C2" ,"#673AB7" ,"#5E35B1" ,"#4527A0" ,"#311B92" ,"#CE93D8" ,"#B388FF" ,"#BA68C8" ,
			"#AB47BC" ,"#B2DFDB" ,"#4DB6AC" ,"#A5D6A7" ,"#66BB6A" ,"#C5E1A5" ,"#689F38" ,"#E6EE9C" ,"#C0CA33" ,"#FFF176" ,"#FFE082" ,"#FF8F00" ,"#FFA726" ,"#F57C00" ,"#795548" ,"#A1887F" ,"#78909C"};

	public ThumbAdapter(Context context, int[] imageIds, OnItemSelectedListener listener, String kind) {
		this.listener = listener;
		this.thumbIds = imageIds;
		this.context = context;
		this.kind = kind;

	}

	@Override
	public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		return createHolder(parent, viewType);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindThumb((ThumbHolder) holder, position);
	}

	public ThumbHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_thumb_icon, parent, false);
		return new ThumbHolder(v);
	}

	public void bindThumb(ThumbHolder holder, final int position) {
		// Both layouts are hidden first, so a recycled holder shows only the layout chosen for
		// this row's kind.
		holder.thumbLayout.setVisibility(View.GONE);
		holder.backgroundLayout.setVisibility(View.GONE);
		if (kind.equals("shape") || kind.equals("filter") || kind.equals("sticker")) {
			holder.thumbLayout.setVisibility(View.VISIBLE);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Filter thumbnails are decoded with less downsampling than shapes and stickers; for
			// example, a 1200x1200 drawable decodes to about 300x300 at a sample size of 4.
			if (kind.equals("filter"))
				options.inSampleSize = 4;
			else
				options.inSampleSize = 6;
			Bitmap loadedThumb = BitmapFactory.decodeResource(context.getResources(), thumbIds[position], options);
			holder.thumb.setImageBitmap(loadedThumb);
			// Image rows never show the label.
			holder.label.setVisibility(View.GONE);
			holder.thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemSelected(position, kind);
					// Rebinds every row after the pick is reported, so any state the listener
					// changed shows across the whole list.
					notifyDataSetChanged();
				}
			});
		} else {
			// Position 0 draws Color.TRANSPARENT directly rather than parsing colors[0], but
			// tapping it still reports the parsed colors[0].
			if (position == 0)
				holder.colorView.setColor(Color.TRANSPARENT);
			else
				holder.colorView.setColor(Color.parseColor(colors[position]));
			holder.backgroundLayout.setVisibility(View.VISIBLE);
			holder.colorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports a color int, not a position, so the receiver must tell the two
					// meanings apart by kind.
					listener.onItemSelected(Color.parseColor(colors[position]), kind);
				}
			});
		}

	}

	@Override
	public int getItemCount() {
		// Example: kind "sticker" with 20 ids gives 20 rows; kind "background" gives colors.length
		// rows, whatever thumbIds holds.
		int size = thumbIds.length;
		if (kind.equals("background"))
			size = colors.length;
		return size;
	}


	public class ThumbHolder extends RecyclerView.ViewHolder{

		public ImageView thumb;
		public TextView label;
		public LinearLayout thumbLayout, backgroundLayout;
		public BackgroundView colorView;
		public ThumbHolder(View itemView) {
			super(itemView);
			colorView = (BackgroundView)itemView.findViewById(R.id.backgroundColor);
			thumbLayout = (LinearLayout)itemView.findViewById(R.id.thumb_layout);
			backgroundLayout = (LinearLayout)itemView.findViewById(R.id.background_layout);
			thumb = (ImageView)itemView.findViewById(R.id.thumb);
			label = (TextView)itemView.findViewById(R.id.text);
		}
	}

}
