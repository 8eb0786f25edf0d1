/*
 * Robolectric tests for the picture-in-picture gallery screen, opened with the intent the
 * launcher's button starts. Every AsyncTask runs on a paused executor, and settle alternates
 * draining that executor with idling the main looper, so a loader's result is posted and applied
 * before any assertion runs. Photos are written as PNG files and handed back as the answer to the
 * screen's pick request. The composed square is read from CustomView after a draw and sampled in
 * the frame art's 300-unit coordinates. Touch events are built by hand, with a clock that advances
 * 20 ms per event.
 */
package com.renlara.selfieplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renlara.selfieplus.pip.CustomView;
import com.renlara.selfieplus.pip.FinalScreen;
import com.renlara.selfieplus.pip.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;


/** The PIP gallery job: a picked photo inside a frame or shape, handed to FinalScreen. */
@RunWith(RobolectricTestRunner.class)
public class PipGalleryJobTest {

    /**
     * Expected colours at points that only the art covers; assertColor tolerates the small drift
     * that scaling causes.
     */
    static final int FRAME_ART = Color.rgb(142, 36, 170);   // assets/frame/frame_window/source.png
    static final int SHAPE_ART = Color.rgb(245, 124, 0);    // assets/shapes/shape_circle/source.png
    /**
     * All three fields are rebuilt for each test by openFromLauncher; the landscape test replaces
     * gallery and view with a second screen.
     */
    PausedExecutorService executor;
    GalleryActivity gallery;
    CustomView view;

    /** From the launcher's button, with the loaders' thread pool run in the order tasks start. */
    @Before
    public void openFromLauncher() {
        executor = new PausedExecutorService();
        // Background work then runs only when the test calls runAll, in the order the tasks were
        // queued.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Activity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.home_pip_gallery).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        view = (CustomView) gallery.findViewById(R.id.custom_view);
        // Frame and shape lists load in the background at start-up, so they are settled before any
        // test answers a pick.
        settle();
    }

    /** Runs the background loaders and what they post back until nothing is left. */
    void settle() {
        do {
            // A result posted to the main looper can start another task, so the loop repeats until
            // idling queues nothing new.
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.hasQueuedTasks());
    }

    /** A 200x100 photo whose red is its x and green twice its y; or one colour. */
    static Uri photo(String name, int colour) throws Exception {
        // With colour 0, each pixel records its own place: red is x (0 to 199) and green is 2y (0
        // to 198). A sampled colour therefore shows which photo point is on screen.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) b.setPixel(x, y, colour != 0 ? colour : Color.rgb(x, 2 * y, 0));
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file URI, so the screen reads the photo without any resolver registration.
        return Uri.fromFile(f);
    }

    void answerPick(int result, Uri uri) {
        // The pending request must be the screen's pick. On RESULT_CANCELED the test passes a null
        // URI in the data.
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(gallery).receiveResult(pick, result, new Intent().setData(uri));
        settle();
    }

    /** Draws the view as the screen does and returns the composed square it hands on. */
    Bitmap shown() {
        // The draw goes into a throwaway bitmap of the view's size; only the composed square the
        // draw leaves behind is used.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view.getFinalBitmap();
    }

    /** The colour at a point of the frame art's 300x300 units. */
    int at(int x, int y) {
        Bitmap square = shown();
        // Both axes scale by the width because the square's sides are equal. On a 600-pixel
        // square, for example, (150, 150) maps to pixel (300, 300).
        return square.getPixel(x * square.getWidth() / 300, y * square.getWidth() / 300);
    }

