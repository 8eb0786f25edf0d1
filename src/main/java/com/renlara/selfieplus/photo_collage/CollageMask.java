package com.renlara.selfieplus.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.Log;

import java.util.ArrayList;

/**
 * Class responsible for creating mask based on points
 * responsible for background mask of the item
 */

public class CollageMask {
    /**
     * scaleX and scaleY turn layout.json units into pixels.
     */
    float scaleX=1,scaleY=1,pivotScale=1,extraScale=1;
    ArrayList<Point> points;

    float zoom=1;

    public float getTop() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getCenterX() {
        return  centerX;
    }
    public float getCenterY() {
        return  centerY;
    }

    public float getZoom() {
        return zoom;
    }

    float left,right,top,bottom; // left,right,top,bottom of the mask
    float centerX,centerY; // center position of the mask

    Paint paint;
    Bitmap sourceBitmap;
    Bitmap maskBitmap;
    CollageImage image;
    Context context;
    Canvas maskCanvas;
    Path clipPath;
    Path outlinePath;
    boolean dirty=false;
    float halfWidth=0,halfHeight=0;
    // Maintain masks and associated bitmaps in this class
    public CollageMask(Context context){
        this.context=context;
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

    }

    /**
     * set scale of the masks
     * scale values are created based on layout.json
     *
     * @param sx
     * @param sy
     */
    public void setScale(float sx,float sy){
        // Call before setPoints; bounds and paths use the values present at that time.
        scaleX=sx;
        scaleY=sy;
        Log.d("Tag","scaleX "+scaleX);
    }

    /**
     * Sets the source bitmap
     *
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap){
        // Requires setPoints first: the buffer size comes from the bounds, truncated to int, and
        // createBitmap rejects a zero width or height.
        sourceBitmap=bitmap;
        maskBitmap=Bitmap.createBitmap((int)(getRight()-getLeft()),(int)(getBottom()-getTop()),Bitmap.Config.ARGB_8888); // buffer bitmap
        maskCanvas=new Canvas(maskBitmap); // drawing canvas for the buffer bitmap
        image = new CollageImage(maskBitmap.getWidth() * 0.5f, maskBitmap.getHeight() * 0.5f, bitmap); // seting the bitmap to image

        halfWidth=maskBitmap.getWidth()*0.5f;
        halfHeight=maskBitmap.getHeight()*0.5f;
        float scale=0;

        // finding scale for filling bitmap in mask bounds
        if (bitmap.getWidth() > bitmap.getHeight()) {
            // Picks the smallest scale covering both mask sides, e.g. a 500x400 bitmap in a
            // 300x200 mask first gets 0.5, then 0.6 because 250 < 300, giving 300x240.
            scale=1.0f*maskBitmap.getHeight()/(bitmap.getHeight());
            if(maskBitmap.getWidth()>(bitmap.getWidth()*scale)){
                scale=1.0f*maskBitmap.getWidth()/bitmap.getWidth();
            }

        }else{
            scale=1.0f*maskBitmap.getWidth()/(bitmap.getWidth());
            if(maskBitmap.getHeight()>(bitmap.getHeight()*scale)){
                scale=1.0f*maskBitmap.getHeight()/bitmap.getHeight();
            }
        }

        // Fit scale comes first so setScale clamps against image bounds; setMask then switches the
        // bounds to the mask rectangle used for panning.
        image.setFitScale(scale);
        image.setScale(scale);
        zoom=scale;
        image.setMask(this);

    }

    /**
     * Draws the mask layer
     *
     * @param canvas
     * @param paint
     */
    public void draw(Canvas canvas,Paint paint){

        // Order matters: clear, draw the filled path, then the image, whose SRC_IN paint keeps it
        // only inside the path.
        if(maskCanvas!=null) {
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // drawing to canvas
        if(image!=null){
            maskCanvas.drawPath(clipPath, this.paint);
            image.draw(maskCanvas);
        }

        if(maskBitmap!=null){
            canvas.save();
            // Places the buffer so its centre sits on the mask centre in canvas coordinates.
            canvas.drawBitmap(maskBitmap,getCenterX()-maskBitmap.getWidth()*0.5f,getCenterY()-maskBitmap.getHeight()*0.5f,null);
            canvas.restore();
        }

    }

    /**
     * Needs setBitmap first. Values at or below the fit scale are ignored, so the image is never
     * scaled below the size that fills the mask.
     */
    public void setZoom(float zoom){
        if(zoom>image.getFitScale()) {
            this.zoom = zoom;
            image.setScale(zoom);
        }
    }

    /**
     * Creates the point list for each mask bounds
     *
     * @param points
     */
    public void setPoints(ArrayList<Point> points){
        this.points=points;
        // An empty list leaves the bounds and both paths unset.
        if(points.size()>0){
            computeBounds();
            buildClipPath();
            buildOutlinePath();
        }
    }

    /**
     * Creates mask bounds based on user points
     */

    public void computeBounds(){
        // Bounds are the scaled bounding box of the points, e.g. (0,0),(50,0),(50,100) at scale 2
        // give 0..100 by 0..200, centre (50,100).
        left=points.get(0).x;
        top=points.get(0).y;
        right=points.get(0).x;
        bottom=points.get(0).y;

        for(Point point:points){
            if(point.x<left){
                left=point.x;
            }

            if(point.y<top){
                top=point.y;
            }

            if(point.x>right){
                right=point.x;
            }

            if(point.y>bottom){
                bottom=point.y;
            }
        }

        // scaling mask bounds as per user input grid
        left*=scaleX;
        top*=scaleY;
        right*=scaleX;
        bottom*=scaleY;
        Log.d("Tag","Left "+left+"top "+top);

        // Centering masks
        centerX=(left+right)/2;
        centerY=(top+bottom)/2;
     }

    /**
     * Creates clip path from mask points
     *
     */
    public void buildClipPath(){
        this.clipPath=new Path();
        boolean firstPoint=true;
        for(Point point:points){
            if(firstPoint){
                // Offsetting by left and top puts the path in the mask buffer's own coordinates.
                this.clipPath.moveTo(point.x*scaleX-left,point.y*scaleY-top);
                firstPoint=false;
            }else{
                this.clipPath.lineTo(point.x*scaleX-left,point.y*scaleY-top);
            }

        }
        this.clipPath.close();

    }

    /**
     * Creates outline path for drawing User points as a path
     *
     */

    public void buildOutlinePath(){
        this.outlinePath=new Path();
        boolean firstPoint=true;
        for(Point point:points){
            if(firstPoint){
                // Kept in collage coordinates, unlike clipPath, so MaskColorPainter can hit-test
                // the whole collage with it.
                this.outlinePath.moveTo(point.x*scaleX,point.y*scaleY);
                firstPoint=false;
            }else{
                this.outlinePath.lineTo(point.x*scaleX,point.y*scaleY);
            }

        }
        this.outlinePath.close();
    }

    public Path getOutlinePath(){
        return  outlinePath;
    }
}
