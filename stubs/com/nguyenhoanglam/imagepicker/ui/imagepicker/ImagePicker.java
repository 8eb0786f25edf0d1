// Stand-in for nguyenhoanglam's ImagePicker builder (not on Maven Central). It starts the
// stand-in ImagePickerActivity for request code 100. Of the options, the stand-in uses the
// toolbar colour and text colour, multiple mode, the most images, and the done, image and limit
// titles; the others belong to views the plain list does not have and are accepted only.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

public class ImagePicker {
    private final Activity activity;
    private final Intent intent;

    private ImagePicker(Activity activity) {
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

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    /** Bar colour. */
    public ImagePicker setToolbarColor(String color) {
        intent.putExtra(ImagePickerActivity.EXTRA_BAR_COLOR, Color.parseColor(color));
        return this;
    }

    public ImagePicker setStatusBarColor(String color) {
        return this;
    }

    /** Bar text colour. */
    public ImagePicker setToolbarTextColor(String color) {
        intent.putExtra(ImagePickerActivity.EXTRA_BAR_TEXT_COLOR, Color.parseColor(color));
        return this;
    }

    public ImagePicker setToolbarIconColor(String color) {
        return this;
    }

    public ImagePicker setProgressBarColor(String color) {
        return this;
    }

    public ImagePicker setBackgroundColor(String color) {
        return this;
    }

    public ImagePicker setCameraOnly(boolean value) {
        return this;
    }

    /** Multiple choice; without it one image is picked. */
    public ImagePicker setMultipleMode(boolean multiple) {
        intent.putExtra(ImagePickerActivity.EXTRA_MULTIPLE, multiple);
        return this;
    }

    public ImagePicker setFolderMode(boolean value) {
        return this;
    }

    public ImagePicker setShowCamera(boolean value) {
        return this;
    }

    public ImagePicker setKeepScreenOn(boolean value) {
        return this;
    }

    /** Done button text. */
    public ImagePicker setDoneTitle(String text) {
        intent.putExtra(ImagePickerActivity.EXTRA_DONE, text);
        return this;
    }

    public ImagePicker setFolderTitle(String text) {
        return this;
    }

    /** Title of the image list, the screen here. */
    public ImagePicker setImageTitle(String text) {
        intent.putExtra(ImagePickerActivity.EXTRA_TITLE, text);
        return this;
    }

    /** Message shown when a tick beyond the most images is refused. */
    public ImagePicker setLimitMessage(String text) {
        intent.putExtra(ImagePickerActivity.EXTRA_LIMIT, text);
        return this;
    }

    public ImagePicker setSavePath(String text) {
        return this;
    }

    /** The most images to pick. */
    public ImagePicker setMaxSize(int max) {
        intent.putExtra(ImagePickerActivity.EXTRA_MAX, max);
        return this;
    }

    /** Starts the picker; the result comes back for request code 100. */
    public void start() {
        activity.startActivityForResult(intent, 100);
    }
}
