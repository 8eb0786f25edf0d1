/*
 * Holds one source photo placed inside a mask's buffer, tracking its center, zoom scale and the
 * box it must keep covered. CollageMask creates it centered in the buffer and then calls
 * setFitScale, setScale and setMask in that order. As a result the first clamp runs against the
 * fit-scaled photo's own bounds, and later pans and zooms are held to the mask box, which runs
 * from 0 to the mask's width and height. draw uses SRC_IN, so the photo shows only where the
 * mask's clip path was already painted on that canvas.
 */
package com.renlara.selfieplus.photo_collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * This class is responsible for managing and drawing source image
 */
public class CollageImage {
    Bitmap bitmap; // source bitmap
    Paint paint;
    /**
     * Zoom applied around the center when drawing; it stays 0 until setScale is called.
     */
    float scale;
    float centerX=0,centerY=0,left=0,right=0,bottom=0,top=0; // helps in bounding and panning image

    float fitScale;
    CollageMask mask; // reference to mask
    public CollageImage(float centerX,float centerY,Bitmap bitmap){
        this.bitmap=bitmap;

        // setting initial boundaries
        this.left=centerX-0.5f*bitmap.getWidth();
        this.right=centerX+0.5f*bitmap.getWidth();
        this.top=centerY-0.5f*bitmap.getHeight();
        this.bottom=centerY+0.5f*bitmap.getHeight();
        this.centerX=centerX;
        this.centerY=centerY;

        paint=new Paint();
        // SRC_IN keeps source pixels only where the destination already has alpha, so the clip
        // path drawn first becomes the visible shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setMask(CollageMask mask){
        this.mask=mask;

        // Bounds switch to the mask buffer's local coordinates; for example, a mask spanning 200
        // to 500 horizontally gives left 0 and right 300.
        this.left=0;
        this.top=0;
        this.bottom=mask.getBottom()-mask.getTop();
        this.right=mask.getRight()-mask.getLeft();
    }


    public void setScale(float scale){
        this.scale=scale;
        clampToBounds();
    }

    public float getFitScale(){
        return fitScale;
    }


    public void setFitScale(float scale){
        fitScale=scale;
        this.left=centerX-0.5f*bitmap.getWidth()*scale;
        this.right=centerX+0.5f*bitmap.getWidth()*scale;
        this.top=centerY-0.5f*bitmap.getHeight()*scale;
        this.bottom=centerY+0.5f*bitmap.getHeight()*scale;
    }
    public void draw(Canvas canvas){
        if(bitmap!=null) {
            canvas.save();
            // The bitmap is drawn at its unscaled size around the center, and the canvas scale
            // enlarges it about that same point.
            canvas.scale(scale, scale, centerX, centerY);
            canvas.drawBitmap(bitmap, centerX - 0.5f * bitmap.getWidth(), centerY - 0.5f * bitmap.getHeight(),paint);
            canvas.restore();
        }
    }

    public void moveBy(float dx,float dy){
        float x=this.centerX+dx;
        float y=this.centerY+dy;
        // Each axis moves only if the scaled photo would still reach past both edges of the box
        // after the move; otherwise the move on that axis is dropped.
        if(left>x-0.5f*bitmap.getWidth()*scale && x+0.5f*bitmap.getWidth()*scale>right){
            this.centerX+=dx;
        }
        if(top>y-0.5f*bitmap.getHeight()*scale && y+0.5f*bitmap.getHeight()*scale>bottom){
            this.centerY+=dy;
        }


    }
    public void clampToBounds(){

        // Example: left 0, width 100, scale 2 and centerX 120 put the photo's edge at 20, so
        // centerX drops by 20 to 100 and the edge meets the box.
        if(left<centerX-0.5f*bitmap.getWidth()*scale){
            centerX-=(centerX-0.5f*bitmap.getWidth()*scale-left);
        }

        if(right>centerX+0.5f*bitmap.getWidth()*scale){
            centerX+=(right-(centerX+0.5f*bitmap.getWidth()*scale));
        }

        if(top<centerY-0.5f*bitmap.getHeight()*scale){
            centerY-=(centerY-0.5f*bitmap.getHeight()*scale-top);
        }

        if(bottom>centerY+0.5f*bitmap.getHeight()*scale){
            centerY+=(bottom-(centerY+0.5f*bitmap.getHeight()*scale));
        }

    }
}
