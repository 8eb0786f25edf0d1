// Stand-in for QuadFlask's colorpicker OnColorSelectedListener (not on Maven Central): hears each colour chosen.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
