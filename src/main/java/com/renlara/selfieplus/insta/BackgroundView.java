/*
 * Draws the bundled blur bitmap scaled to the view's width, then covers it with a rectangle in the
 * color given to setColor. Every constructor calls init, which decodes the bitmap once, and each
 * onDraw reuses it.
 */
package com.renlara.selfieplus.insta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renlara.selfieplus.R;

public class BackgroundView extends View {

    Bitmap background;
    Paint paint;
    float scale =1.0f;
    Context context;

    public BackgroundView(Context context) {
        super(context);
        init(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        background = BitmapFactory.decodeResource(context.getResources(),R.drawable.blur);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The factor fits the bitmap's width to the view's width, and the height follows it; e.g.
        // a 540-pixel-wide bitmap in a 1080-pixel view is drawn at 2x.
        scale = getWidth()* 1.0f/ background.getWidth();
        canvas.save();
        canvas.scale(scale,scale,0,0);
        canvas.drawBitmap(background,0,0,null);
        canvas.restore();

        canvas.save();
        // The rectangle is drawn over the bitmap, so a translucent color lets the bitmap show
        // through and an opaque one hides it.
        canvas.drawRect(0,0,getWidth(),getBottom(),paint);
        canvas.restore();
    }

    public void setColor(int  color){
        // invalidate makes onDraw run again with the new fill color.
        paint.setColor(color);
        invalidate();
    }
}
