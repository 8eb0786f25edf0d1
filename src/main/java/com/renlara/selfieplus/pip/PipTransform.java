/*
 * Fits a bitmap to a frame's rectangle so that it covers the whole rectangle, then lets it be
 * scaled and moved without leaving part of the rectangle bare. The constructor centers the image
 * on the frame and picks the smallest covering scale. draw scales the canvas around the current
 * center and paints the bitmap centered there. translate and setScale both change this shared
 * center and scale, and setScale re-aligns the edges through clampToBounds.
 */
package com.renlara.selfieplus.pip;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PipTransform {

    float centerX = 0, centerY = 0;
    float boundLeft = 0, boundRight = 0, boundBottom = 0, boundTop = 0;
    float minScale;
    float scale;

    Bitmap bitmap;
    Frame frame;

    public PipTransform(Frame boundRect, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.frame = boundRect;
        boundLeft = boundRect.getLeft();
        boundTop = boundRect.getTop();
        boundRight = boundRect.getRight();
        boundBottom = boundRect.getBottom();
        centerX = (boundRect.left + boundRect.right) * 0.5f;
        centerY = (boundRect.top + boundRect.bottom) * 0.5f;

        // Picks the scale at which the bitmap covers both sides. Example: a 400x200 bitmap in a
        // 100x100 frame first gets 100/400 = 0.25, but 200*0.25 = 50 falls short of 100, so the
        // scale becomes 100/200 = 0.5.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            minScale = ((1.0f * boundRect.getWidth())) / bitmap.getWidth();
            if (boundRect.getHeight() > (bitmap.getHeight() * minScale)) {
                minScale = ((1.0f * boundRect.getHeight())) / bitmap.getHeight();
            }
        } else {
            minScale = ((1.0f * boundRect.getHeight())) / bitmap.getHeight();
            if (boundRect.getWidth() > (bitmap.getWidth() * minScale)) {
                minScale = ((1.0f * boundRect.getWidth())) / bitmap.getWidth();
            }
        }
        scale = minScale;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        clampToBounds();
    }

    public float getMinScale() {
        return minScale;
    }

    public void draw(Canvas canvas) {

        canvas.save();
        // Scaling about the center keeps the bitmap centered there, so its drawn edges sit at the
        // center plus or minus half its size times scale.
        canvas.scale(scale, scale, centerX, centerY);
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() * 0.5f, centerY - bitmap.getHeight() * 0.5f, null);
        canvas.restore();


    }

    // Moves the image on an axis only while it still covers the frame on that axis.
    public void translate(float distanceX, float distanceY) {

        float newCenterX = centerX + distanceX;
        float newCenterY = centerY + distanceY;

        // A move on an axis is dropped whole, not cut short. Example: half-width 100, frame 0 to
        // 100, center 50; moving by 60 would put the left edge at 10, inside the frame, so centerX
        // stays 50.
        if (boundLeft > newCenterX - (bitmap.getWidth() * 0.5f * scale)
                && newCenterX + bitmap.getWidth() * 0.5f * scale > boundRight) {
            centerX += distanceX;
        }

        if (boundTop > newCenterY - (bitmap.getHeight() * 0.5f * scale)
                && bitmap.getHeight() * 0.5f * scale + newCenterY > boundBottom) {
            centerY += distanceY;
        }

    }

    // Shifts the image back so that no edge of the frame is left uncovered.
    public void clampToBounds() {

        // If the scaled image is narrower than the frame, both checks on that axis fire and the
        // right one runs last, so the right edges end up aligned; the same holds for the bottom
        // edges.
        if (boundLeft < centerX - (bitmap.getWidth() * 0.5f * scale)) {
            centerX -= (centerX - (bitmap.getWidth() * 0.5f * scale)) - boundLeft;
        }

        if (boundRight > centerX + (bitmap.getWidth() * 0.5f * scale)) {
            centerX += boundRight - (centerX + (bitmap.getWidth() * 0.5f * scale));
        }

        if (boundTop < centerY - (bitmap.getHeight() * 0.5f * scale)) {
            centerY -= (centerY - (bitmap.getHeight() * 0.5f * scale)) - boundTop;
        }

        if (boundBottom > centerY + (bitmap.getHeight() * 0.5f * scale)) {
            centerY += boundBottom - (centerY + (bitmap.getHeight() * 0.5f * scale));
        }

    }

}
