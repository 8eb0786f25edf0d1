/*
 * Fills its area with one solid colour: setColor updates the fill paint and requests a redraw, and
 * onDraw paints a single filled rectangle with that paint.
 */
package com.renlara.selfieplus.photo_collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundView extends View {
    Paint fillPaint;
    Context context;
    float opacity = 1.0f;

    public BackgroundView(Context context) {
        super(context);
        init(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public void init(Context context){
        this.context = context;
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
    }
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        canvas.save();
        // The rectangle runs from the origin to the view width and to getBottom(), the bottom
        // edge's position within the parent.
        canvas.drawRect(0,0,getWidth(),getBottom(),fillPaint);
        canvas.restore();
    }

    public void setColor(int color){
        fillPaint.setColor(color);
        invalidate();
    }
}