    static void assertColor(int expected, int actual) {
        // Checks blue, green, red and alpha in turn (shifts 0, 8, 16 and 24); each channel may
        // differ by at most 7.
        for (int shift = 0; shift <= 24; shift += 8) {
            int d = Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff));
            assertTrue(String.format("#%08x != #%08x", expected, actual), d < 8);
        }
    }

    @Test
    public void pickedPhotoIsFramedAndHandedToFinalScreen() throws Exception {
        answerPick(Activity.RESULT_OK, photo("green.png", Color.GREEN));
        Bitmap square = shown();
        // The square that is handed on is square whatever the photo's shape; here the photo is
        // 200x100.
        assertEquals(square.getWidth(), square.getHeight());
        assertColor(Color.GREEN, at(150, 150));      // the photo inside the window
        assertColor(FRAME_ART, at(20, 150));         // the frame art around it

        gallery.findViewById(R.id.pip_done).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), next.getComponent().getClassName());
        // FinalScreen gets the very same bitmap object through its static field, not a copy sent
        // in the intent.
        assertSame(square, FinalScreen.sourceBitmap);
        FinalScreen last = Robolectric.buildActivity(FinalScreen.class, next).setup().get();
        Bitmap result = ((BitmapDrawable) ((ImageView) last.findViewById(R.id.finalImage)).getDrawable()).getBitmap();
        // These points are in FinalScreen's image pixels, not in the art's 300 units.
        assertColor(Color.GREEN, result.getPixel(160, 160));
        assertColor(FRAME_ART, result.getPixel(21, 160));
    }

    @Test
    public void galleryButtonPicksAnotherAndACancelledPickCloses() throws Exception {
        answerPick(Activity.RESULT_OK, photo("green.png", Color.GREEN));
        // The gallery button asks for a new pick, and the second photo replaces the first in the
        // window.
        gallery.findViewById(R.id.pip_gallery).performClick();
        answerPick(Activity.RESULT_OK, photo("red.png", Color.RED));
        assertColor(Color.RED, at(150, 150));
        assertFalse(gallery.isFinishing());
        gallery.findViewById(R.id.pip_gallery).performClick();
        // A cancelled pick finishes the screen, even though a photo is already shown.
        answerPick(Activity.RESULT_CANCELED, null);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void listsShowItemsWithSourceAndATappedShapeIsShown() throws Exception {
        answerPick(Activity.RESULT_OK, photo("green.png", Color.GREEN));
        RecyclerView frames = (RecyclerView) gallery.findViewById(R.id.pip_gallery_recycler);
        RecyclerView shapes = (RecyclerView) gallery.findViewById(R.id.gallery_shape_recycler);
        assertEquals(1, frames.getAdapter().getItemCount());      // frame_twin has no source.png
        assertEquals(1, shapes.getAdapter().getItemCount());

        // The shape button swaps the visible list: shapes are shown and frames are hidden.
        gallery.findViewById(R.id.shape).performClick();
        // Idling lets the shape list lay out and bind its thumbnail before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shapes.getVisibility());
        assertEquals(View.GONE, frames.getVisibility());
        ImageView thumb = (ImageView) shapes.getChildAt(0).findViewById(R.id.thumbview);
        assertColor(SHAPE_ART, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0));
        thumb.performClick();
        settle();
        // After the tap the shape art frames the photo: the corner shows the art and the centre
        // still shows the green photo.
        assertColor(SHAPE_ART, at(5, 5));
        assertColor(Color.GREEN, at(150, 150));

        gallery.onBackPressed();                    // closes the shape list first
        assertEquals(View.GONE, shapes.getVisibility());
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertFalse(gallery.isFinishing());
        gallery.findViewById(R.id.shape).performClick();
        // Two clicks open the shape list and shut it again, so the next back press has no list to
        // close and finishes the screen.
        gallery.findViewById(R.id.shape).performClick();
        assertEquals(View.GONE, shapes.getVisibility());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void landscapePhotosBackgroundCoversTheSquare() throws Exception {
        // A downloaded frame that is clear all over, so the blurred background copy shows everywhere.
        File pack = new File(Environment.getExternalStorageDirectory(), "Selfie Plus/.pip/clear");
        // The test builds a pack folder under external storage; the screen lists it after the one
        // bundled frame.
        pack.mkdirs();
        // One fully transparent 300x300 bitmap serves as the source, mask and thumbnail.
        Bitmap clear = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (String art : new String[]{"source.png", "mask.png", "thumb.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pack, art))) {
                clear.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        try (FileWriter w = new FileWriter(new File(pack, "info.json"))) {
            // The window rectangle in the art's 300 units is 180 wide and 210 tall, the same
            // window the drag test works with.
            w.write("{\"coordinate\": {\"left\": 60, \"top\": 45, \"right\": 240, \"bottom\": 255}}");
        }
        // A fresh screen is built after the pack exists so that its loader finds it; it is built
        // without the launcher's intent.
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        view = (CustomView) gallery.findViewById(R.id.custom_view);
        settle();
        answerPick(Activity.RESULT_OK, photo("green.png", Color.GREEN));
        RecyclerView frames = (RecyclerView) gallery.findViewById(R.id.pip_gallery_recycler);
        // Item 1 is the folder pack, listed after the single bundled frame.
        frames.getChildAt(1).findViewById(R.id.thumbview).performClick();
        settle();
        assertColor(Color.GREEN, at(150, 295));     // the 200x100 photo scaled to the square's height
        // The right edge is green too, so the background copy covers the square both across and
        // down.
        assertColor(Color.GREEN, at(295, 150));
    }

    /**
     * The event clock, moved 20 ms on by each touch so that successive events carry increasing
     * times.
     */
    long time;

    void touch(int action, float... xy) {
        // xy holds one x,y pair per pointer, so n pointers need 2n values. Each pointer's id
        // equals its index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 20;
        // The arguments are downTime 0, then the event time, action, pointer count, properties and
        // coordinates, followed by zero meta and button state, precision 1 for x and y, and zero
        // device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aPinchBeforeAnyPhotoDoesNothing() {
        touch(MotionEvent.ACTION_DOWN, 0, 150);
        // The action puts pointer index 1 into the high bits, announcing a second finger 200 units
        // from the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 150, 200, 150);
        for (int span : new int[]{240, 600}) touch(MotionEvent.ACTION_MOVE, 0, 150, span, 150);
        // With no photo, the gesture must neither throw nor close the screen.
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void dragMovesOnlyWhileCoveringAndPinchStaysAboveCover() throws Exception {
        // 200x100 photo in the 180x210 window (60,45)-(240,255): the cover scale is 2.1, the photo
        // just fills the window's height, so it can't move up or down, only sideways.
        answerPick(Activity.RESULT_OK, photo("ramp.png", 0));
        // Before any drag, the window's centre shows the photo's middle column, red 100.
        assertEquals(100, Color.red(at(150, 150)), 2);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 100);   // photo x 100 +- 210 still covers 60..240
        // Red falls by about 48 columns, which is the 100-unit drag divided by the 2.1 cover
        // scale.
        assertEquals(52, Color.red(at(150, 150)), 2);
        touch(MotionEvent.ACTION_MOVE, 300, 100);   // would uncover the left edge
        touch(MotionEvent.ACTION_MOVE, 300, 130);   // would uncover the top edge
        // Both refused moves leave the photo where it was: red stays 52, and green stays 100,
        // which is photo row 50.
        assertEquals(52, Color.red(at(150, 150)), 2);
        assertEquals(100, Color.green(at(150, 150)), 2);
        touch(MotionEvent.ACTION_UP, 300, 130);

        // Pinch: the span starts at 200, the gesture begins at 240 and spreads to 600 (x2.5); then
        // it closes to 218, whose last step would go under the cover scale.
        touch(MotionEvent.ACTION_DOWN, 0, 150);
        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(pointer2Down, 0, 150, 200, 150);
        for (int span : new int[]{240, 600}) touch(MotionEvent.ACTION_MOVE, 0, 150, span, 150);
        int zoomedRed = Color.red(at(70, 150));
        // After the x2.5 spread the scale is 2.1 × 2.5 = 5.25. Point 70 lies 180 units left of the
        // dragged centre at 250, which is 180 / 5.25 ≈ 34 columns, so red is about 66.
        assertEquals(100 + (70 - 250) / 5.25, zoomedRed, 2);
        for (int span : new int[]{440, 284, 218}) touch(MotionEvent.ACTION_MOVE, 0, 150, span, 150);
        // Closing the pinch zooms back out, so point 70 shows a column further left, with a lower
        // red value.
        assertTrue(Color.red(at(70, 150)) < zoomedRed);
        assertTrue(Color.green(at(150, 46)) < 30);   // the window's top still shows the photo's top
    }
}
