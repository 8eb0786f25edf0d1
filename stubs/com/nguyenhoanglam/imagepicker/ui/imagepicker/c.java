// Stand-in for nguyenhoanglam's ImagePicker builder (not on Maven Central), under the names its
// callers use. It starts the stand-in ImagePickerActivity for request code 100. Of the options,
// the stand-in uses the bar colour a(String), the bar text colour c(String), multiple choice
// b(boolean), the most images a(int), and the titles g (Done button), i (screen) and j (limit
// message); the others belong to views the plain list does not have and are accepted only.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

public class c {
    private final Activity activity;
    private final Intent intent;

    private c(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, ImagePickerActivity.class)
                .putExtra(ImagePickerActivity.EXTRA_BAR_COLOR, Color.BLACK)
                .putExtra(ImagePickerActivity.EXTRA_BAR_TEXT_COLOR, Color.WHITE)
                .putExtra(ImagePickerActivity.EXTRA_MULTIPLE, true)
                .putExtra(ImagePickerActivity.EXTRA_MAX, Integer.MAX_VALUE)
                .putExtra(ImagePickerActivity.EXTRA_TITLE, "Images")
                .putExtra(ImagePickerActivity.EXTRA_DONE, "Done")
                .putExtra(ImagePickerActivity.EXTRA_LIMIT, "Limit reached");
    }

    public static c a(Activity activity) {
        return new c(activity);
    }

    /** Bar colour. */
    public c a(String color) {
        intent.putExtra(ImagePickerActivity.EXTRA_BAR_COLOR, Color.parseColor(color));
        return this;
    }

    public c b(String color) {
        return this;
    }

    /** Bar text colour. */
    public c c(String color) {
        intent.putExtra(ImagePickerActivity.EXTRA_BAR_TEXT_COLOR, Color.parseColor(color));
        return this;
    }

    public c d(String color) {
        return this;
    }

    public c e(String color) {
        return this;
    }

    public c f(String color) {
        return this;
    }

    public c a(boolean value) {
        return this;
    }

    /** Multiple choice; without it one image is picked. */
    public c b(boolean multiple) {
        intent.putExtra(ImagePickerActivity.EXTRA_MULTIPLE, multiple);
        return this;
    }

    public c c(boolean value) {
        return this;
    }

    public c d(boolean value) {
        return this;
    }

    public c e(boolean value) {
        return this;
    }

    /** Done button text. */
    public c g(String text) {
        intent.putExtra(ImagePickerActivity.EXTRA_DONE, text);
        return this;
    }

    public c h(String text) {
        return this;
    }

    /** Screen title. */
    public c i(String text) {
        intent.putExtra(ImagePickerActivity.EXTRA_TITLE, text);
        return this;
    }

    /** Message shown when a tick beyond the most images is refused. */
    public c j(String text) {
        intent.putExtra(ImagePickerActivity.EXTRA_LIMIT, text);
        return this;
    }

    public c k(String text) {
        return this;
    }

    /** The most images to pick. */
    public c a(int max) {
        intent.putExtra(ImagePickerActivity.EXTRA_MAX, max);
        return this;
    }

    /** Starts the picker; the result comes back for request code 100. */
    public void a() {
        activity.startActivityForResult(intent, 100);
    }
}
