/*
 * Runs a square camera preview through a GL renderer and lets the user pick frames and shapes to
 * layer over the camera photo. Frame and shape thumbnails load in background tasks and come back
 * through the EditorListener callbacks, which append them to two lists shown in horizontal
 * recyclers. The first frame to arrive is loaded in detail and rendered. Selecting an item stores
 * it, and renderEffect builds the photo, mask and background layers for the renderer. The inner
 * camera switcher opens the camera in onResume and releases it in onPause, and each open passes
 * rotation and mirroring to the renderer.
 */
package com.renlara.selfieplus.pip;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renlara.selfieplus.FacebookAdapter;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.pip.camera.CameraCompat;
import com.renlara.selfieplus.pip.render.MGPUImage;
import com.renlara.selfieplus.pip.render.PipBitmapRenderer;
import com.renlara.selfieplus.pip.render.RenderFilter;
import com.renlara.selfieplus.pip.store.PackItem;
import com.renlara.selfieplus.pip.store.StoreActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends AppCompatActivity
        implements EditorListener {

    /**
     * Folder name under the app's hidden .pip directory on external storage. onResume loads that
     * item in detail when this is non-null and then clears it. onCreate clears it so a stale value
     * is not reused.
     */
    public static String pendingItemName = null;
    private GLSurfaceView glSurfaceView;
    /**
     * Set on each camera open from the facing of the camera actually opened. renderEffect copies
     * it into the photo layer's mirror flag.
     */
    boolean isFrontCamera = false;
    /**
     * The last non-null item passed to onFrameSelected. It is re-rendered on resume and after a
     * camera switch.
     */
    Frame selectedItem;
    ThumbAdapter shapeAdapter, frameAdapter;
    ArrayList<Frame> frameItems;
    ArrayList<Frame> shapeItems;
    RecyclerView shapeRecycler, frameRecycler;
    /**
     * Frame-list loader. onResume checks its status so that a second load does not start while one
     * is running.
     */
    LoadEffectItemAsync loadTask;
    /**
     * Once true, newly arriving frames no longer trigger an automatic detail load, so on a first
     * run only the first loaded frame is rendered.
     */
    boolean detailLoaded = false;
    Bundle extras;
    private MGPUImage renderer;
    private CameraCompat cameraManager;
    private CameraActivity.CameraSwitcher cameraSwitcher;
    public static int lastSelectedIndex = 0;
    /**
     * onCreate overwrites this with findFrontCamera's result, which is -1 on a device without a
     * front camera. openCamera then falls back to camera 0 if that id yields no camera.
     */
    int preferredCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    int screenWidth;
    private InterstitialAd interstitialAd;
    /**
     * Public and static. onCreate decodes it from a drawable and hands it to the renderer's drawer
     * before any frame is selected.
     */
    public static Bitmap frameBitmap;
    /**
     * One listener serves the camera switch, shape toggle, gallery, store and capture buttons,
     * dispatching on view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pip_switch_camera:
                    cameraSwitcher.switchCamera();
                    // Re-render so the photo layer picks up the mirror flag that openCamera sets
                    // for the newly opened camera, once a frame has been selected.
                    if (selectedItem != null)
                        renderEffect(selectedItem);
                    break;

                case R.id.shape:
                    // The shape and frame lists take turns: showing one hides the other.
                    if (shapeRecycler.isShown()) {
                        shapeRecycler.setVisibility(View.GONE);
                        frameRecycler.setVisibility(View.VISIBLE);

                    } else {
                        shapeRecycler.setVisibility(View.VISIBLE);
                        frameRecycler.setVisibility(View.GONE);
                    }
                    break;

                case R.id.pip_gallery:
                    Intent i = new Intent(CameraActivity.this, GalleryActivity.class);
                    startActivity(i);
                    break;

                case R.id.more_btn:
                    Intent ii = new Intent(CameraActivity.this, StoreActivity.class);
                    startActivity(ii);
                    break;

                case R.id.pip_capture:
                    // Only raises a static flag on the renderer class; nothing in this listener
                    // captures directly.
                    MGPUImage.captureRequested = true;
                    break;
            }
        }
    };

    /**
     * Returns the id of the first camera that reports front facing, or -1 when none does,
     * including on a device with no cameras.
     */
    private int findFrontCamera() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                Log.d("TAG", "Camera found");
                break;
            }
        }
        return cameraId;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, because Android requires them to be
        // set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Slide slide = new Slide();
            slide.setDuration(500);
            getWindow().setExitTransition(slide);
            getWindow().setEnterTransition(slide);
        }

        setContentView(R.layout.activity_camera);
        extras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();
        pendingItemName = null;
        frameItems = new ArrayList<>();
        shapeItems = new ArrayList<>();
        glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.frame_04);
        // initialize image renderer
        renderer = new MGPUImage(this);
        renderer.renderer.drawer.setBitmap(frameBitmap);
        RenderFilter effect = new RenderFilter(7f);
        renderer.setFilter(effect);
        renderer.setGLSurfaceView(glSurfaceView);
        // initialize camera manager
        cameraManager = new CameraCompat(this);
        // Found before the switcher is built, since the switcher copies it in its constructor.
        preferredCameraId = findFrontCamera();
        cameraSwitcher = new CameraActivity.CameraSwitcher();
        findViewById(R.id.pip_switch_camera).setOnClickListener(clickListener);
        findViewById(R.id.pip_capture).setOnClickListener(clickListener);
        // The preview is forced square, screenWidth on each side. renderEffect and
        // choosePreviewSize use the same width.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        glSurfaceView.getLayoutParams().width = screenWidth;
        glSurfaceView.getLayoutParams().height = screenWidth;
        glSurfaceView.requestLayout();
        //Frame recycler
        frameAdapter = new ThumbAdapter(this, frameItems, this, "frame");
        frameRecycler = (RecyclerView) findViewById(R.id.pip_recycler);
        frameRecycler.setAdapter(frameAdapter);
        frameRecycler.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(CameraActivity.this, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager);
        // Click listeners
        renderer.setListener(this);
        findViewById(R.id.shape).setOnClickListener(clickListener);
        // Shape thumbnails start loading at once. Each result arrives through onFrameLoaded with
        // a category other than "frame".
        new LoadEffectItemAsync(this, this, "shapes", false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        shapeAdapter = new ThumbAdapter(this, shapeItems, this, "shapes");
        shapeRecycler = (RecyclerView) findViewById(R.id.shape_recycler);
        shapeRecycler.setAdapter(shapeAdapter);
        RecyclerView.LayoutManager shapeLayoutManager = new LinearLayoutManager(CameraActivity.this, LinearLayoutManager.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(shapeLayoutManager);
        findViewById(R.id.pip_gallery).setOnClickListener(clickListener);
        findViewById(R.id.more_btn).setOnClickListener(clickListener);
        // Created but not started here. On the first onResume its status is PENDING rather than
        // RUNNING, so onResume replaces it with a fresh load and starts that.
        loadTask = new LoadEffectItemAsync(CameraActivity.this, this, "frame", false);
        // An interstitial is requested at startup and shown as soon as it loads. A load error is
        // only logged.
        interstitialAd = new InterstitialAd(this,  this.getResources().getString(R.string.fb_full_id));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
                public void onInterstitialDisplayed(Ad ad){}

                public void onInterstitialDismissed(Ad ad){}

                public void onError(Ad ad, AdError error){
                    Log.e("TAG", "Interstitial ad failed to load: " + error.getErrorMessage());
                }

                public void onAdLoaded(Ad ad){
                    interstitialAd.show();
                }

                public void onAdClicked(Ad ad){}

                public void onLoggingImpression(Ad ad){}
            });
    }

    @Override
    protected void onResume() {
        // The camera opens before the render below, so renderEffect sees the isFrontCamera value
        // for the camera now open.
        cameraSwitcher.resume();
        // Skips the reload while one is running. The list is cleared first because onFrameLoaded
        // appends, so a reload would otherwise duplicate entries.
        if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            frameItems.clear();
            loadTask = new LoadEffectItemAsync(this, this, "frame", false);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        }

        if (selectedItem != null) {
            renderEffect(selectedItem);
        }

        if (pendingItemName != null) {
            Frame item = new Frame();
            // The item points at the folder named by pendingItemName inside the app's hidden .pip
            // folder, with its thumbnail at thumb.png inside that folder.
            item.setFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.pip/" + pendingItemName);
            item.setHasSource(hasSourcePhoto(item.getFolder(), item.external));
            item.setThumbPath(item.getFolder() + "/thumb.png");
            item.setExternal(true);

            new LoadEffectDetailAsync(this, item, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

            pendingItemName = null;
            // Set so that the frame list loading in parallel does not replace this item with its
            // first entry.
            detailLoaded = true;
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the camera on every pause, because a Camera held open blocks other apps and the
        // next open.
        cameraSwitcher.pause();

        super.onPause();
    }

    @Override
    public void onFrameLoaded(Frame item, String category) {
        if (category.equals("frame")) {
            frameItems.add(item);
            frameAdapter.notifyDataSetChanged();

            // automatically load a frame for show in first run
            if (!detailLoaded) {
                new LoadEffectDetailAsync(this, item, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                detailLoaded = true;
            }
        } else {
            shapeItems.add(item);
            shapeAdapter.notifyDataSetChanged();
        }
        Log.d("TAG", "Path "+item.getThumbPath());
    }

    @Override
    public void onPackLoaded(PackItem pack) {
    }

    @Override
    public void onFrameSelected(Frame item) {
        // A null item keeps the previous selection and re-renders it, if there is one.
        if (item == null) {
            item = selectedItem;
            Toast.makeText(this, "Please download Again", Toast.LENGTH_LONG).show();
        } else {
            selectedItem = item;
            // Highlights it, also when it loads after the list (a pack picked in the store)
            onRefresh();
        }
        if (item != null)
            renderEffect(item);
        // Marking detail as loaded also keeps a frame list that arrives later from overriding the
        // user's choice.
        detailLoaded = true;
    }

    @Override
    public void onClose() {
        // Opens the final screen. This activity is not finished, so it stays on the back stack.
        Intent finalScreen = new Intent(CameraActivity.this, FinalScreen.class);
        startActivity(finalScreen);
    }

    /**
     * Highlights the selected frame in the list and scrolls to it, matching by folder. The scroll
     * runs only for an index inside the list.
     */
    @Override
    public void onRefresh() {
        if (selectedItem != null) {
            for (Frame searchItem : frameItems) {
                if (searchItem.getFolder().equals(selectedItem.getFolder())) {
                    ThumbAdapter.selectedPosition = frameItems.indexOf(searchItem);
                    frameAdapter.notifyItemChanged(ThumbAdapter.selectedPosition);
                    if (ThumbAdapter.selectedPosition >= 0 && ThumbAdapter.selectedPosition < frameItems.size())
                        frameRecycler.scrollToPosition(ThumbAdapter.selectedPosition);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the shape list and returns to the frames. It leaves the activity only
        // while the frames are showing.
        if (shapeRecycler.isShown()) {
            shapeRecycler.setVisibility(View.GONE);
            frameRecycler.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds at most one open Camera. switchCamera and pause release it, and resume and
     * switchCamera open the id kept in cameraId.
     */
    private class CameraSwitcher {
        private int cameraId;
        private Camera camera;

        public CameraSwitcher() {
            cameraId = preferredCameraId;
        }

        public void resume() {
            openCamera(cameraId);
        }

        public void pause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles ids modulo the count. With 2 cameras, 1 goes to 0 and back to 1; a starting
            // id of -1 gives (−1+1)%2 = 0.
            cameraId = (cameraId + 1) % cameraManager.getCameraCount();
            openCamera(cameraId);
        }

        private void openCamera(int id) {
            camera = openCameraById(id);
            // Falls back to the first camera, e.g. the only one of a device without a front
            // camera. If that throws, the activity finishes.
            if (camera == null) {
                try{
                    // The fallback also resets cameraId, so later switches count from 0.
                    cameraId = 0;
                    camera = Camera.open(cameraId);
                }
                catch(RuntimeException e){
                    finish();
                }
            }
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                if (params != null) {
                    // Picks a preview size close to the screen width; see choosePreviewSize for
                    // the rules.
                    Camera.Size size = choosePreviewSize(screenWidth, params);
                    params.setPreviewSize(size.width, size.height);
                }
                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                camera.setParameters(params);

                // Rotation and facing are read for cameraId, which may be 0 after the fallback
                // rather than the id that was requested.
                int rotation = cameraManager.getDisplayOrientation(CameraActivity.this, cameraId);
                CameraCompat.CameraProps cameraInfo = new CameraCompat.CameraProps();
                cameraManager.readCameraInfo(cameraId, cameraInfo);
                isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                // The mirror flag goes both to the renderer's inner renderer and to setUpCamera.
                renderer.renderer.frontCamera = isFrontCamera;
                renderer.setUpCamera(camera, rotation, isFrontCamera, false);


            } else {
                finish();
            }
        }

        /**
         * Returns null instead of throwing when the open fails. openCamera treats null as the cue
         * to try camera 0.
         */
        private Camera openCameraById(int id) {
            Camera camera = null;
            try {
                camera = cameraManager.openCamera(id);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return camera;
        }

        private void releaseCamera() {
            if (camera != null) {
                // Clears the preview callback before release and nulls the field, so that a second
                // release does nothing.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Builds three layers for the renderer: the camera photo, an alpha mask and an optional
     * background. A true external flag reads images from files, otherwise from assets.
     */
    public void renderEffect(Frame item) {
        // initialize background layer
        PipBitmapRenderer background = new PipBitmapRenderer();
        // Only items with source.png get a background image and explicit photo placement.
        if (item.hasSource()) {
            if (item.external)
                background.setBitmap(BitmapFactory.decodeFile(item.getSourcePath()));
            else background.setBitmap(loadAssetBitmap(this, item.getSourcePath()));
        }


        PipBitmapRenderer photoAlpha = new PipBitmapRenderer();
        if (item.external)
            photoAlpha.setBitmap(BitmapFactory.decodeFile(item.getMaskPath()));
        else photoAlpha.setBitmap(loadAssetBitmap(this, item.getMaskPath()));
        photoAlpha.separateAlphaBlend = true;

        // initialize photo layer
        PipBitmapRenderer photo = new PipBitmapRenderer();

        // The scale maps the mask's height onto the square preview. For example, a 1080px-wide
        // screen and a 540px-tall mask give 2.0.
        float scale = (screenWidth * 1f) / photoAlpha.bitmap.getHeight();
        photo.setScaleAndSource(scale, item);
        if (item.hasSource()) {
            // Explicit placement uses the item's left, top, right and bottom, measured against the
            // mask's width.
            photo.updateVertices(new float[]{item.getLeft(), item.getTop(), item.getRight(),
                    item.getBottom()}, photoAlpha.bitmap.getWidth());
        }
        photo.keepAspect = true;
        photo.mirrored = isFrontCamera;

        photo.setItems(item.getItems(), photoAlpha.bitmap.getWidth());

        // The layers are passed as photo, mask, background, and a new set is built on every call.
        renderer.setLayers(photo, photoAlpha, background);

    }

    /**
     * Returns null when the asset cannot be opened, and the exception is only logged. If
     * BitmapFactory cannot decode the stream, the result is also null.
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
     * Starts from the first supported size, which requires a non-empty list, and handles two list
     * orders. For an ascending list such as 320, 640, 1280 with width 1080, 640 is chosen. For a
     * descending list the first size from index 1 that is at least preferredWidth wins: 1920,
     * 1280, 640 with 1080 gives 1280, and with 2000 none qualifies, so 1920 stays.
     */
    public Camera.Size choosePreviewSize(int preferredWidth, Camera.Parameters params) {
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        for (int i = 0; i < previewSizes.size(); i++) {
            Log.d("TAG", " width " + previewSizes.get(i).width);
        }
        Camera.Size previewSize = previewSizes.get(0);
        if (previewSizes.size() > 1) {

            if (previewSizes.get(0).width < previewSizes.get(1).width) {
                // ascending list: only the second size is considered
                if (preferredWidth >= previewSizes.get(1).width)
                    previewSize = previewSizes.get(1);

            } else {
                for (int i = 1; i < previewSizes.size(); i++) {
                    if (preferredWidth <= previewSizes.get(i).width) {
                        previewSize = previewSizes.get(i);
                        break;
                    }
                }
            }
        }

        return previewSize;
    }

    /**
     * A true useAssets flag checks assets for source.png, otherwise the file system.
     */
    public boolean hasSourcePhoto(String dir, boolean useAssets) {
        boolean exists = false;
        if (useAssets) {
            exists = assetExists(this, dir + "/source.png");
        } else {
            exists = new File(dir + "/source.png").exists();
        }

        return exists;
    }

    /**
     * Existence is tested by opening the asset; any IOException counts as missing.
     */
    public boolean assetExists(Context context, String filename) {
        boolean exists = true;
        AssetManager assetManager = context.getAssets();
        try {
            InputStream istr = assetManager.open(filename);
            istr.close();
        } catch (IOException e) {
            exists = false;
            Log.d("TAG", "Exception ThumbAdapter" + e.getMessage());
        }
        return exists;
    }
}
