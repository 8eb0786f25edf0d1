/*
 * Shows a list of color swatches that recolor one TextView, either its background or its text
 * depending on the mode string given at construction. Each row is bound either to the picker image
 * at position 0 or to a tinted shape whose color comes from the colors table at the same index.
 * Tapping a swatch applies that table entry through applyColor. Tapping position 0 opens a wheel
 * dialog whose OK result is applied through the same mode switch. A mode other than "background"
 * or "font" changes nothing.
 */
package com.renlara.selfieplus.insta;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.renlara.selfieplus.R;

public class BackColorAdapter extends RecyclerView.Adapter {
	/**
	 * The single view that every chosen color is written to, both by applyColor and by the
	 * dialog's OK handler.
	 */
	TextView target;
	/**
	 * Compared by string value in both switches: "background" calls setBackgroundColor, "font"
	 * calls setTextColor, and anything else is ignored.
	 */
	String mode;
	Context context;
	public BackColorAdapter(Context context, TextView target, String mode) {
		this.context = context;
		this.target = target;
		this.mode = mode;
	}

	@Override
	public BackColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		return createHolder(parent, viewType);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever returns BackColorHolder instances.
		bindColor((BackColorHolder) holder, position);
	}

	public BackColorHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.back_color, parent, false);
		return new BackColorHolder(v);
	}

	public void bindColor(BackColorHolder holder, final int position) {
		// Position 0 is a picker button, not a swatch, so its colors entry is never drawn or
		// applied here. A recycled holder drops what its previous position showed.
		if (position == 0) {
			Bitmap loadedColor = BitmapFactory.decodeResource(context.getResources(), R.drawable.picker);
			holder.colorView.setImageBitmap(loadedColor);
			holder.colorView.setBackground(null);
		} else {
			holder.colorView.setImageDrawable(null);
			// mutate() gives this row its own drawable state, so the color filter set next does
			// not spread to other views built from the same drawable resource.
			Drawable shape= ContextCompat.getDrawable(context, R.drawable.color).mutate();
			// SRC_ATOP paints the color only over the shape's opaque pixels, so the swatch keeps
			// the shape's outline; parseColor accepts both the six-digit and eight-digit entries
			// in colors.
			shape.setColorFilter(Color.parseColor(colors[position]), PorterDuff.Mode.SRC_ATOP);
			holder.colorView.setBackground(shape);
		}
		// position is final and captured here, so each listener acts on the row it was bound for;
		// rebinding a recycled holder replaces the listener.
		holder.colorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == 0) {
					showColorPicker();
				} else applyColor(mode, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Position 0 takes one slot of the table, so only colors.length - 1 entries are offered as
		// swatches.
		return colors.length;
	}


	public class BackColorHolder extends RecyclerView.ViewHolder{

		public ImageView colorView;
		public BackColorHolder(View itemView) {
			super(itemView);
			colorView = (ImageView)itemView.findViewById(R.id.img_color);
		}
	}


	/**
	 * Indexed directly by adapter position; every entry must be a string Color.parseColor accepts,
	 * or binding or tapping that row throws IllegalArgumentException.
	 */
	String[] colors = {"#00000000", "#FFFFFF" ,"#000000" ,"#EF9A9A" ,"#EF5350" ,"#D32F2F" ,"#B71C1C" ,"#FF5252" ,"#FF1744" ,"#D1C4E9" ,"#B39DDB" ,"#9575CD" ,"#7E57C2" ,"#673AB7" ,"#5E35B1" ,"#4527A0" ,"#311B92" ,"#CE93D8" ,"#B388FF" ,"#BA68C8" ,
"#AB47BC" ,"#B2DFDB" ,"#4DB6AC" ,"#A5D6A7" ,"#66BB6A" ,"#C5E1A5" ,"#689F38" ,"#E6EE9C" ,"#C0CA33" ,"#FFF176" ,"#FFE082" ,"#FF8F00" ,"#FFA726" ,"#F57C00" ,"#795548" ,"#A1887F" ,"#78909C"};



	public void showColorPicker() {
		ColorPickerDialogBuilder
			    .with(context)
			    .setTitle("Choose color")
				.initialColor(Color.parseColor("#105bae09"))
			    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
			    .density(12)
				.setOnColorSelectedListener(new OnColorSelectedListener() {
					@Override
					public void onColorSelected(int selectedColor) {
					}
				})
			    .setPositiveButton("ok", new ColorPickerClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
						// Same mode rules as applyColor, but it applies the picked int instead of
						// a table entry.
						switch (mode) {
							case "background":
								target.setBackgroundColor(selectedColor);
								break;
							case "font":
								target.setTextColor(selectedColor);
								break;
							default:
						}

			        }
			    })
			    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			        // Cancel leaves the target untouched.
			        public void onClick(DialogInterface dialog, int which) {
			        }
			    })
			    .build()
			    .show();
	}

	/**
	 * The mode parameter shadows the field; the click handler passes the field, so both always
	 * agree.
	 */
	public void applyColor(String mode, int position) {
		switch (mode) {
			case "background":
				target.setBackgroundColor(Color.parseColor(colors[position]));
				break;
			case "font":
				target.setTextColor(Color.parseColor(colors[position]));
				break;
			default:
		}
	}
}
