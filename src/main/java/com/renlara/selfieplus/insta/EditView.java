/*
 * Composes a square image as wide as the screen into an offscreen bitmap: a background (blurred
 * copy of the original photo, bundled bitmap or plain color), the user's photo, an optional shape
 * overlay and any added stickers; onDraw rebuilds it and copies it to the view. The source bitmaps
 * are read from static fields of EditorActivity in init. Touch handling lets one finger drag the
 * touched sticker or photo, a second finger rotate it, a pinch scale it through ScaleListener, and
 * a long press on a sticker open a delete dialog. publishBitmap hands the composed bitmap to
 * FinalScreen, and recycleBitmaps frees the bitmaps.
 */
package com.renlara.selfieplus.insta;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renlara.selfieplus.R;
import com.renlara.selfieplus.pip.FinalScreen;

import java.util.ArrayList;

public class EditView extends View {


    /**
     * viewSize is the screen width in pixels; it is both sides of the square canvasBitmap and the
     * target of every fit scale in updateScales.
     */
    int viewSize, viewHeight, backgroundColor;

    Context context;

    /**
     * drawContent draws background, image and shape in that order; originalImage is the sharp
     * source that setBlurRadius blurs into background.
     */
    Bitmap background, shape, canvasBitmap, image, originalImage;

    /**
     * This canvas draws into canvasBitmap, not onto the view's own canvas.
     */
    Canvas canvas;
    BlurMaskFilter blurFilter;
    /**
     * centerX and centerY place the photo's center in canvasBitmap pixels; the three scales map
     * each bitmap onto that square.
     */
    float centerX, centerY, imageScale, backgroundScale, shapeScale;
    boolean showShape;
    boolean enabled;

    /**
     * downX and downY hold the last touch point; each move applies the difference and then
     * advances them, so drags are incremental.
     */
    float downX, downY;
    float moveX, moveY;
    private ScaleGestureDetector scaleDetector;

    /**
     * These flags decide which object gestures act on; a sticker hit at ACTION_DOWN is chosen over
     * the photo.
     */
    boolean imageSelected;
    Sticker selectedSticker;
    float deltaX, deltaY;
    float minSize;

    ArrayList<Sticker> stickers;

    boolean stickerSelected;
    /**
     * Last second-finger angle in degrees, measured from the photo or sticker center; rotation
     * applies only the change from it.
     */
    double previousImageAngle, previousStickerAngle;
    float imageRotation;

    private GestureDetectorCompat gestureDetector;

    public EditView(Context context) {
        super(context);
        init(context);
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    public void init(Context context) {

        stickers = new ArrayList<>();

        shapeScale = 1.0f;
        imageScale = 1.0f;
        backgroundScale = 1.0f;
        backgroundColor = Color.GRAY;
        showShape = false;
        enabled = true;
        imageSelected = false;
        stickerSelected = false;
        imageRotation = 0.0f;

        // The shape is loaded now but drawn only while showShape is true.
        shape = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.shape_1);
        image = EditorActivity.scaledBitmap;

        this.context = context;

        // Using the display width rather than this view's layout size makes the composed bitmap a
        // square as wide as the screen.
        viewSize = context.getResources().getDisplayMetrics().widthPixels;
        viewHeight = context.getResources().getDisplayMetrics().heightPixels;

        canvasBitmap = Bitmap.createBitmap(viewSize, viewSize,
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);

        blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);

        originalImage = EditorActivity.originalBitmap;
        // With an original photo, the background starts as its blur at radius 12.5; without one it
        // stays null here.
        if (originalImage != null) {
            background = blurBitmap(originalImage, 12.5f);
        }

