/*
 * Composes a picture-in-picture image on the CPU from a gallery photo. A blurred copy of the photo
 * is scaled to cover a screen-width square, and over it PipTransform draws the sharp photo, which
 * is cut by the item's mask with DST_IN and topped by the item's source image. loadBackground and
 * setEffectItem can run in either order, because loadBackground re-applies a stored item once the
 * photo exists. Drags and pinches move and scale the photo through the transform and redraw.
 * onDraw renders into an offscreen bitmap that getFinalBitmap returns, and recycleBitmaps frees
 * every buffer.
 */
package com.renlara.selfieplus.pip;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renlara.selfieplus.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class CustomView extends View {

    /**
     * Screen size in pixels, read once in init. The square buffers and the draw offsets use only
     * the width.
     */
    int viewWidth;
    int viewHeight;
    PipTransform effectHelper;
    Context context;
    /**
     * Scale that makes the blurred background cover the square; computed in setEffectItem.
     */
    float baseScale = 1f;
    /**
     * Scale that maps the mask's width to the view width. It is applied to the whole mask canvas,
     * so the photo, mask and source share mask coordinates.
     */
    float overlayScale = 1f;
    ScaleGestureDetector scaleDetector;
    /**
     * Position of the previous touch event, used to turn moves into deltas.
     */
    float lastX;
    float lastY;
    float currentX;
    float currentY;
    /**
     * Sharp decode of the photo that PipTransform draws. backgroundBitmap comes from a separate
     * decode that is then blurred.
     */
    Bitmap rawBitmap;
    Bitmap backgroundBitmap;
    Bitmap underlayBitmap;
    Bitmap overlayBitmap;
    Canvas outputCanvas;
    Canvas maskCanvas;
    Bitmap maskBitmap;
    Bitmap outputBitmap;
    Paint maskPaint;
    Frame effectItem;

    public CustomView(Context context) {
        super(context);
        init(context);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;
        viewHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Both buffers are screen-width squares, each drawn through the canvas of its name.
        maskBitmap = Bitmap.createBitmap(viewWidth, viewWidth, Bitmap.Config.ARGB_8888);
        outputBitmap = Bitmap.createBitmap(viewWidth, viewWidth, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        outputCanvas = new Canvas(outputBitmap);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // DST_IN keeps what is already on the mask canvas only where the drawn bitmap is opaque,
        // weighted by its alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void loadBackground() {
        // The photo is decoded twice, each time sampled toward screen size: the first copy gets
        // blurred and the second stays sharp.
        backgroundBitmap = BitmapUtils.decodeSampledBitmap(GalleryActivity.selectedImageUri, viewWidth, viewHeight, context);
        backgroundBitmap = blurBitmap(backgroundBitmap, 20f);
        rawBitmap = BitmapUtils.decodeSampledBitmap(GalleryActivity.selectedImageUri, viewWidth, viewHeight, context);
        measure(viewWidth, viewWidth);
        if (effectItem != null)
            setEffectItem(effectItem);
    }

    public void setEffectItem(Frame item) {
        effectItem = item;
        if (rawBitmap != null) {
            effectHelper = new PipTransform(item, rawBitmap);
            if (item.isExternal()) {
                underlayBitmap = BitmapFactory.decodeFile(item.getMaskPath());
                overlayBitmap = BitmapFactory.decodeFile(item.getSourcePath());
            } else {
                underlayBitmap = loadAssetBitmap(context, item.getMaskPath());
                overlayBitmap = loadAssetBitmap(context, item.getSourcePath());
            }
            // For example, a 1080px screen and a 540px-wide mask give an overlayScale of 2.
            overlayScale = viewWidth * 1f / underlayBitmap.getWidth();
            // Needs backgroundBitmap, which loadBackground sets before rawBitmap. To cover the
            // square, the shorter side is scaled to the width, and if the longer side then falls
            // short it is used instead. A 2000x1000 photo on a 1080 screen gives 1080/1000 = 1.08,
            // and 2000×1.08 = 2160 is at least 1080, so 1.08 stays.
            if (backgroundBitmap.getWidth() > backgroundBitmap.getHeight()) {
                baseScale = viewWidth * 1f / backgroundBitmap.getHeight();
                if (backgroundBitmap.getWidth() * baseScale < viewWidth)
                    baseScale = viewWidth * 1f / backgroundBitmap.getWidth();
            } else {
                baseScale = viewWidth * 1f / backgroundBitmap.getWidth();
                if (backgroundBitmap.getHeight() * baseScale < viewWidth)
                    baseScale = viewWidth * 1f / backgroundBitmap.getHeight();
            }
        }
    }

    /**
     * Returns a copy, or null for null input. The blur runs only above API 16. On older APIs or on
     * failure, the copy comes back unblurred. Blur radii above 25 are rejected. The RenderScript
     * context, and with it everything made in it, is destroyed before returning.
     */
    public Bitmap blurBitmap(Bitmap bmp, float radius) {
        if (bmp == null) return null;
        Bitmap blurredBitmap = Bitmap.createBitmap(bmp);
        RenderScript rsRenderScript = RenderScript.create(context);
        ScriptIntrinsicBlur blurFilter;
        Allocation inAlloc = Allocation.createFromBitmap(rsRenderScript, bmp);
        Allocation outAlloc = Allocation.createFromBitmap(rsRenderScript, blurredBitmap);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                blurFilter = ScriptIntrinsicBlur.create(rsRenderScript, Element.U8_4(rsRenderScript));
                blurFilter.setRadius(radius);
                blurFilter.setInput(inAlloc);
                blurFilter.forEach(outAlloc);
                outAlloc.copyTo(blurredBitmap);
            } catch (Exception e) {
                // Catching it prevents crashes and returns the unblurred bitmap.
            }
        }
        rsRenderScript.destroy();
        return blurredBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the mask buffer is cleared each frame. The output buffer keeps earlier pixels
        // wherever the background does not draw over them.
        maskCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

        if (backgroundBitmap != null) {
            outputCanvas.save();
            outputCanvas.scale(baseScale, baseScale);
            outputCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
            outputCanvas.restore();
        }

        if (overlayBitmap != null) {
            maskCanvas.save();
            maskCanvas.scale(overlayScale, overlayScale);
            // PipTransform draws the photo first. The mask then cuts it to the mask's alpha
            // through DST_IN, and the source image goes on top unmasked.
            effectHelper.draw(maskCanvas);
            // draw mask
            maskCanvas.drawBitmap(underlayBitmap, 0, 0, maskPaint);
            maskCanvas.drawBitmap(overlayBitmap, 0, 0, null);
            maskCanvas.restore();
        }

        // Both buffers are viewWidth squares, so these offsets come to 0.
        outputCanvas.drawBitmap(maskBitmap, viewWidth * 0.5f - maskBitmap.getWidth() * 0.5f, viewWidth * 0.5f - maskBitmap.getHeight() * 0.5f, null);

        canvas.drawBitmap(outputBitmap, viewWidth * 0.5f - maskBitmap.getWidth() * 0.5f, viewWidth * 0.5f - maskBitmap.getHeight() * 0.5f, null);
    }

    /**
     * Returns the live output buffer, not a copy. It changes on the next draw and is null after
     * recycleBitmaps.
     */
    public Bitmap getFinalBitmap() {
        if (outputBitmap != null) {
            return outputBitmap;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The scale detector sees every event first. Moves with one pointer pan the photo, and
        // moves with more pointers are left to the detector.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    currentX = event.getX();
                    currentY = event.getY();
                    if (effectHelper != null) {
                        // Passes the delta since the previous event, in view pixels.
                        effectHelper.translate(currentX - lastX, currentY - lastY);
                    }
                    lastX = currentX;
                    lastY = currentY;
                    invalidate();
                }
                break;
        }
        // The event is always consumed, because a view that does not consume ACTION_DOWN receives
        // no later events of that gesture.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Like a drag, a pinch does nothing until an item and photo are set.
            if (effectHelper == null) return true;
            float scale = effectHelper.getScale() * detector.getScaleFactor();
            // A pinch that would go at or below the transform's minimum scale leaves the scale
            // unchanged rather than clamping it.
            if (effectHelper.getMinScale() < scale)
                effectHelper.setScale(scale);
            invalidate();
            return true;
        }
    }

    /**
     * Returns null when the asset is missing or cannot be decoded.
     */
    public Bitmap loadAssetBitmap(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmapItem = null;
        try {
            InputStream istr = assetManager.open(filename);
            bitmapItem = BitmapFactory.decodeStream(istr);
            istr.close();

        } catch (IOException e) {
            Log.d("TAG", "Exception ThumbAdapter" + e.getMessage());
        }
        return bitmapItem;
    }

    /**
     * Call this only once the view will not draw again, because onDraw needs maskBitmap and
     * outputBitmap and this method nulls both.
     */
    public void recycleBitmaps() {
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (rawBitmap != null) {
            rawBitmap.recycle();
            rawBitmap = null;
        }
        if (outputBitmap != null) {
            outputBitmap.recycle();
            outputBitmap = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (underlayBitmap != null) {
            underlayBitmap.recycle();
            underlayBitmap = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }
}
