// Stand-in for QuadFlask's colorpicker ColorPickerView (not on Maven Central), own plain form: a
// preview strip over rows of round swatches, `density` hues per row (full, pale and dark shades)
// and a row of greys. A tap on a swatch selects its colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE {
        /** Round swatches. */
        FLOWER
    }

    private final View preview;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, WHEEL_TYPE wheelType, int density, int initialColor) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        preview = new View(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
        // Full, pale and dark shade of each hue, then greys from white to black.
        float[][] shades = {{1f, 1f}, {0.45f, 1f}, {1f, 0.55f}};
        for (float[] shade : shades) {
            LinearLayout row = newRow();
            for (int i = 0; i < density; i++) {
                addSwatch(row, Color.HSVToColor(new float[]{360f * i / density, shade[0], shade[1]}));
            }
        }
        LinearLayout greys = newRow();
        for (int i = 0; i < density; i++) {
            int level = density > 1 ? 255 - 255 * i / (density - 1) : 255;
            addSwatch(greys, Color.rgb(level, level, level));
        }
        setSelectedColor(initialColor);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void setSelectedColor(int color) {
        selectedColor = color;
        preview.setBackgroundColor(color);
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addSwatch(LinearLayout row, final int color) {
        View swatch = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        shape.setStroke(1, Color.GRAY);
        swatch.setBackground(shape);
        LayoutParams params = new LayoutParams(0, dp(24), 1f);
        params.setMargins(dp(2), dp(4), dp(2), 0);
        row.addView(swatch, params);
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedColor(color);
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            }
        });
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