        // Both coordinates use the width because the bitmap is square, which puts the photo in its
        // middle.
        centerX = canvasBitmap.getWidth() * 0.5f;
        centerY = canvasBitmap.getWidth() * 0.5f;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // The bundled backg bitmap replaces the background whenever there is no scaled photo, even
        // if a blurred one was made above.
        if (image == null) {
            background = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.backg);
        }

        float density = context.getResources().getDisplayMetrics().density;

        gestureDetector = new GestureDetectorCompat(context,new LongPressListener());
        
        minSize = 6 * density;

        // Runs last so the scales are computed from the final background, shape and image.
        updateScales();
    }

    /**
     * Re-centers the photo, recomputes the fit scales, which undoes any pinch zoom, and clears the
     * rotation; stickers keep their state.
     */
    public void reset() {
        centerX = canvasBitmap.getWidth() * 0.5f;
        centerY = canvasBitmap.getWidth() * 0.5f;
        updateScales();

        imageRotation = 0.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawContent();
        canvas.drawBitmap(canvasBitmap, 0, 0, null);
        canvas.restore();
    }

    /**
     * Returns a blurred copy, or null for null input. On SDK 16 and below, or if the script
     * throws, the copy comes back unblurred. The RenderScript context, and with it everything made
     * in it, is destroyed before returning.
     */
    public Bitmap blurBitmap(Bitmap bmp, float radius) {

        if (bmp == null) return null;

        Bitmap blurredBitmap = Bitmap.createBitmap(bmp);

        // Initialize RenderScript
        RenderScript rs = RenderScript.create(context);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(rs, bmp);
        Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);

        // Load up an instance of the specific script that we want to use.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            try {
                // U8_4 treats each pixel as four 8-bit channels, matching ARGB_8888 bitmaps.
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
                        Element.U8_4(rs));
                // ScriptIntrinsicBlur accepts radii above 0 up to 25; any other value throws, and
                // the empty catch then leaves the unblurred copy.
                script.setRadius(radius);
                script.setInput(input);
                // Run the script on the output Allocation
                script.forEach(output);

                // Copy script result into bitmap
                output.copyTo(blurredBitmap);
            } catch (Exception e) {
            }
        }
        rs.destroy();

        return blurredBitmap;
    }

    /**
     * Rebuilds the background from originalImage at the given radius. A positive value first takes
     * a fresh copy of EditorActivity.originalBitmap; zero or less reuses the current
     * originalImage, and since the blur rejects such radii the result is unblurred, so value 0
     * shows the sharp photo behind. With no photo it only redraws.
     */
    public void setBlurRadius(float value) {
        if (image != null) {
            if (value > 0) {
                originalImage = Bitmap.createBitmap(EditorActivity.originalBitmap);
            }

            background = blurBitmap(originalImage, value);
            updateScales();

        }

        invalidate();
    }

    public void publishBitmap() {
        // The field is assigned canvasBitmap itself, not a copy, holding whatever drawContent last
        // composed; recycleBitmaps frees it for FinalScreen too.
        FinalScreen.sourceBitmap = canvasBitmap;
    }

    /**
     * Each bitmap is recycled and its field nulled; the null checks make a second call do nothing.
     */
    public void recycleBitmaps() {
        if (canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }

        if (background != null) {
            background.recycle();
            background = null;
        }

        if (shape != null) {
            shape.recycle();
            shape = null;
        }
        if (image != null) {
            image.recycle();
            image = null;
        }
        if (originalImage != null) {
            originalImage.recycle();
            originalImage = null;
        }
    }

    public void setShape(int resourceid) {
        // The new overlay is refit so that its height fills viewSize.
        shape = BitmapFactory.decodeResource(getResources(),resourceid);
        updateScales();
        invalidate();
    }

    /**
     * Dropping the background bitmap makes drawContent fill with the color alone; a later
     * setBlurRadius with a photo sets a blurred background again.
     */
    public void setBackground(int color) {
        backgroundColor = color;
        background = null;
        invalidate();
    }


    public void updateScales() {
        // The width is fitted first; if the scaled height then falls short of viewSize, the height
        // is fitted instead, so the background always covers the square. E.g. viewSize 1080 and a
        // 2000x1000 bitmap: width gives 0.54, height becomes 540 < 1080, so the scale becomes 1.08
        // and the width overflows to 2160.
        if (background != null) {
            backgroundScale = viewSize * 1.0f / background.getWidth();
            if (viewSize > backgroundScale * background.getHeight()) {
                backgroundScale = viewSize * 1.0f / background.getHeight();
            }
        }

        // The shape is fitted by height only.
        if (shape != null) {
            shapeScale = viewSize * 1.0f / shape.getHeight();
        }

        // The photo is fitted by its longer side, so all of it fits inside the square before any
        // pinch zoom.
        if (image != null) {
            if (image.getHeight() > image.getWidth())
                imageScale = viewSize * 1.0f / image.getHeight();
            else
                imageScale = viewSize * 1.0f / image.getWidth();
        }
    }

    public void drawContent() {

        // The clear resets every pixel, so a translucent backgroundColor does not blend with the
        // last frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawColor(backgroundColor);

        if (background != null) {
            canvas.save();
            canvas.scale(backgroundScale, backgroundScale, 0, 0);
            canvas.drawBitmap(background, 0, 0, null);
            canvas.restore();
        }

        if (image != null) {
            canvas.save();
            // Canvas transforms apply to the drawing in reverse order: the bitmap is placed
            // centered on (centerX, centerY), scaled about that point, then rotated about it.
            canvas.rotate(imageRotation,centerX,centerY);
            canvas.scale(imageScale, imageScale, centerX, centerY);
            canvas.drawBitmap(image, centerX - image.getWidth()
                    * 0.5f, centerY - image.getHeight() * 0.5f, null);
            canvas.restore();
        }

        if (showShape) {
            canvas.save();
            canvas.scale(shapeScale, shapeScale, 0, 0);
            canvas.drawBitmap(shape, 0, 0, null);
            canvas.restore();
        }

        if (image != null) {
            canvas.save();
            canvas.restore();
        }

        // Stickers get the same centered scale-then-rotate transform and are drawn in list order,
        // so the last one ends up on top.
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.rotate(sticker.getRotation(), sticker.getX(), sticker.getY());
            canvas.scale(sticker.getScale(), sticker.getScale(), sticker.getX(),
                    sticker.getY());
            canvas.drawBitmap(sticker.bitmap, sticker.getX() - sticker.getWidth()
                    * 0.5f, sticker.getY() - sticker.getHeight() * 0.5f, null);
            canvas.restore();
        }

    }

    /**
     * Hit test against the rotated photo: the touch point is rotated by -imageRotation about the
     * center, undoing the draw rotation, and then checked against the unrotated scaled box. Points
     * on the edge count as outside, and image must be non-null.
     */
    public boolean isPointInImage(float px, float py) {

        double rotatedX, rotatedY;
        double angle = -imageRotation * (Math.PI / 180);
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);

        float xMin = centerX - image.getWidth() * 0.5f * imageScale;
        float yMin = centerY - image.getHeight() * 0.5f * imageScale;
        float xMax = centerX + image.getWidth() * 0.5f * imageScale;
        float yMax = centerY + image.getHeight() * 0.5f * imageScale;

        // E.g. imageRotation 90, center (500,500), touch (500,700): cos 0 and sin -1 give rotatedX
        // = 500 + 200 = 700 and rotatedY = 500, so the touch is tested as if at (700,500).
        rotatedX = centerX + (px - centerX) * cosAngle - (py - centerY) * sinAngle;
        rotatedY = centerY + (px - centerX) * sinAngle + (py - centerY) * cosAngle;

        if (xMin < rotatedX && rotatedX < xMax) {
            if (yMin < rotatedY && rotatedY < yMax) {
                return true;
            }
        }

        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event goes to the long-press and scale detectors before the handling below, so a
        // pinch both scales and passes through the pointer-count branches.
        super.onTouchEvent(event);

        gestureDetector.onTouchEvent(event);

        scaleDetector.onTouchEvent(event);

        // getAction is compared unmasked here, which for a single pointer equals the action
        // itself.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    stickerSelected = false;

                    // Touching with no photo asks the activity to open the gallery, so context
                    // must be an EditorActivity.
                    if (image == null) {
                        ((EditorActivity) context)
                                .openGallery();
                    }

                    downX = event.getX();
                    downY = event.getY();

                    // The scan runs from the end, so the topmost sticker is tested first.
                    // isPointInSticker moves a hit sticker to the end of the list, and the loop
                    // breaks right after, so the reordering does not disturb the scan. When
                    // nothing is hit, selectedSticker is left at the first sticker but
                    // stickerSelected stays false.
                    for (int i = stickers.size() - 1; i >= 0; i--) {
                        selectedSticker = stickers.get(i);
                        if (isPointInSticker(downX, downY,
                                selectedSticker)) {
                            stickerSelected = true;
                            break;
                        }
                    }

                    // The photo is tested only when no sticker was hit; with no photo,
                    // imageSelected keeps its value.
                    if (!stickerSelected && image != null)
                        imageSelected = isPointInImage(downX,
                                downY);

                    break;

                case MotionEvent.ACTION_UP:
                    // Only the photo selection ends on lift; stickerSelected stays set until the
                    // next ACTION_DOWN.
                    imageSelected = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() < 2) {
                        moveX = event.getX();
                        moveY = event.getY();


                        // Incremental drag: down at (100,100), then a move to (130,90), shifts the
                        // center by (30,-10), and the next move is measured from (130,90).
                        if (imageSelected) {
                            deltaX = moveX - downX;
                            deltaY = moveY - downY;

                            centerX += deltaX;
                            centerY += deltaY;

                            downX = moveX;
                            downY = moveY;
                            invalidate();
                        }

                        if (stickerSelected) {
                            deltaX = moveX - downX;
                            deltaY = moveY - downY;
                            selectedSticker.setX(selectedSticker.getX()
                                    + deltaX);
                            selectedSticker.setY(selectedSticker.getY()
                                    + deltaY);
                            downX = moveX;
                            downY = moveY;
                            invalidate();
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        // The action is masked here because POINTER_DOWN and POINTER_UP carry the pointer index in
        // their upper bits. Rotation follows the second finger (index 1) around the object's
        // center.
        if (event.getPointerCount() == 2) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX(1);
                    moveY = event.getY(1);

                    if (imageSelected) {
                        rotateImage(moveX, moveY);
                    }
                    if (stickerSelected) {
                        rotateSticker(moveX, moveY);
                    }
                    break;
                // The starting angle is recorded so that the first move rotates by the change in
                // angle, not by the absolute angle.
                case MotionEvent.ACTION_POINTER_DOWN:

                    if (imageSelected)
                        previousImageAngle = angleBetween(centerX, centerY,
                                event.getX(1), event.getY(1));
                    if (stickerSelected && selectedSticker != null)
                        previousStickerAngle = angleBetween(
                                selectedSticker.getX(),
                                selectedSticker.getY(),
                                event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger that stays down anchors the next one-finger move.
                    downX = event.getX(1 - event.getActionIndex());
                    downY = event.getY(1 - event.getActionIndex());
                    break;

                default:
                    break;

            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void addSticker(Bitmap bitmap) {
        // A new sticker starts at the canvas center and on top, and becomes selectedSticker, but
        // stickerSelected is not set, so gestures wait for a touch on it.
        selectedSticker = new Sticker(bitmap,
                canvasBitmap.getWidth() * 0.5f,
                canvasBitmap.getHeight() * 0.5f);

        stickers.add(selectedSticker);
        invalidate();
    }

    /**
     * Same inverse-rotation test as isPointInImage, using the sticker's own center, scale and
     * rotation. A hit also makes the sticker selectedSticker and moves it to the end of stickers,
     * so it is drawn on top.
     */
    public boolean isPointInSticker(float px, float py, Sticker sticker) {

        double rotatedX, rotatedY;
        double angle = -sticker.rotation * (Math.PI / 180);
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);

        float xMin = sticker.getX() - sticker.getWidth() * 0.5f
                * sticker.getScale();
        float yMin = sticker.getY() - sticker.getHeight() * 0.5f
                * sticker.getScale();
        float xMax = sticker.getX() + sticker.getWidth() * 0.5f
                * sticker.getScale();
        float yMax = sticker.getY() + sticker.getHeight() * 0.5f
                * sticker.getScale();

        rotatedX = sticker.getX() + (px - sticker.getX())
                * cosAngle - (py - sticker.getY()) * sinAngle;
        rotatedY = sticker.getY() + (px - sticker.getX())
                * sinAngle + (py - sticker.getY()) * cosAngle;

        if (xMin < rotatedX && rotatedX < xMax) {
            if (yMin < rotatedY && rotatedY < yMax) {
                // bring the touched sticker to the front
                selectedSticker = sticker;
                stickers.remove(sticker);
                stickers.add(sticker);
                return true;
            }
        }

        return false;
    }

    /**
     * Angle in degrees, from -180 to 180, of the vector from the second point to the first; e.g.
     * center (0,0) and finger (10,0) give atan2(0, -10) = 180.
     */
    public double angleBetween(float x1, float y1, float x2, float y2) {

        double delta_x = x1 - x2;
        double delta_y = y1 - y2;

        double radian = Math.atan2(delta_y, delta_x);

        return Math.toDegrees(radian);
    }

    /**
     * Adds the change in finger angle since the last call. Crossing the -180/180 seam gives a
     * delta near 360, e.g. 179 to -179 adds -358, which draws the same as +2 degrees.
     */
    public void rotateImage(float px, float py) {
        double rotateAngle = angleBetween(centerX, centerY, px, py);

        double deltaAngle = rotateAngle - previousImageAngle;

        imageRotation += deltaAngle;

        previousImageAngle = (float) rotateAngle;

        invalidate();
    }

    public void rotateSticker(float px, float py) {
        // Same as rotateImage, but around the selected sticker's center and using its own previous
        // angle.
        double rotateAngle = angleBetween(selectedSticker.getX(),
                selectedSticker.getY(), px, py);

        double deltaAngle = rotateAngle - previousStickerAngle;

        selectedSticker.setRotation((float) deltaAngle + selectedSticker.rotation);

        previousStickerAngle = (float) rotateAngle;

        invalidate();
    }

    public void confirmDeleteSticker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyDialogTheme);
        builder.setTitle("Alert");
        builder.setMessage("Do you delete text sticker");
        builder.setNegativeButton("cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                // stickerSelected is read when Ok is pressed, not when the dialog opened, so the
                // sticker is removed only if it is still selected then.
                if(stickerSelected) {
                    stickers.remove(selectedSticker);
                    invalidate();
                }
            }
        }).show();
    }

    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each step multiplies the current scale, so the steps compound; e.g. factors 1.1 then
            // 1.1 give 1.21 times the starting size.
            if (imageSelected)
                imageScale = imageScale * detector.getScaleFactor();

            if (stickerSelected)
                selectedSticker.setScale(selectedSticker.getScale()
                        * detector.getScaleFactor());

            invalidate();
            return true;
        }
    }

    class LongPressListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public void onLongPress(MotionEvent e) {
            // A long press on a sticker opens the delete dialog; long presses elsewhere only reach
            // the default handler.
            if(stickerSelected){
                confirmDeleteSticker();
            }
            super.onLongPress(e);
        }
    }
}
