// Stand-in for QuadFlask's colorpicker ColorPickerClickListener (not on Maven Central): the dialog's positive button.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
