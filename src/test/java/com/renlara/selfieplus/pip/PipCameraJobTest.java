/*
 * Exercises the picture-in-picture camera screen and its pack store under Robolectric, against a
 * stub server on port 8089 that serves the catalogue, thumbnails and pack zips. Each test gets a
 * fake back camera at id 0 and a front camera at id 1, reaches private fields through
 * ReflectionHelpers, and drives FrameRenderer's GL callbacks by hand because no surface ever
 * draws. Waiting means idling the main looper until a condition holds, so work posted from
 * background threads can finish. State shared across tests includes static fields
 * (CameraActivity.pendingItemName and frameBitmap, ThumbAdapter.selectedPosition,
 * FinalScreen.sourceBitmap) and pack folders on external storage, so several tests reset these
 * before asserting.
 */
package com.renlara.selfieplus.pip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlara.selfieplus.MainActivity;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.pip.render.FrameRenderer;
import com.renlara.selfieplus.pip.render.MGPUImage;
import com.renlara.selfieplus.pip.render.PipBitmapRenderer;
import com.renlara.selfieplus.pip.render.RenderFilter;
import com.renlara.selfieplus.pip.store.StoreActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The PIP camera job and its pack store (stub server: catalogue and pack zips). The GL surface
 * never draws here: tests make FrameRenderer's calls. GPUImage is instrumented so its native YUV
 * decoder (an Android .so) is a no-op: camera frames come in blank.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class PipCameraJobTest {

    /**
     * A single server serves the whole class; it starts before the first test and stops after the
     * last.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void addCameras() {
        // A new CameraInfo has facing 0, which is CAMERA_FACING_BACK, so id 0 is the back camera
        // and id 1 the front. Assertions on getLastOpenedCameraId depend on this order.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 20 seconds of wall-clock time. Each round idles the main looper so
        // posted callbacks run, then sleeps 5 ms to let background loading and downloads progress.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // The check comes before the idle, so a condition already true on entry returns
            // without running anything queued.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The GL thread's calls: surface 320x320, one frame. */
    static FrameRenderer draw(CameraActivity cam) {
        // Reads the FrameRenderer held by the activity's MGPUImage and calls the callbacks in a GL
        // thread's order: created, then changed, then draw. Every call repeats all three,
        // including when it is polled inside waitFor.
        FrameRenderer r = ReflectionHelpers.<MGPUImage>getField(cam, "renderer").renderer;
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 320, 320);
        r.onDrawFrame(null);
        return r;
    }

    static PipBitmapRenderer layer(FrameRenderer r, String name) {
        return ReflectionHelpers.getField(r, name);
    }

    /** The photo quad's corners for a rectangle on a 300 px mask. */
    static void assertQuad(PipBitmapRenderer photo, float l, float t, float r, float b) {
        // Maps mask pixels to normalized device coordinates: the 300 px mask spans -1 to 1, so
        // x/150 - 1, with y flipped. For example, l=155 gives about 0.0333 and t=60 gives 1 - 0.4
        // = 0.6. The expected vertex order is bottom-left, top-left, top-right, bottom-right.
        float x0 = l / 150 - 1, x1 = r / 150 - 1, y0 = 1 - t / 150, y1 = 1 - b / 150;
        assertArrayEquals(new float[]{x0, y1, 0, x0, y0, 0, x1, y0, 0, x1, y1, 0},
                ReflectionHelpers.getField(photo, "vertexCoords"), 1e-4f);
    }

    static View thumb(RecyclerView list, int position) throws InterruptedException {
        // Item views are bound during layout, which may lag the adapter, so this waits until the
        // position has a view holder before returning its thumbview.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbview);
    }

    static Camera openedCamera(CameraActivity cam) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(cam, "cameraSwitcher"), "camera");
    }

    static CameraActivity openCamera() throws InterruptedException {
        CameraActivity cam = Robolectric.setupActivity(CameraActivity.class);
        // Frames and shapes load off the main thread, so setupActivity alone does not guarantee a
        // selected frame.
        waitFor(() -> cam.selectedItem != null && !cam.shapeItems.isEmpty());
        return cam;
    }

    @Test
    public void launcherOpensPipCameraWhichRendersTheFirstFrameAndCaptures() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.home_pip_camera).performClick();
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The counts expected here are one shape and two frames, with no downloaded packs on the
        // device.
        waitFor(() -> cam.selectedItem != null && cam.shapeItems.size() == 1 && cam.frameItems.size() == 2);
        // Id 1 is the front camera from addCameras, so the front camera opens first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = openedCamera(cam);
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        assertEquals("shapes/shape_circle", cam.shapeItems.get(0).getFolder());
        assertEquals("frame/frame_twin", cam.selectedItem.getFolder());
        assertNotNull(((ImageView) thumb(cam.frameRecycler, 1)).getDrawable());

        FrameRenderer r = draw(cam);
        assertTrue(ReflectionHelpers.getField(r, "filter") instanceof RenderFilter);
        // An NV21 buffer is w*h*3/2 bytes (115200 for 320x240). With the native decoder
        // instrumented away, the frame arrives blank but still carries its size.
        shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        r.onDrawFrame(null);
        PipBitmapRenderer photo = layer(r, "photo");
        assertEquals(240, photo.bitmapHeight);
        // The photo is mirrored because the front camera is active.
        assertTrue(photo.mirrored);
        assertEquals(300, layer(r, "photoAlpha").bitmapWidth);
        assertFalse(layer(r, "background").hasBitmap);
        // frame_twin's window is (155,60)-(280,240), which is 125 wide and 180 high.
        assertQuad(photo, 155, 60, 280, 240);
        // The 320x240 frame is cut to the 125x180 window's shape; its width runs along the window's height.
        float cut = (240 - 125 * 320 / 180f) / 2 / 240;
        assertEquals(cut, ((FloatBuffer) ReflectionHelpers.getField(photo, "texCoordBuffer")).get(5), 1e-5f);

        // Cleared so that the check below sees the bitmap from this capture rather than one left
        // by an earlier test.
        FinalScreen.sourceBitmap = null;
        cam.findViewById(R.id.pip_capture).performClick();
        // The click alone does not capture: the next drawn frame does, and FinalScreen starts only
        // once the main looper runs.
        r.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FinalScreen.class.getName(),
                shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
        // 320 is the surface height given in draw.
        assertEquals(320, FinalScreen.sourceBitmap.getHeight());
        // A second frame starts nothing, so a capture is taken once per click.
        r.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(cam).getNextStartedActivity());
    }

    @Test
    public void tappedFrameWithArtGetsItsOneRectangleAndArt() throws Exception {
        CameraActivity cam = openCamera();
        thumb(cam.frameRecycler, 1).performClick();
        waitFor(() -> cam.selectedItem.getFolder().equals("frame/frame_window"));
        FrameRenderer r = draw(cam);
        assertTrue(layer(r, "background").hasBitmap);
        // frame_window's single window is (60,45)-(240,255).
        assertQuad(layer(r, "photo"), 60, 45, 240, 255);
        // #81c784 is the background the tapped thumbnail gets.
        assertEquals(Color.parseColor("#81c784"), ((ColorDrawable) thumb(cam.frameRecycler, 1).getBackground()).getColor());
    }

    @Test
    public void shapeListBackSwitchCameraAndGallery() throws Exception {
        CameraActivity cam = openCamera();
        cam.findViewById(R.id.shape).performClick();
        assertEquals(View.VISIBLE, cam.shapeRecycler.getVisibility());
        assertEquals(View.GONE, cam.frameRecycler.getVisibility());
        // With the shape list open, back returns to the frame list instead of finishing.
        cam.onBackPressed();
        assertEquals(View.GONE, cam.shapeRecycler.getVisibility());
        assertEquals(View.VISIBLE, cam.frameRecycler.getVisibility());
        assertFalse(cam.isFinishing());

        cam.findViewById(R.id.pip_switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // After switching to the back camera (id 0), the photo is no longer mirrored.
        assertFalse(layer(draw(cam), "photo").mirrored);
        cam.findViewById(R.id.pip_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        cam.findViewById(R.id.pip_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
        // Back now finishes, because the frame list is already showing.
        cam.onBackPressed();
        assertTrue(cam.isFinishing());
    }

    @Test
    public void frontCameraOpensWhateverItsId() {
        // Swaps the ids so that the front camera is 0, which checks that the activity picks the
        // camera by its facing rather than by a fixed id.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        assertTrue(Robolectric.setupActivity(CameraActivity.class).isFrontCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    static File brokenPack() throws Exception {
        File pack = pack("broken");
        pack.mkdirs();
        try (FileWriter w = new FileWriter(new File(pack, "info.json"))) {
            // An info.json whose coordinate object is empty. The tests expect such a pack to be
            // rejected with the "Please download Again" toast.
            w.write("{\"coordinate\": {}}");
        }
        return pack;
    }

    @Test
    public void brokenPackPickedBeforeAnyFrameLeavesNoneAndTheCameraStillSwitches() throws Exception {
        brokenPack();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).create();
        // Set between create and start, so the resume picks up this pack before any frame has been
        // selected.
        CameraActivity.pendingItemName = "broken";
        camera.start().resume();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please download Again", ShadowToast.getTextOfLatestToast());
        // The rejected pack leaves no frame selected. The switch below must still open camera 0.
        assertNull(camera.get().selectedItem);
        camera.get().findViewById(R.id.pip_switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void brokenPackIsDeletedAndThePreviousFrameKept() throws Exception {
        File pack = brokenPack();
        CameraActivity cam = openCamera();
        // The broken pack already exists when the camera opens, so it sits at position 2, after
        // the two built-in frames.
        thumb(cam.frameRecycler, 2).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please download Again", ShadowToast.getTextOfLatestToast());
        // The failed load deletes the pack's folder, and the selection stays on the frame chosen
        // before.
        assertFalse(pack.exists());
        assertEquals("frame/frame_twin", cam.selectedItem.getFolder());
    }

    static File pack(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Selfie Plus/.pip/" + name);
    }

    /** More, from the camera, which pauses; the store's grid once both packs are shown. */
    static RecyclerView openStore(ActivityController<CameraActivity> camera) throws Exception {
        waitFor(() -> camera.get().selectedItem != null);
        camera.get().findViewById(R.id.more_btn).performClick();
        // The camera is paused as it would be when the store covers it. Tests resume it later to
        // see what the store left for it.
        camera.pause();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                shadowOf(camera.get()).getNextStartedActivity()).setup().get();
        RecyclerView grid = (RecyclerView) store.findViewById(R.id.store_recycler);
        // Two children means both packs of the server's catalogue have been laid out.
        waitFor(() -> grid.getChildCount() == 2);
        return grid;
    }

    static String text(RecyclerView grid, int position, int id) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void packIsDownloadedAppliedAndShownInTheCamera() throws Exception {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity cam = camera.get();
        RecyclerView grid = openStore(camera);
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        // The same top and a larger left put the two packs side by side in one row of the grid.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getLeft());
        assertEquals("green_wide", text(grid, 1, R.id.store_pack_name));
        assertEquals("Download", text(grid, 1, R.id.store_pack_state));
        ImageView thumb = (ImageView) second.findViewById(R.id.store_pack_thumb);
        waitFor(() -> thumb.getDrawable() != null);

        second.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView status = (TextView) dialog.findViewById(R.id.text_view);
        // The dialog's text turns to "Apply" once the zip is downloaded and unpacked.
        waitFor(() -> status.getText().toString().equals("Apply"));
        assertTrue(dialog.isShowing());
        assertEquals("Downloaded", text(grid, 1, R.id.store_pack_state));
        // The unpacked info.json is checked for the window's left edge of 30.
        assertTrue(new String(Files.readAllBytes(new File(pack("green_wide"), "info.json").toPath()))
                .contains("\"left\": 30"));

        // Clicking the dialog's progress bar applies the pack and closes the store.
        dialog.findViewById(R.id.progress_bar).performClick();
        assertTrue(((StoreActivity) grid.getContext()).isFinishing());
        // Reset to 0 so that reaching 2 proves the resume selected the new pack, at position 2
        // after the two built-in frames.
        ThumbAdapter.selectedPosition = 0;
        camera.resume();
        waitFor(() -> ThumbAdapter.selectedPosition == 2 && layer(draw(cam), "background").hasBitmap);
        assertEquals(pack("green_wide").getAbsolutePath(), cam.frameItems.get(2).getFolder());
        // green_wide's window is (30,75)-(270,225).
        assertQuad(layer(draw(cam), "photo"), 30, 75, 270, 225);
    }

    @Test
    public void packAlreadyOnTheDeviceIsAppliedWithoutDownload() throws Exception {
        // An existing folder is enough for the store to show the pack as downloaded.
        pack("blue_frame").mkdirs();
        RecyclerView grid = openStore(Robolectric.buildActivity(CameraActivity.class).setup());
        assertEquals("Downloaded", text(grid, 0, R.id.store_pack_state));
        assertEquals("Download", text(grid, 1, R.id.store_pack_state));
        grid.getChildAt(0).performClick();
        assertTrue(((StoreActivity) grid.getContext()).isFinishing());
        // Applying an existing pack only records its name for the camera's next resume, with no
        // download dialog.
        assertEquals("blue_frame", CameraActivity.pendingItemName);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachOpeningDrawsTheFrameBorder() throws Exception {
        // Cleared so the first opening starts without a frame bitmap, and the second opening must
        // draw the border again.
        CameraActivity.frameBitmap = null;   // as when the app starts
        for (int i = 0; i < 2; i++) assertTrue(draw(Robolectric.setupActivity(CameraActivity.class)).drawer.hasBitmap);
    }

    /** Gives the opened camera a preview size through its parameters, then draws one frame of it. */
    static PipBitmapRenderer frameOfSize(CameraActivity cam, FrameRenderer r, int w, int h) {
        // The camera's set-up is queued when it opens, so this first draw runs it before its
        // parameters are read.
        r.onDrawFrame(null);                 // the camera's set-up, queued when it was opened
        Camera camera = openedCamera(cam);
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(w, h);
        camera.setParameters(params);
        // The callback's buffer matches the new size (w*h*3/2) so the renderer takes that size for
        // the frame.
        shadowOf(camera).invokePreviewCallback(new byte[w * h * 3 / 2]);
        r.onDrawFrame(null);
        return layer(r, "photo");
    }

    @Test
    public void switchedCameraGetsABufferAndTextureOfItsOwnPreviewSize() throws Exception {
        CameraActivity cam = openCamera();
        FrameRenderer r = draw(cam);
        // -1 marks the first round, which draws the front camera without switching.
        int texture = -1;
        // front, then back with a larger preview, then front with the same width
        for (int[] size : new int[][]{{320, 240}, {640, 480}, {640, 360}}) {
            if (texture != -1) cam.findViewById(R.id.pip_switch_camera).performClick();
            assertEquals(size[1], frameOfSize(cam, r, size[0], size[1]).bitmapHeight);
            // Arguments are evaluated left to right, so the old id is compared with the new id
            // just assigned. Each preview size must get its own texture.
            assertNotEquals(texture, texture = ReflectionHelpers.getField(r, "textureId"));
        }
    }

    @Test
    public void packLeftEmptyByAFailedDownloadKeepsThePreviousFrame() throws Exception {
        // An empty folder under the pack's name counts as downloaded, so the store applies it
        // without fetching.
        pack("blue_frame").mkdirs();        // what a download whose zip the server lacks leaves
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        RecyclerView grid = openStore(camera);
        grid.getChildAt(0).performClick();
        Frame previous = camera.get().selectedItem;
        camera.resume();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please download Again", ShadowToast.getTextOfLatestToast());
        // The same Frame object stays selected after the failed load, and its mask still draws.
        assertSame(previous, camera.get().selectedItem);
        assertTrue(layer(draw(camera.get()), "photoAlpha").hasBitmap);
    }

    @Test
    public void packSentWithoutALengthIsUnzippedAndOneThatIsNoZipIsLeftToDownloadAgain() throws Exception {
        RecyclerView grid = openStore(Robolectric.buildActivity(CameraActivity.class).setup());
        // Reaches the store's private pack list so that each pack's source can be rewritten before
        // it is clicked.
        java.util.List<com.renlara.selfieplus.pip.store.PackItem> packs = ReflectionHelpers.getField(grid.getContext(), "packs");
        // The test's name treats the "?chunked" source as one sent without a length; it must still
        // unzip to an info.json.
        packs.get(1).setSource(packs.get(1).getSource() + "?chunked");
        grid.getChildAt(1).performClick();
        waitFor(() -> text(grid, 1, R.id.store_pack_state).equals("Downloaded"));
        assertTrue(new File(pack("green_wide"), "info.json").exists());

        // Pointing the source at the thumbnail makes the download a PNG, not a zip. The tests
        // expect the toast, a closed dialog, the state back at "Download" and the folder removed.
        packs.get(0).setSource(packs.get(0).getThumb());     // a PNG where the zip should be
        grid.getChildAt(0).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please download Again", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Download", text(grid, 0, R.id.store_pack_state));
        assertFalse(pack("blue_frame").exists());
    }
}
