/*
 * Camera screen that shows the live preview on a GLSurfaceView through a filter group. The group
 * always starts with a brightness filter, which the seek bar controls, followed by the preset or
 * lookup filter picked in the thumbnail list. CameraController opens the camera in onResume and
 * releases it in onPause. The shutter asks the renderer for a capture. The editor button picks an
 * image (request 3), opens it in the image editor (request 4), decodes the edited result into
 * static fields and starts FinalScreen. An interstitial ad is loaded on create and shown once it
 * loads.
 */
package com.renlara.selfieplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renlara.selfieplus.camera.CameraProvider;
import com.renlara.selfieplus.pip.FinalScreen;
import com.renlara.selfieplus.pip.GalleryActivity;
import com.renlara.selfieplus.pip.render.MGPUImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.PresetFilter;
import jp.co.cyberagent.android.gpuimage.PresetFilters;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

public class SelfieActivity extends Activity{


    final int toneStep=3;
    final int maxStep=4;
    /**
     * Static, so it outlives the instance; onCreate resets it to 0.
     */
    static int selectedThumb = 0;
    /**
     * Set to the preview orientation each time a camera opens.
     */
    static int cameraOrientation=0;
    static int screenWidth;
    static int screenHeight;
    /**
     * Position last passed to applyFilter; the seek bar and the camera switch reapply it.
     */
    int filterIndex = 0;
    ImageButton switchCameraButton;
    ContextHolder contextHolder;
    private CameraController cameraController;
    LinearLayout galleryButton,editorButton;
    RelativeLayout pleaseWaitLayout;
    GLSurfaceView glSurfaceView;
    private CameraProvider cameraManager;
    private GPUImageFilterGroup filterGroup;
    GPUImageBrightnessFilter filterBase;
    PresetFilter filter;
    ArrayList<GPUImageFilter> filters;
    /**
     * Holds the decoded editor result, which is also handed to FinalScreen.sourceBitmap.
     */
    public static Bitmap capturedBitmap;
    MGPUImage gpuImage;
    private RecyclerView filterList;
    FilterThumbAdapter filterAdapter;
    boolean cropPending=false;

    TextView filterName;


    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Uri imageUri;

    GPUImageToneCurveFilter toneCurve;

    private InterstitialAd interstitialAd;
    Bundle adConfig;

