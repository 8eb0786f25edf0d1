/*
 * Covers the collage flow from the launcher. Test photos are written into shared storage, where
 * the third-party image picker lists them. The collage helper ticks the first n, returns the
 * picker's result to GridActivity, and forces AsyncTask layout loaders to run inline, so one
 * main-looper idle brings in their results. The tests then draw CollageView to a bitmap and check
 * pixels after layout choices, backgrounds, margins and touches. The @After step destroys the
 * static controller, because GridActivity's onDestroy resets statics the next test would read.
 */
package com.renlara.selfieplus.photo_collage;

import static android.os.Environment.DIRECTORY_PICTURES;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.renlara.selfieplus.MainActivity;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.TextActivity;
import com.renlara.selfieplus.pip.FinalScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The photo collage: launcher, image picker, GridActivity, TextActivity, FinalScreen. */
@RunWith(RobolectricTestRunner.class)
public class CollageJobTest {
    /**
     * Fully opaque ARGB values, so drawn pixels can be compared with assertEquals directly.
     */
    static final int BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, RED = 0xFFFF0000;
    static final String FEW = "Please select more than one Image";
    static ActivityController<GridActivity> screen;

    /** A w x h photo of one colour with a 100x100 square of another in its middle. */
    static File photo(String dir, String name, int w, int h, int color, int middle) throws Exception {
        // Files go into public shared directories, where the picker finds them.
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        folder.mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        Canvas c = new Canvas(b);
        // A 200x300 photo clips to x 50..150 and y 100..200 for the middle square.
        c.clipRect(w / 2 - 50, h / 2 - 50, w / 2 + 50, h / 2 + 50);
        c.drawColor(middle);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void photo(String dir, String name, int color, int middle) throws Exception {
        photo(dir, name, 200, 300, color, middle);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // A depth-first search that returns the first match. The view itself is returned if it is
        // already of that type, and null if nothing matches.
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap drawn(View v) {
        // The bitmap is the view's laid-out size, so a view not yet laid out cannot be drawn here.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static int px(View v, int x, int y) {
        return drawn(v).getPixel(x, y);
    }

    static void tap(Activity a, int strip, int position, int id) {
        ((RecyclerView) a.findViewById(strip)).getChildAt(position).findViewById(id).performClick();
        idle();
    }

    static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Closes the screen as the app does: onDestroy resets GridActivity's static layout folders. */
    @After
    public void closeCollage() {
        // Destroying runs onDestroy, which resets GridActivity's static layout folders for the
        // next test.
        if (screen != null) screen.pause().stop().destroy();
        screen = null;
    }

    /** Starts the collage from the launcher's button and ticks the first n images the picker lists. */
    static GridActivity collage(int button, int n) {
        Activity home = Robolectric.setupActivity(MainActivity.class);
        // The layout loaders run at once, so their results are in when the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home.findViewById(button).performClick();
        screen = Robolectric.buildActivity(GridActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        GridActivity grid = screen.get();
        // GridActivity opens the picker for a result as soon as it starts.
        ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        View root = picker.findViewById(android.R.id.content);
        // Each click ticks row i, using i as both position and id.
        for (int i = 0; i < n; i++) find(root, ListView.class).performItemClick(null, i, i);
        // The first Button found in the picker confirms the selection.
        find(root, Button.class).performClick();
        // The picker's own result code and intent go back to the grid, as the system would pass
        // them.
        shadowOf(grid).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return grid;
    }

    @Test
    public void classicCollageFromLauncherToFinalScreen() throws Exception {
        photo(DIRECTORY_PICTURES, "red.png", RED, RED);
        photo(DIRECTORY_PICTURES, "green.png", GREEN, GREEN);
        photo(Environment.DIRECTORY_DCIM + "/Camera", "blue.png", BLUE, BLUE);
        GridActivity grid = collage(R.id.home_collage, 3);
        // Three photos offer two classic layouts.
        assertEquals(2, ((RecyclerView) grid.findViewById(R.id.collage_thumb_recycler_view)).getAdapter().getItemCount());
        // classic_3's first layout: three columns, one photo each in the picker's order, gaps between.
        View view = grid.findViewById(R.id.collage_view);
        // Columns about 107 px wide centre near x 55, 160 and 265; x 107 falls in the transparent
        // gap between them.
        assertEquals(BLUE, px(view, 55, 160));
        assertEquals(GREEN, px(view, 160, 160));
        assertEquals(RED, px(view, 265, 160));
        assertEquals(0, px(view, 107, 160));

        grid.findViewById(R.id.done).performClick();
        // The done button stores the collage; its centre is the green middle photo.
        assertEquals(GREEN, MainActivity.collageBitmap.getPixel(160, 160));
        Activity text = Robolectric.buildActivity(TextActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        // The original copy is kept because the text screen replaces its bitmap when text is
        // added.
        Bitmap before = shown(text, R.id.text_image).copy(Bitmap.Config.ARGB_8888, false);
        text.findViewById(R.id.text_add).performClick();
        // An empty input adds nothing.
        assertTrue(before.sameAs(shown(text, R.id.text_image)));
        ((EditText) text.findViewById(R.id.text_input)).setText("Hello");
        text.findViewById(R.id.text_add).performClick();
        Bitmap withText = shown(text, R.id.text_image);
        assertFalse(before.sameAs(withText));
        text.findViewById(R.id.text_done).performClick();
        Intent last = shadowOf(text).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), last.getComponent().getClassName());
        Activity fin = Robolectric.buildActivity(FinalScreen.class, last).setup().get();
        // FinalScreen shows the bitmap with the text.
        assertTrue(withText.sameAs(shown(fin, R.id.finalImage)));
    }

    @Test
    public void tooFewOrCancelledPicksCloseTheScreen() throws Exception {
        photo(DIRECTORY_PICTURES, "one.png", RED, RED);
        // A single tick is too few: the grid finishes with a toast.
        assertTrue(collage(R.id.home_collage, 1).isFinishing());
        assertEquals(FEW, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        GridActivity grid = Robolectric.setupActivity(GridActivity.class);
        // A cancelled pick with no data also finishes with the same toast.
        shadowOf(grid).receiveResult(shadowOf(grid).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(grid.isFinishing());
        assertEquals(FEW, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stylishTakesAtMostFourAndShowsTheTappedLayout() throws Exception {
        int[] colors = {RED, GREEN, BLUE, 0xFFFFFF00, 0xFF00FFFF};
        for (int i = 0; i < 5; i++) photo(DIRECTORY_PICTURES, i + ".png", colors[i], colors[i]);
        GridActivity grid = collage(R.id.home_stylish_collage, 5);
        // A fifth tick is refused with the limit toast, so only four photos are used.
        assertEquals("You have reached selection limit", ShadowToast.getTextOfLatestToast());
        // Four photos offer one stylish layout.
        assertEquals(1, ((RecyclerView) grid.findViewById(R.id.stylish_thumb_recycler_view)).getAdapter().getItemCount());
        tap(grid, R.id.stylish_thumb_recycler_view, 0, R.id.thumbview);
        // stylish_4: four slanted bands, 400x600 units on the 320 px wide screen.
        View view = grid.findViewById(R.id.collage_view);
        // Rows at y 50, 170, 290 and 410 each fall inside band i, which shows colours[i].
        for (int i = 0; i < 4; i++) assertEquals(colors[i], px(view, 160, 50 + 120 * i));
    }

    @Test
    public void layoutsBackgroundsAndMarginChangeTheCollage() throws Exception {
        photo(DIRECTORY_PICTURES, "a.png", RED, RED);
        photo(DIRECTORY_PICTURES, "b.png", GREEN, GREEN);
        GridActivity grid = collage(R.id.home_collage, 2);
        View view = grid.findViewById(R.id.collage_view);
        tap(grid, R.id.collage_thumb_recycler_view, 1, R.id.thumbview);
        // classic_2's second layout: two rows.
        assertEquals(GREEN, px(view, 80, 240));
        // Red on top and green below: two rows.
        assertEquals(RED, px(view, 240, 80));

        grid.findViewById(R.id.background).performClick();
        idle();
        // Opening the background panel hides the layout strip.
        assertEquals(View.GONE, grid.findViewById(R.id.collage_thumb_recycler_view).getVisibility());
        tap(grid, R.id.background_color_recycler, 3, R.id.backgroundColor);
        assertEquals(0xFFEF9A9A, px(view, 160, 160));
        tap(grid, R.id.background_color_recycler, 0, R.id.backgroundColor);
        // Swatch 0 leaves the collage's background transparent.
        assertEquals(0, px(view, 160, 160));
        tap(grid, R.id.background_recycler, 1, R.id.thumb);
        // The centre is compared with bg_2's first pixel.
        int tile = BitmapFactory.decodeResource(grid.getResources(), R.drawable.bg_2).getPixel(0, 0);
        assertEquals(tile, px(view, 160, 160));

        grid.findViewById(R.id.effects).performClick();
        assertEquals(RED, px(view, 80, 150));
        ((SeekBar) grid.findViewById(R.id.margin_seek)).setProgress(40);
        // A margin of 40 pulls the photo back from x 80, so the background tile shows there.
        assertEquals(tile, px(view, 80, 150));
    }

    static void touch(View v, int action, float... xy) {
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < c.length; i++) {
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // The id array always holds two ids, but only as many pointers as the coordinates give are
        // used.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, c.length, new int[]{0, 1}, c, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void dragAndPinchMoveAndZoomThePhotoInsideItsPiece() throws Exception {
        photo(DIRECTORY_PICTURES, "a.png", BLUE, BLUE);
        photo(DIRECTORY_PICTURES, "b.png", RED, GREEN);
        GridActivity grid = collage(R.id.home_collage, 2);
        View view = grid.findViewById(R.id.collage_view);
        // The right piece is 152x309 px; the photo fills it at 1.03x, its green square spans x 187..290.
        assertEquals(GREEN, px(view, 197, 160));
        touch(view, ACTION_DOWN, 240, 160);
        touch(view, ACTION_MOVE, 260, 160);
        // The +20 drag moves the square to x 207..310, so x 197 turns red and x 217 is green.
        assertEquals(RED, px(view, 197, 160));
        assertEquals(GREEN, px(view, 217, 160));
        // A move that would bare the piece's edge is refused.
        touch(view, ACTION_MOVE, 280, 160);
        assertEquals(GREEN, px(view, 217, 160));

        touch(view, ACTION_UP, 280, 160);
        touch(view, ACTION_DOWN, 240, 20);
        touch(view, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 240, 20, 240, 200);
        // The span grows from 180 to 200, 280, 580 and 880, but the zoom stops at 2x.
        for (int y : new int[]{220, 300, 600, 900}) touch(view, ACTION_MOVE, 240, 20, 240, y);
        // Zoomed to 2x, no further: the square now spans y 60..260.
        assertEquals(GREEN, px(view, 240, 250));
        assertEquals(RED, px(view, 240, 280));
        // Pinching in stops at the fit: the photo still fills the piece's corners.
        for (int y : new int[]{700, 300}) touch(view, ACTION_MOVE, 240, 20, 240, y);
        assertEquals(RED, px(view, 172, 15));
        // Opposite corners of the right piece still show the photo's red.
        assertEquals(RED, px(view, 305, 305));
    }

    @Test
    public void sidewaysCameraPhotoIsTurnedUprightInItsPiece() throws Exception {
        photo(DIRECTORY_PICTURES, "a.png", BLUE, BLUE);
        // A 300x200 file marked as rotated 90, so only an EXIF-aware decoder shows it upright.
        ExifInterface exif = new ExifInterface(photo(DIRECTORY_PICTURES, "b.png", 300, 200, RED, GREEN).getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        View view = collage(R.id.home_collage, 2).findViewById(R.id.collage_view);
        // Upright (200x300) it fills the right piece at 1.03x and its square spans x 187..290, y 103..206;
        // left sideways it would fill it at 1.55x, the square spanning x 161..316, y 77..232.
        assertEquals(RED, px(view, 175, 90));
        // Both pixels match the upright placement only: sideways, 175,90 would be green.
        assertEquals(GREEN, px(view, 200, 110));
    }

    @Test
    public void pinchZoomStartsFromTheFittedSize() throws Exception {
        photo(DIRECTORY_PICTURES, "a.png", BLUE, BLUE);
        photo(DIRECTORY_PICTURES, "b.png", 230, 460, RED, GREEN);
        View view = collage(R.id.home_collage, 2).findViewById(R.id.collage_view);
        // The right piece fits the photo at 0.67x: its square spans x 205..272.
        assertEquals(GREEN, px(view, 270, 155));
        assertEquals(RED, px(view, 276, 155));
        touch(view, ACTION_DOWN, 240, 20);
        touch(view, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 240, 20, 240, 320);
        // The gesture begins at span 270; a pinch in to 229.5 (x0.85) would go under the fit.
        for (float y : new float[]{290, 249.5f}) touch(view, ACTION_MOVE, 240, 20, 240, y);
        assertEquals(RED, px(view, 276, 155));
        // A small pinch out, x1.2, enlarges it by that step: the square spans x 198..279.
        touch(view, ACTION_MOVE, 240, 20, 240, 295.4f);
        assertEquals(GREEN, px(view, 276, 155));
        assertEquals(RED, px(view, 283, 155));
    }

    @Test
    public void aDragFromTheMarginMovesNoPhoto() throws Exception {
        photo(DIRECTORY_PICTURES, "a.png", BLUE, GREEN);
        photo(DIRECTORY_PICTURES, "b.png", RED, GREEN);
        View view = collage(R.id.home_collage, 2).findViewById(R.id.collage_view);
        touch(view, ACTION_DOWN, 240, 160);
        touch(view, ACTION_MOVE, 250, 160);
        // This first drag moves the right photo 10 px right, so the drag from the gap below starts
        // from a moved state.
        touch(view, ACTION_UP, 250, 160);
        Bitmap before = drawn(view);
        // x 160 is the gap between the two columns; both photos could still move 10 px right.
        touch(view, ACTION_DOWN, 160, 160);
        touch(view, ACTION_MOVE, 170, 160);
        // Nothing moved: a drag that starts in the gap belongs to no piece.
        assertTrue(before.sameAs(drawn(view)));
    }

    @Test
    public void aLayoutLoadedOnItsOwnThreadReachesTheViewOnTheMainThread() throws Exception {
        photo(DIRECTORY_PICTURES, "a.png", RED, RED);
        photo(DIRECTORY_PICTURES, "b.png", GREEN, GREEN);
        GridActivity grid = collage(R.id.home_collage, 2);
        CollageView view = (CollageView) grid.findViewById(R.id.collage_view);
        // As on a device, the layout is read on a thread of its own (here run to its end at once).
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The pieces object in the view before the layout tap.
        Object shown = view.pieces;
        ((RecyclerView) grid.findViewById(R.id.collage_thumb_recycler_view)).getChildAt(1).findViewById(R.id.thumbview).performClick();
        // The loader's thread hands the pieces over; only the main thread puts them in the view.
        assertSame(shown, view.pieces);
        // Idling runs the posted handover, and the second layout's rows appear.
        idle();
        assertEquals(GREEN, px(view, 80, 240));
        assertEquals(RED, px(view, 240, 80));
    }
}
