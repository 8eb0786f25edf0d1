/*
 * Drives EditorActivity end to end. The helpers stage a rotated two-colour JPEG behind a content
 * URI, answer the gallery pick, force a draw so EditView fills canvasBitmap, and send multi-touch
 * events. Each test then checks pixels, statics or view state. Every test depends on the @Before
 * reset, because EditorActivity keeps its bitmaps in statics that the following tests read. GPU
 * filtering goes through ShadowGPUImage, so only the chosen filter is compared, never its output.
 */
package com.renlara.selfieplus.insta;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.renlara.selfieplus.MainActivity;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.ShadowGPUImage;
import com.renlara.selfieplus.pip.FinalScreen;

import jp.co.cyberagent.android.gpuimage.PresetFilters;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The photo editor job: pick a photo, compose it, add text stickers, hand the square to FinalScreen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImage.class)
public class EditorJobTest {

    @Before
    public void noPhotoYet() {
        // Robolectric keeps statics between tests; the app starts with none.
        EditorActivity.scaledBitmap = EditorActivity.originalBitmap = null;
        // GPUImage's constructor checks the declared GLES version, so the declaration is set
        // before any editor builds one.
        ShadowGPUImage.declareGles2();
    }

    /** Gallery button; the picker returns the content URI of a 640x480 JPEG, left red, right blue, EXIF "rotate 90". */
    static EditorActivity pickPhoto(EditorActivity editor) throws Exception {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        // The clip limits the next fill to the left half, x 0..319, which turns red while the
        // right half stays blue.
        c.clipRect(0, 0, 320, 480);
        c.drawColor(Color.RED);
        File f = new File(editor.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG is lossy, which is why assertColor below allows 12 levels per channel.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        // Only the EXIF tag changes, not the pixels, so an upright result shows the editor applied
        // the tag itself.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(f.toPath());
        Uri picked = Uri.parse("content://media/external/images/media/3");
        // The supplier makes a new stream for every open, so the editor can read the URI more than
        // once, for example once for bounds and once for pixels.
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        editor.findViewById(R.id.gallery_btn).performClick();
        // The gallery button must have started a pick for a result; its intent is echoed back with
        // RESULT_OK and the picked URI.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        return editor;
    }

    static EditorActivity editorWithPhoto() throws Exception {
        // setup() runs create, start and resume before the photo is picked.
        return pickPhoto(Robolectric.buildActivity(EditorActivity.class).setup().get());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host shows no frames: draw the screen as the display would, then read EditView's square. */
    static Bitmap frame(EditorActivity editor) {
        idle();
        View root = editor.getWindow().getDecorView();
        // The drawing is thrown away; only its side effect counts, EditView filling canvasBitmap
        // during onDraw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return editor.editView.canvasBitmap;
    }

    /** Opens a strip with its button (0: already open) and taps the item at position. */
    static void tap(EditorActivity editor, int button, RecyclerView strip, int position, int view) {
        // With button 0 the strip is assumed already open. Idling lets the RecyclerView lay out so
        // the holder at that position exists.
        if (button != 0) editor.findViewById(button).performClick();
        idle();
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
    }

    static void assertColor(int expected, int pixel) {
        // Compares the blue, green and red bytes within 12 levels each and skips alpha. For
        // example, 0xFFFF0000 and 0xFFF50A08 pass because every difference is 12 or less.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(pixel), expected >> shift & 255, pixel >> shift & 255, 12);
        }
    }

    /** One touch event; xy holds each finger's x and y. */
    static void touch(View v, int action, float... xy) {
        // Four values make two pointers with ids 0 and 1; an odd last value is ignored.
        int n = xy.length / 2;
        PointerProperties[] ids = new PointerProperties[n];
        PointerCoords[] at = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (ids[i] = new PointerProperties()).id = i;
            (at[i] = new PointerCoords()).x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // The arguments after the coordinates are meta state 0, button state 0, precision 1 by 1,
        // then device, edge flags, source and flags all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void editorJobFromLauncher() throws Exception {
        Activity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.home_editor).performClick();
        // The editor is built from the intent the launcher's editor button started, not from a
        // blank one.
        EditorActivity editor = pickPhoto(Robolectric.buildActivity(EditorActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get());
        // Decoded at half the 320x470 screen (640x480 sampled by 2), then turned upright by EXIF.
        assertEquals(240, EditorActivity.scaledBitmap.getWidth());
        assertEquals(320, EditorActivity.scaledBitmap.getHeight());
        frame(editor);
        editor.findViewById(R.id.done).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), next.getComponent().getClassName());
        FinalScreen screen = Robolectric.buildActivity(FinalScreen.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.finalImage)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        // Turned 90 clockwise: the photo's red left half is on top, its blue right half below.
        assertColor(Color.RED, shown.getPixel(160, 40));
        assertColor(Color.BLUE, shown.getPixel(160, 280));
    }

    @Test
    public void withoutPhotoEveryOptionOnlyToasts() {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        touch(editor.editView, ACTION_DOWN, 100, 100);
        // With no photo, a touch on the canvas opens the gallery pick with request code 10.
        assertEquals(10, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        // Takes that same launch off the plain started-activity queue, so the assertNull below
        // covers only the taps that follow.
        shadowOf(editor).getNextStartedActivity();
        editor.findViewById(R.id.done).performClick();
        editor.findViewById(R.id.addtext).performClick();
        tap(editor, R.id.bg, editor.bgRecycler, 2, R.id.backgroundColor);
        tap(editor, R.id.layout, editor.shapeRecycler, 1, R.id.thumb);
        tap(editor, R.id.filter, editor.filterRecycler, 1, R.id.thumb);
        // Done, add-text and the three strip taps each show one toast, five in all; the canvas
        // touch showed none.
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("Pick Image From Gallery", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(View.GONE, editor.addTextLayout.getVisibility());
    }

    @Test
    public void backgroundShapeAndFilterStrips() throws Exception {
        EditorActivity editor = editorWithPhoto();
        tap(editor, R.id.bg, editor.bgRecycler, 2, R.id.backgroundColor);
        assertEquals(View.GONE, editor.blurContainer.getVisibility());
        // Pixel 10,40 lies outside the 240-wide upright photo, where the background shows, and
        // swatch 2 paints it black.
        assertColor(Color.BLACK, frame(editor).getPixel(10, 40));
        // 0 brings back the blurred copy (this host blurs nothing) and its slider.
        tap(editor, 0, editor.bgRecycler, 0, R.id.backgroundColor);
        assertEquals(View.VISIBLE, editor.blurContainer.getVisibility());
        assertColor(Color.RED, frame(editor).getPixel(10, 40));

        tap(editor, R.id.layout, editor.shapeRecycler, 1, R.id.thumb);
        // The shape mask's own top-left pixel is the colour expected in the frame's corner.
        int shapeCorner = ((BitmapDrawable) editor.getResources().getDrawable(R.drawable.shaped_06)).getBitmap().getPixel(0, 0);
        assertColor(shapeCorner, frame(editor).getPixel(2, 2));
        tap(editor, 0, editor.shapeRecycler, 0, R.id.thumb);
        assertColor(Color.RED, frame(editor).getPixel(2, 2));

        tap(editor, R.id.filter, editor.filterRecycler, 3, R.id.thumb);
        // Preset 3 of PresetFilters on the unfiltered photo; the stand-in GPU hands back what it was given.
        Field matrix = GPUImageColorMatrixFilter.class.getDeclaredField("colorMatrix");
        matrix.setAccessible(true);
        // Filters are separate instances, so their private colour matrices are compared value by
        // value.
        assertTrue(Arrays.equals((float[]) matrix.get(PresetFilters.create(editor, 3)), (float[]) matrix.get(ShadowGPUImage.lastFilter)));
        // The shadow returns the bitmap it was given, so EditView keeps the very same scaled
        // photo.
        assertSame(EditorActivity.scaledBitmap, editor.editView.image);
        assertEquals(View.GONE, editor.progressBar.getVisibility());
    }

    @Test
    public void addTextPanelMakesRoundedStickerAtCentre() throws Exception {
        EditorActivity editor = editorWithPhoto();
        editor.findViewById(R.id.addtext).performClick();
        idle();
        // One font item per entry under assets/font; this count relies on ShadowAssetFolders
        // listing folder entries as a device does.
        assertEquals(editor.getAssets().list("font").length, editor.fontRecycler.getAdapter().getItemCount());
        tap(editor, 0, editor.fontColorRecycler, 4, R.id.img_color);
        assertEquals(Color.parseColor("#EF5350"), editor.overlayText.getCurrentTextColor());
        ((SeekBar) editor.findViewById(R.id.fontSizeSeek)).setProgress(40);
        // Progress 40 becomes a text size of 40 px.
        assertEquals(40f, editor.overlayText.getTextSize(), 0.01f);
        // Position 0 opens the colour picker; its OK sets the chosen colour behind the text.
        tap(editor, 0, editor.backRecycler, 0, R.id.img_color);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = (ColorPickerView) shadowOf(picker).getView();
        ((ViewGroup) wheel.getChildAt(1)).getChildAt(4).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        int chosen = wheel.getSelectedColor();
        assertEquals(chosen, ((ColorDrawable) editor.overlayText.getBackground()).getColor());
        // A holder recycled between the picker and a swatch keeps nothing of the other.
        RecyclerView.Adapter colours = editor.backRecycler.getAdapter();
        // A holder made and bound by hand reproduces recycling without scrolling: bound to swatch
        // 3, then to the picker, then back.
        RecyclerView.ViewHolder holder = colours.createViewHolder(editor.backRecycler, 0);
        colours.bindViewHolder(holder, 3);
        colours.bindViewHolder(holder, 0);
        ImageView swatch = holder.itemView.findViewById(R.id.img_color);
        // The swatch is shown as a background, so binding the picker must clear it.
        assertNull(swatch.getBackground());
        colours.bindViewHolder(holder, 3);
        // The picker is shown as an image drawable, so rebinding a swatch must clear that in turn.
        assertNull(swatch.getDrawable());

        editor.findViewById(R.id.donetext).performClick();
        // Done with empty text adds no sticker and leaves the panel open.
        assertTrue(editor.editView.stickers.isEmpty());
        assertEquals(View.VISIBLE, editor.addTextLayout.getVisibility());
        ((EditText) editor.findViewById(R.id.edit_Text)).setText("Hi");
        editor.findViewById(R.id.donetext).performClick();
        assertEquals(View.GONE, editor.addTextLayout.getVisibility());
        Sticker sticker = editor.editView.stickers.get(0);
        // New stickers are centred on the 320 px square: 160,160.
        assertEquals(160f, sticker.getX(), 0f);
        assertEquals(160f, sticker.getY(), 0f);
        // A transparent corner pixel shows the sticker's corners are rounded.
        assertEquals(0, Color.alpha(sticker.bitmap.getPixel(0, 0)));
        // Two pixels inside the sticker's left edge, on its middle row, the chosen colour sits
        // behind the text.
        assertColor(chosen, frame(editor).getPixel(162 - sticker.getWidth() / 2, 160));
    }

    @Test
    public void touchMovesScalesRotatesAndDeletes() throws Exception {
        EditView view = editorWithPhoto().editView;
        view.addSticker(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        Sticker sticker = view.stickers.get(0);
        // A drag on the photo, off the sticker, moves the photo only.
        touch(view, ACTION_DOWN, 100, 60);
        touch(view, ACTION_MOVE, 130, 80);
        touch(view, ACTION_UP, 130, 80);
        // The drag is +30,+20, so the photo centre moves from 160,160 to 190,180; the sticker at
        // 160,160 lies outside the 100,60 start point.
        assertEquals(180f, view.centerY, 0.01f);
        // A drag on the sticker moves the sticker only.
        touch(view, ACTION_DOWN, 165, 160);
        touch(view, ACTION_MOVE, 175, 150);
        touch(view, ACTION_UP, 175, 150);
        // 165,160 falls on the 40x20 sticker, so the +10,-10 drag moves it to 170,150 while the
        // photo centre keeps x 190.
        assertEquals(170f, sticker.getX(), 0.01f);
        assertEquals(150f, sticker.getY(), 0.01f);
        assertEquals(190f, view.centerX, 0.01f);
        // Pinch out with a second finger that turns a quarter round the sticker.
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        touch(view, ACTION_DOWN, 170, 150);
        touch(view, ACTION_POINTER_DOWN | second, 170, 150, 170, 350);
        // The second finger goes from 200 px below the sticker centre to 260 px below, a 1.3 scale
        // so far.
        touch(view, ACTION_MOVE, 170, 150, 170, 410);
        // Now 300 px to the left: the span grows to 300 (1.5 against 200) and the angle turns from
        // straight below to the left, which is 90 degrees.
        touch(view, ACTION_MOVE, 170, 150, -130, 150);
        touch(view, ACTION_POINTER_UP | second, 170, 150, -130, 150);
        touch(view, ACTION_UP, 170, 150);
        assertTrue(sticker.getScale() > 1.1f);
        assertEquals(90f, sticker.getRotation(), 0.01f);
        // A long press on the sticker asks; OK deletes it.
        touch(view, ACTION_DOWN, 170, 150);
        // Holding the touch for a second passes the long-press timeout, which shows the delete
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(view.stickers.isEmpty());
    }

    @Test
    public void liftingOneOfTwoFingersDragsOnFromTheOneThatStays() throws Exception {
        EditView view = editorWithPhoto().editView;
        touch(view, ACTION_DOWN, 100, 60);
        touch(view, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 60, 200, 250);
        // POINTER_UP without index bits lifts pointer 0, the finger at 100,60.
        touch(view, ACTION_POINTER_UP, 100, 60, 200, 250);
        // The remaining finger, listed alone, moves from 200,250 to 210,250. A +10 x shift with no
        // jump takes the centre from 160,160 to 170,160.
        touch(view, ACTION_MOVE, 210, 250);
        assertEquals(170f, view.centerX, 0.01f);
        assertEquals(160f, view.centerY, 0.01f);
    }

    @Test
    public void backClosesPanelsThenLeavesAndTheEditorOpensAgain() throws Exception {
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class).setup();
        EditorActivity editor = pickPhoto(controller.get());
        editor.findViewById(R.id.filter).performClick();
        // Back first closes the open filter strip and does not leave the screen.
        editor.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, editor.filterRecycler.getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Destroying the editor is what frees its bitmaps; the new editor below must not use them.
        controller.pause().stop().destroy();
        // The next editor starts empty instead of on the recycled bitmaps.
        EditorActivity again = Robolectric.buildActivity(EditorActivity.class).setup().get();
        assertNull(again.editView.image);
        // Drawing a frame checks that the empty editor can draw.
        frame(again);
    }
}
