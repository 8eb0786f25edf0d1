/*
 * Renders a photo collage and lets the user move and zoom the photo inside each mask piece.
 * setMaskItem has to size the offscreen bitmaps before any piece is drawn. setImagesArrayList has
 * to come before setMaskArrayList, which binds photos to pieces and registers each outline with
 * the MaskColorPainter that answers hit tests. Each frame draws the pieces on an overlay bitmap
 * and cuts the gaps between them by stroking the outlines with a clearing paint. The overlay is
 * then laid over the background colour in a second bitmap, which is drawn centred horizontally. A
 * touch picks a piece by hit test, a drag moves its photo and a pinch changes its zoom.
 */
package com.renlara.selfieplus.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.renlara.selfieplus.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class CollageView extends View {

    ArrayList<CollageMask> pieces;
    Context context;
    Paint strokePaint;

    ScaleGestureDetector scaleDetector;

    /**
     * Holds the background colour with the overlay on top; getFinalBitmap returns this buffer.
     */
    Bitmap finalBitmap;
    Bitmap overlayBitmap;
    Canvas finalCanvas;
    Canvas overlayCanvas;

    CollageMask selectedPiece;
    float deltaX,deltaY;
    boolean dragging = false;

    float density = 1.0f;

    /**
     * Last touch position. During a drag it is moved to each new move point, so each step applies
     * only the distance since the previous event.
     */
    float downX,downY,moveX,moveY;
    ArrayList<Image> images;
    int backgroundColor = Color.TRANSPARENT;
    /** The layout's width in layout.json units; the screen width spans it. */
    static int layoutWidth;
    int viewWidth;
    int viewHeight;

    /**
     * Index into pieces of the touched piece, or -1 when the touch missed every outline.
     */
    int selectedIndex = -1;
    MaskColorPainter pathRenderer;

    public CollageView(Context context) {
        super(context);
        init(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        this.context = context;
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;
        viewHeight = context.getResources().getDisplayMetrics().heightPixels;
        scaleDetector = new ScaleGestureDetector(context,new ScaleListener());
        pieces = new ArrayList<CollageMask>();

        pathRenderer = new MaskColorPainter(context);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(10);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // CLEAR erases whatever the stroke covers, so outlines become transparent gaps between
        // pieces rather than drawn lines.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        density = context.getResources().getDisplayMetrics().density;
    }

    public void setMaskItem(AssetItem maskItem){
        float ratio = 1.0f * maskItem.getWidth()/maskItem.getHeight();
        layoutWidth = maskItem.getWidth();

        // The buffers are as wide as the screen and keep the mask's proportions: a 600x800 mask on
        // a 1080-pixel screen gives 1080 by 1440.
        finalBitmap = Bitmap.createBitmap(viewWidth,(int)(1.0f*viewWidth/ratio), Bitmap.Config.ARGB_8888);
        finalCanvas = new Canvas(finalBitmap);

        overlayBitmap = Bitmap.createBitmap(viewWidth,(int)(1.0f*viewWidth/ratio), Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlayBitmap);

        pathRenderer.createBuffer(viewWidth,(int)(1.0f*viewWidth/ratio));

        setMeasuredDimension(viewWidth,(int)(1.0f*viewWidth/ratio));
        requestLayout();
        System.gc();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        scaleDetector.onTouchEvent(ev);
        switch(ev.getAction()){
            case MotionEvent.ACTION_MOVE:
                moveX = ev.getX();
                moveY = ev.getY();
                if(dragging) {
                    // Example: moving from x 100 to 112 moves the photo 12 pixels, and 112 then
                    // becomes the new reference.
                    deltaX = moveX - downX;
                    deltaY = moveY - downY;
                        if(selectedPiece != null) {
                            selectedPiece.image.moveBy(deltaX, deltaY);
                            downX = moveX;
                            downY = moveY;
                            invalidate();
                        }
                    }

                break;

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The returned index is used directly in pieces, which relies on setMaskArrayList
                // registering outlines in the same order as the list.
                selectedIndex = pathRenderer.paletteIndexAt(downX,downY);
                if(selectedIndex != -1){
                    dragging = true;
                    selectedPiece = pieces.get(selectedIndex);
                } else {
                    dragging = false;
                    selectedPiece = null;
                }
                break;
        }

        return true;
}

    public void setMaskArrayList(ArrayList<CollageMask> masks){
        this.pieces = masks;
        int k = 0;
        for(CollageMask p : pieces){
            // Photos are paired with pieces by position, and pieces beyond the number of photos
            // get no bitmap. Each photo is decoded for half the screen size in each dimension.
            if(k < images.size())
                p.setBitmap(BitmapUtils.decodeSampledBitmap(Uri.fromFile(new File(images.get(k).getPath())), (viewWidth/2), (viewHeight/2), context));
            k++;
        }

        for(CollageMask p : pieces){
            pathRenderer.addPath(p.getOutlinePath());
        }
    }


    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if(finalCanvas != null) {
            // Both buffers are wiped and the background colour is filled on every frame, so
            // nothing from earlier frames remains.
            finalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            finalCanvas.drawColor(backgroundColor);
        }
        for(CollageMask p : pieces) {
            p.draw(overlayCanvas,strokePaint);
            // Stroking each outline right after its piece clears that border from everything drawn
            // so far on the overlay.
            overlayCanvas.drawPath(p.getOutlinePath(),strokePaint);
        }

        if(finalCanvas != null) {
            finalCanvas.drawBitmap(overlayBitmap, 0, 0, null);
            // The left offset centres the bitmap; because the buffer is created at the screen
            // width, the offset works out to 0.
            canvas.drawBitmap(finalBitmap, viewWidth*0.5f -finalBitmap.getWidth()*0.5f, 0, null);
        }
    }

        public void setImagesArrayList(ArrayList<Image> images){
        this.images = images;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(selectedPiece != null) {
                // Zoom is multiplied by the pinch factor on each callback and capped at 2.0; no
                // lower limit is applied here.
                selectedPiece.setZoom(Math.min(selectedPiece.getZoom()*detector.getScaleFactor(), 2.0f));
            }
            return true;
        }
    }

    public void setPathMargin(int margin){
        // The margin is halved with integer division before scaling, so margin 5 at density 3.0
        // gives 2 * 3.0 = 6 pixels.
        strokePaint.setStrokeWidth((margin/2)* density);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color){
        // Overrides View's version, so the colour is painted into the composite bitmap instead of
        // the view background.
        backgroundColor = color;
        invalidate();
    }


    public Bitmap getFinalBitmap(){
        return finalBitmap;
    }

    public void recycleBitmaps(){
        if(finalBitmap != null) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
        if(overlayBitmap != null){
            overlayBitmap.recycle();
        }
        System.gc();
    }
}
