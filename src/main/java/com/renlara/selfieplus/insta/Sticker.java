/*
 * Mutable holder for one sticker's bitmap and transform. Width and height come from the bitmap
 * unscaled, so a caller multiplies them by scale to get the drawn size.
 */
package com.renlara.selfieplus.insta;

import android.graphics.Bitmap;

/**
 * One sticker on EditView: its bitmap, centre (x, y), scale (starts at 1) and rotation in degrees.
 */
public class Sticker {
    Bitmap bitmap;
    float x, y;
    /**
     * A new sticker starts at its bitmap's own size and unturned until these are set.
     */
    float scale = 1f;
    float rotation = 0f;

    public Sticker(Bitmap bitmap, float x, float y) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
