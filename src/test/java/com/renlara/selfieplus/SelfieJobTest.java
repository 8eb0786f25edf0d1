/*
 * Robolectric tests for the selfie camera screen. Before each test two shadow cameras are
 * registered: the back camera at id 0, turned 90 degrees, and the front camera at id 1, turned
 * 270. The GL surface never renders here, so drawFrame calls the renderer's created, changed and
 * draw callbacks itself at 480x640. The tests then read private fields by reflection: the filter
 * group, rotation and flip, and the controller's open camera. The cases cover capture to
 * FinalScreen, filter taps and the brightness bar, camera switching and pausing, display rotation,
 * a refused open, and the gallery and editor buttons with their request codes.
 */
package com.renlara.selfieplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivity;
import com.renlara.selfieplus.pip.FinalScreen;
import com.renlara.selfieplus.pip.CameraActivity;
import com.renlara.selfieplus.pip.GalleryActivity;
import com.renlara.selfieplus.pip.render.FrameRenderer;
import com.renlara.selfieplus.pip.render.MGPUImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.PresetFilters;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/** The selfie camera job (SelfieActivity) with two cameras: 0 back, 1 front. */
@RunWith(RobolectricTestRunner.class)
public class SelfieJobTest {

    @Before
    public void twoCameras() {
        // Registering the front camera at id 1 matters because the screen opens id 1 first.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    static Camera openCamera(SelfieActivity selfie) {
        // Reaches through the private cameraController to its private camera field, which returns
        // whichever camera is open at that moment.
        return getField(getField(selfie, "cameraController"), "camera");
    }

    static SelfieActivity startSelfie() {
        SelfieActivity selfie = Robolectric.setupActivity(SelfieActivity.class);
        // Idling runs whatever start-up work the activity posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return selfie;
    }

    /** The GL surface never draws on this host: the test makes the renderer's calls itself. */
    static FrameRenderer drawFrame(SelfieActivity selfie) {
        return drawFrame(selfie.gpuImage.renderer);
    }

    static FrameRenderer drawFrame(FrameRenderer renderer) {
        // Null GL objects are passed, and the calls follow the surface's own order: created, then
        // changed, then draw. The 480x640 size is the size the captured bitmap later has.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 640);
        renderer.onDrawFrame(null);
        return renderer;
    }

    static GPUImageFilterGroup rendererGroup(SelfieActivity selfie) {
        // The filter is read after a fresh draw, so a group swapped in since the last frame is the
        // one returned.
        return getField(drawFrame(selfie), "filter");
    }

    static float[] matrix(GPUImageFilter filter) {
        // Comparing the private colorMatrix arrays checks that two preset filters match without
        // relying on filter equality.
        return getField(filter, "colorMatrix");
    }