    /**
     * One listener for the three bottom buttons, chosen by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.gallery :
                    intent = new Intent(SelfieActivity.this, GalleryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.editor :
                    intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 3 is matched in onActivityResult, which then opens the editor.
                    startActivityForResult(intent, 3);
                    break;
                case R.id.cam :
                    // A camera capture starts with this flag false; only the editor path sets it
                    // true, in onActivityResult.
                    FinalScreen.resultPending=false;
                    // Ask the renderer to capture the next frame
                    gpuImage.renderer.captureRequested = true;
                    break;
                default :
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and fullscreen flags are set before setContentView, which the no-title request
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        adConfig=new FacebookAdapter.FacebookExtrasBundleBuilder().build();


        // Preferences file named after the package, private to this app.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        contextHolder = new ContextHolder(this);
        filterSeekBar=(SeekBar)findViewById(R.id.filterseekbar);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Brightness only changes when the drag ends, not during it. Progress 50 becomes 0.5
            // on the shared filterBase, and applyFilter rebuilds the group and asks for a render
            // so the preview updates.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                filterBase.setBrightness(seekBar.getProgress() / 100f);
                applyFilter(filterIndex);

            }
        });
        selectedThumb=0;
        filters = new ArrayList<>();
        // thumbs and filterNames are field initializers, so they are already filled here even
        // though they are declared further down.
        filterAdapter =new FilterThumbAdapter(this,thumbs,filterNames,false);
        filterList=(RecyclerView)findViewById(R.id.recycler_view);
        LinearLayoutManager llm=new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        filterList.setLayoutManager(llm);
        filterList.setAdapter(filterAdapter);

        pleaseWaitLayout=(RelativeLayout)findViewById(R.id.please_wait);

        // Kept static so other classes can read the screen size.
        screenWidth=getResources().getDisplayMetrics().widthPixels;
        screenHeight=getResources().getDisplayMetrics().heightPixels;


        switchCameraButton = (ImageButton)findViewById(R.id.switch_camera);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraController.switchCamera();
            }
        });

        filterBase = new GPUImageBrightnessFilter();
        gpuImage = new MGPUImage(this);
        glSurfaceView = (GLSurfaceView)findViewById(R.id.glsurfaceView);
        ViewGroup.LayoutParams params=glSurfaceView.getLayoutParams();
        // Makes the preview 4:3 tall for the screen width; a 1080 px wide screen gives 1440 px.
        params.height=screenWidth*4/3;
        gpuImage.setGLSurfaceView(glSurfaceView);
        toneCurve = new GPUImageToneCurveFilter();
        toneCurve.setFromCurveFileInputStream(getResources().openRawResource(R.raw.tone_cuver_sample));
        filter = PresetFilters.create(this,1);
        // The first chain holds only the brightness filter; applyFilter later adds the chosen
        // filter after it.
        filters.add(filterBase);
        filterGroup = new GPUImageFilterGroup(filters);
        gpuImage.setFilter(filterGroup);

        cameraManager = new CameraProvider(this);

        // Must exist before onResume, which finishes the screen if it is null.
        cameraController = new CameraController();
        // Replaces the controller's default index of 1.
        cameraController.cameraIndex = getDefaultCameraId();

        galleryButton = (LinearLayout) findViewById(R.id.gallery);
        galleryButton.setOnClickListener(clickListener);

        editorButton = (LinearLayout) findViewById(R.id.editor);
        editorButton.setOnClickListener(clickListener);

        View cam = findViewById(R.id.cam);
        cam.setOnClickListener(clickListener);

        filterName = (TextView) findViewById(R.id.show_filter_name);

        //Initialising interstitial
        interstitialAd = new InterstitialAd(this,getResources().getString(R.string.fb_full_id));
        // The listener below shows the ad as soon as it loads; a load error is only logged, and
        // the screen works without the ad.
        interstitialAd.loadAd();    // Calling this loads the interstitial
        //Setting Listener
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }

    @Override
    protected void onPause() {
        //pausing and releasing camera
        cameraController.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {

        // A null controller means setup failed, so the screen closes instead of running without a
        // camera.
        if(cameraController!=null){
            cameraController.resume();
        }
        else {
            Toast.makeText(this, "Camera Error,Try Again", Toast.LENGTH_SHORT).show();
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Does nothing until a picked image URI exists. Request code 4 sends the result back to
     * onActivityResult.
     */
    public void launchEditor(){
        if(imageUri != null) {
            cropPending=true;
            // Create the builder
            Intent imageEditorIntent = new AdobeImageIntent.Builder(SelfieActivity.this)
                    .setData(imageUri)
                    .build();

            startActivityForResult(imageEditorIntent, 4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Case 3 reads the picked URI from the data, and
        // case 4 reads the "extra-output-uri" extra; one that can't be read is dropped too.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 3:
                    imageUri = data.getData();
                    launchEditor();
                    break;
                case 4:
                    imageUri = data.getParcelableExtra(
                            "extra-output-uri");
                    InputStream imageStream = null;
                    try {
                        imageStream = getContentResolver().openInputStream(imageUri);
                        // Decoded at full size, with no sampling and no orientation fix.
                        capturedBitmap = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Hands the bitmap over through static fields and sets the pending flag before
                    // FinalScreen starts.
                    FinalScreen.sourceBitmap=capturedBitmap;
                    FinalScreen.resultPending=true;
                    startActivity(new Intent(SelfieActivity.this, FinalScreen.class));
            }
        }
    }

    SeekBar filterSeekBar;

    /**
     * Owns the single open Camera; resume and pause pair with the activity's lifecycle.
     */
    private class CameraController {
        private Camera camera;
        private int cameraIndex = 1;

        public void resume() {
            openCamera(cameraIndex);
        }

        public void pause() {
            releaseCamera();
        }

        /**
         * Cycles through cameras by index. With 2 cameras, 1 goes to 0 and back to 1; with one
         * camera it stays 0. The old camera is released before the next one opens.
         */
        public void switchCamera() {
            releaseCamera();
            cameraIndex = (cameraIndex + 1) % cameraManager.getNumberOfCameras();

            openCamera(cameraIndex);

            // Reapply the current filter to the new camera
            applyFilter(filterIndex);
        }

        /**
         * Every caller passes the cameraIndex field, so the parameter and this.cameraIndex below
         * refer to the same camera.
         */
        private void openCamera(int cameraIndex) {

            camera = acquireCamera(cameraIndex);
            if (camera == null) {
                // A camera that can't be opened, e.g. one in use by another app, ends the screen.
                Toast.makeText(SelfieActivity.this, "Camera Error,Try Again", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the default focus
            // mode stays.
            if(parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            int orientation = cameraManager.getPreviewOrientation(SelfieActivity.this, this.cameraIndex);
            cameraOrientation=orientation;
            // Mirror the preview for front-facing cameras
            CameraProvider.CameraInfo info =
                    new CameraProvider.CameraInfo();
            cameraManager.getCameraInfo(this.cameraIndex, info);
            // Front-facing cameras are mirrored, so the preview looks like a mirror to the user.
            boolean flipHorizontal = info.facing
                    == Camera.CameraInfo.CAMERA_FACING_FRONT;

            gpuImage.setUpCamera(camera, orientation, flipHorizontal, false);
        }

        /**
         * Any exception while opening is logged and turned into null, which openCamera handles by
         * closing the screen.
         */
        private Camera acquireCamera(int cameraIndex) {
            Camera camera = null;
            try {
                camera = cameraManager.openCamera(cameraIndex);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Camera", "Instance" + e.getMessage());
            }

            return camera;
        }

        private void releaseCamera() {
            // The guard lets pause run after a failed open, or twice in a row, without error.
            if (camera == null) return;
            // Important: remember clean preview callback
            camera.setPreviewCallback(null);
            camera.release();
            // Cleared so the next release and the null check in openCamera see no camera.
            camera = null;
        }
    }

    /**
     * Each call sets alpha back to 1 and then fades to 0 over 1000 ms. The view stays VISIBLE,
     * just transparent.
     */
    public void showFilterName(String name) {
        filterName.setAlpha(1);
        filterName.setVisibility(View.VISIBLE);
        filterName.setText(name);
        filterName.animate().alpha(0.0f).setDuration(1000);
    }
    /**
     * 31 names, indexed the same as thumbs and applyFilter positions: 0 to 17 are presets, 18 to
     * 30 are lookups.
     */
    String[] filterNames = new String[] {
            "None", "Amaro", "Rise", "Hudson","XproII","Sierra","Lomofi",
            "EarlyBird","Sutro","Toaster","Brannan","InkWell","Walden",
            "Hefe","Valencia","NasheVille","1977","LordKelvin",
            "Lookup_0","Lookup_1","Lookup_2","Lookup_3","Lookup_4","Lookup_5",
            "Lookup_6","Lookup_7","Lookup_8","Lookup_9","Lookup_10","Lookup_11",
            "Lookup_12"
    };

    int[] thumbs = new int[]{
              R.drawable.thumb_0f, R.drawable.thumb_1f,
              R.drawable.thumb_2f, R.drawable.thumb_3f,
              R.drawable.thumb_4f, R.drawable.thumb_5f,
              R.drawable.thumb_6f, R.drawable.thumb_7f,
              R.drawable.thumb_8f, R.drawable.thumb_9f,
             R.drawable.thumb_10f,R.drawable.thumb_11f,
             R.drawable.thumb_12f,R.drawable.thumb_13f,
             R.drawable.thumb_14f,R.drawable.thumb_15f,
             R.drawable.thumb_16f,R.drawable.thumb_17f,
             R.drawable.thumb_18f,R.drawable.thumb_19f,
             R.drawable.thumb_20f,R.drawable.thumb_21f,
             R.drawable.thumb_22f,R.drawable.thumb_23f,
             R.drawable.thumb_24f,R.drawable.thumb_25f,
             R.drawable.thumb_26f,R.drawable.thumb_27f,
             R.drawable.thumb_28f,R.drawable.thumb_29f,
             R.drawable.thumb_30f        };

    /**
     * 13 lookup images for positions 18 to 30; position 18 uses index 0.
     */
    int[] lookupImages=new int[]{R.drawable.lookup_0,R.drawable.lookup_1,R.drawable.lookup_2,R.drawable.lookup_3,R.drawable.lookup_4,
            R.drawable.lookup_5,R.drawable.lookup_6,R.drawable.lookup_7,R.drawable.lookup_8,R.drawable.lookup_9,R.drawable.lookup_10,
            R.drawable.lookup_11,R.drawable.lookup_12};

    public int getDefaultCameraId(){
        // Uses index 1 when there is more than one camera, else 0.
        if(Camera.getNumberOfCameras()>1) return 1;
        return 0;
    }


    /**
     * Valid positions are 0 to 30. The list is cleared and rebuilt each time, so the group always
     * holds the shared brightness filter plus one chosen filter, and brightness carries over
     * between choices. Example: position 20 decodes lookupImages[2] into a new lookup filter.
     */
    public void applyFilter(int position) {
        filterIndex = position;
        // The first 18 entries are preset filters, the rest are lookup tables
        if(position<18){
            filter = PresetFilters.create(this,position);
            filters.clear();
            filters.add(filterBase);
            filters.add(filter);
        }
        else {
            GPUImageLookupFilter lookupFilter=new GPUImageLookupFilter();
            // The lookup bitmap is decoded again on every call, including reapplies from the seek
            // bar.
            lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), lookupImages[position-18]));
            filters.clear();
            filters.add(filterBase);
            filters.add(lookupFilter);
        }
        // A new group is built from the updated list, then the preview is asked to render with it.
        filterGroup = new GPUImageFilterGroup(filters);
        gpuImage.setFilter(filterGroup);
        gpuImage.requestRender();

    }

}