    static void tap(RecyclerView list, int position) {
        // Scrolling first makes the item's view holder exist; findViewHolderForAdapterPosition
        // returns null for an item that is not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int background(RecyclerView list, int position) {
        // The cast assumes each item's background is a ColorDrawable.
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void selfieFromTheLauncherCapturesAFrameForFinalScreen() {
        Activity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.home_selfie).performClick();
        SelfieActivity selfie = Robolectric.buildActivity(SelfieActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Camera camera = openCamera(selfie);
        // Started from the launcher, the screen opens the front camera, id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        FrameRenderer renderer = drawFrame(selfie);
        assertTrue(shadowOf(camera).isPreviewing());
        // The renderer itself is the camera's preview callback.
        assertSame(renderer, getField(shadowOf(camera), "previewCallback"));

        selfie.findViewById(R.id.cam).performClick();
        // The capture button only requests a frame. The next draw takes it and posts the hand-off
        // to the main thread, which is why the looper is idled afterwards.
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(selfie).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), started.getComponent().getClassName());
        // The captured size matches the 480x640 surface set in drawFrame.
        assertEquals(480, FinalScreen.sourceBitmap.getWidth());
        assertEquals(640, FinalScreen.sourceBitmap.getHeight());
        renderer.onDrawFrame(null); // one capture per request
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(selfie).getNextStartedActivity());
    }

    @Test
    public void selfieAndPipCameraOpenInAnyOrderAndOnlyThePipCameraDrawsItsBorder() {
        for (String screen : new String[]{"selfie", "pip", "selfie", "selfie", "pip"}) {
            boolean pip = screen.equals("pip");
            // The PIP camera screen keeps an MGPUImage in its private renderer field, and that
            // renderer is drawn the same way.
            FrameRenderer renderer = pip
                    ? drawFrame(((MGPUImage) getField(Robolectric.setupActivity(CameraActivity.class), "renderer")).renderer)
                    : drawFrame(startSelfie());
            // The screen name is the failure message. The mixed order shows that the border flag
            // depends only on the screen being drawn, not on which screen opened before.
            assertEquals(screen, pip, renderer.drawer.hasBitmap);
        }
    }

    @Test
    public void tappedFilterIsShownAppliedAndHighlighted() {
        SelfieActivity selfie = startSelfie();
        // Before any tap, the group holds only filterBase.
        assertEquals(Arrays.asList(selfie.filterBase), rendererGroup(selfie).getFilters());
        RecyclerView list = (RecyclerView) selfie.findViewById(R.id.recycler_view);
        assertEquals(31, list.getAdapter().getItemCount());

        // Position 3 is the preset named Hudson. Its matrix is compared with a newly created
        // preset of the same index.
        tap(list, 3);
        TextView name = (TextView) selfie.findViewById(R.id.show_filter_name);
        assertEquals("Hudson", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        List<GPUImageFilter> filters = rendererGroup(selfie).getFilters();
        assertSame(selfie.filterBase, filters.get(0));
        assertArrayEquals(matrix(PresetFilters.create(selfie, 3)), matrix(filters.get(1)), 0f);
        assertEquals(FilterThumbAdapter.SELECTED_COLOR, background(list, 3));
        // Only the tapped item is highlighted; item 0 keeps a transparent background.
        assertEquals(Color.TRANSPARENT, background(list, 0));

        tap(list, 20);
        // Position 20 is a lookup filter whose table comes from the lookup_2 drawable.
        assertEquals("Lookup_2", name.getText().toString());
        filters = rendererGroup(selfie).getFilters();
        assertSame(selfie.filterBase, filters.get(0));
        Bitmap lookup = ((GPUImageLookupFilter) filters.get(1)).getBitmap();
        Bitmap lookup2 = BitmapFactory.decodeResource(selfie.getResources(), R.drawable.lookup_2);
        // Matching the first pixel is taken as evidence that the same table was loaded.
        assertEquals(lookup2.getPixel(0, 0), lookup.getPixel(0, 0));
        assertEquals(FilterThumbAdapter.SELECTED_COLOR, background(list, 20));
    }

    @Test
    public void releasedBrightnessBarSetsBrightnessAndRebuildsTheGroup() {
        SelfieActivity selfie = startSelfie();
        tap((RecyclerView) selfie.findViewById(R.id.recycler_view), 5);
        GPUImageFilterGroup before = rendererGroup(selfie);
        SeekBar bar = (SeekBar) selfie.findViewById(R.id.filterseekbar);
        // The release is simulated by calling the listener directly. Progress 75 becomes a
        // brightness of 0.75 on filterBase.
        bar.setProgress(75);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.75f, (float) getField(selfie.filterBase, "brightness"), 0f);
        GPUImageFilterGroup after = rendererGroup(selfie);
        // Releasing the bar builds a new group, which still holds filterBase first and the tapped
        // preset second.
        assertNotSame(before, after);
        List<GPUImageFilter> filters = after.getFilters();
        assertSame(selfie.filterBase, filters.get(0));
        assertArrayEquals(matrix(PresetFilters.create(selfie, 5)), matrix(filters.get(1)), 0f);
    }

    @Test
    public void switchReleasesTheCameraOpensTheNextAndKeepsTheFilter() {
        Camera front = Camera.open(1);
        // Camera 1 is opened here only to offer continuous-picture focus, then released, so the
        // activity can open it itself. The back camera is never given that mode.
        Shadow.<ShadowCamera.ShadowParameters>extract(front.getParameters())
                .setSupportedFocusModes("auto", Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        front.release();
        ActivityController<SelfieActivity> controller = Robolectric.buildActivity(SelfieActivity.class).setup();
        SelfieActivity selfie = controller.get();
        Camera first = openCamera(selfie);
        // Because the mode is offered, the screen picks continuous-picture focus over "auto".
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, first.getParameters().getFocusMode());
        assertEquals(270, SelfieActivity.cameraOrientation);
        tap((RecyclerView) selfie.findViewById(R.id.recycler_view), 20);
        FrameRenderer renderer = drawFrame(selfie);
        // The front camera's 270 degrees reaches the renderer as its rotation.
        assertEquals(Rotation.ROTATION_270, getField(renderer, "rotation"));
        // front mirrored (flips handed on swapped, as GPUImage does)
        assertEquals(true, getField(renderer, "flipVertical"));
        GPUImageFilterGroup before = getField(renderer, "filter");

        selfie.findViewById(R.id.switch_camera).performClick();
        // Switching releases the first camera and clears its preview callback before opening id 0.
        assertTrue(shadowOf(first).isReleased());
        assertNull(getField(shadowOf(first), "previewCallback"));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera back = openCamera(selfie);
        assertEquals("auto", back.getParameters().getFocusMode());
        assertEquals(90, SelfieActivity.cameraOrientation);
        GPUImageFilterGroup after = rendererGroup(selfie);
        // The switch rebuilds the filter group, but the tapped lookup filter stays second.
        assertNotSame(before, after);
        assertTrue(after.getFilters().get(1) instanceof GPUImageLookupFilter);
        assertSame(renderer, getField(shadowOf(back), "previewCallback"));
        // The back camera is not mirrored.
        assertEquals(false, getField(renderer, "flipVertical"));

        controller.pause();
        // Pausing releases the camera. Resuming opens id 0 again, the camera in use at the pause,
        // rather than going back to the front camera.
        assertTrue(shadowOf(back).isReleased());
        controller.resume();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void previewOrientationAllowsForTheDisplayRotation() {
        // The display is set at 90 degrees before start. The front camera adds the display
        // rotation and the back camera subtracts it, so both results come to 0 here.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        SelfieActivity selfie = startSelfie();
        assertEquals(0, SelfieActivity.cameraOrientation); // front: (270 + 90) % 360
        selfie.findViewById(R.id.switch_camera).performClick();
        assertEquals(0, SelfieActivity.cameraOrientation); // back: (90 - 90 + 360) % 360
    }

    @Test
    public void withOneCameraTheBackCameraOpensAndSwitchStaysOnIt() {
        // Only a back camera at id 0 is left. The screen's first open falls back to it, and
        // switching has no other camera to move to.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        SelfieActivity selfie = startSelfie();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        selfie.findViewById(R.id.switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    /** The device's camera service refuses every open, as it does for a camera another app holds. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every open throws, whatever camera id is asked for.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aCameraInUseEndsTheScreenWithAToast() {
        ActivityController<SelfieActivity> controller = Robolectric.buildActivity(SelfieActivity.class).setup();
        // The refused open shows this exact toast text and finishes the screen.
        assertEquals("Camera Error,Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        // Runs the rest of the lifecycle, so pausing and destroying must cope with a screen that
        // never held a camera.
        controller.pause().stop().destroy();
    }

    @Test
    public void galleryAndEditorButtons() throws Exception {
        SelfieActivity selfie = startSelfie();
        selfie.findViewById(R.id.gallery).performClick();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(selfie).getNextStartedActivity().getComponent().getClassName());
        // The gallery intent is cleared so that only the editor's requests are read next.
        shadowOf(selfie).clearNextStartedActivities();

        File photo = new File(selfie.getCacheDir(), "photo.png");
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A single colour written as PNG keeps the pixel check at (10, 10) exact.
        picked.eraseColor(Color.rgb(20, 140, 220));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a cancelled pick opens no editor
        selfie.findViewById(R.id.editor).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(selfie).getNextStartedActivityForResult();
        shadowOf(selfie).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts no further request.
        assertNull(shadowOf(selfie).getNextStartedActivityForResult());

        selfie.findViewById(R.id.editor).performClick();
        pick = shadowOf(selfie).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick uses request code 3 and the edit uses request code 4.
        assertEquals(3, pick.requestCode);
        shadowOf(selfie).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult edit = shadowOf(selfie).getNextStartedActivityForResult();
        assertEquals(4, edit.requestCode);
        // The editor activity is built from the edit intent, and its result code and data are
        // passed back to the selfie screen as the system would pass them.
        Activity editor = Robolectric.buildActivity(AdobeImageEditorActivity.class, edit.intent).setup().get();
        shadowOf(selfie).clearNextStartedActivities();
        shadowOf(selfie).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(FinalScreen.class.getName(),
                shadowOf(selfie).getNextStartedActivity().getComponent().getClassName());
        // After the edit, FinalScreen is marked as having a result pending, and it holds the 40x30
        // photo's bitmap in the picked colour.
        assertTrue(FinalScreen.resultPending);
        assertEquals(30, FinalScreen.sourceBitmap.getHeight());
        assertEquals(Color.rgb(20, 140, 220), FinalScreen.sourceBitmap.getPixel(10, 10));
    }
}
