/*
 * Drives the collage screen. On creation it launches a multi-image picker. Once at least two
 * photos come back, it starts LoadMaskItemAsync for the layout kind in MainActivity.collageKind,
 * using a tag built from the photo count. Layout items arrive one at a time through onItemLoaded.
 * The first classic one is shown at once by showMask, which sizes CollageView and starts
 * LoadMaskDetailAsync, whose pieces come back through onMasksLoaded. Three tabs switch between the
 * layout lists, the background pickers and the margin seek bar. Done captures the view into
 * MainActivity.collageBitmap before opening TextActivity.
 */
package com.renlara.selfieplus.photo_collage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.renlara.selfieplus.MainActivity;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.TextActivity;

import java.util.ArrayList;

public class GridActivity extends AppCompatActivity implements MaskListener{

    CollageView collageView;
    /**
     * Static tags that loadMasks replaces with a count-specific form such as classic/classic_3.
     * onItemLoaded compares incoming tags against whatever value is current.
     */
    static String classicTag = "classic";
    static String stylishTag = "stylish";
    ArrayList<AssetItem> classicItems;
    ArrayList<AssetItem> stylishItems;
    ThumbnailAdapter classicAdapter;
    ThumbnailAdapter stylishAdapter;
    ArrayList<Image> pickedImages;
    RecyclerView backgroundRecycler;
    LinearLayout seekContainer;
    RecyclerView classicRecycler;
    RecyclerView stylishRecycler;
    RecyclerView colorRecycler;
    /**
     * Kept so that showing another layout can cancel a detail load that is still running.
     */
    LoadMaskDetailAsync detailTask;
    /**
     * True until the first classic layout item is shown; it also stops a later picker result from
     * starting another load.
     */
    boolean firstSelection = true;
    ArrayList<CollageMask> maskPieces;
    SeekBar marginSeek;

    LinearLayout layoutsTab;
    LinearLayout backgroundTab;
    LinearLayout effectsTab;

    /**
     * Resource ids for background patterns; setCollageImage receives an index into this array.
     */
    int[] backgroundIds = {
            R.drawable.bg_1,
            R.drawable.bg_2,
            R.drawable.bg_3,
            R.drawable.bg_4,
            R.drawable.bg_5,
            R.drawable.bg_6,
            R.drawable.bg_7,
            R.drawable.bg_8,
            R.drawable.bg_9,
            R.drawable.bg_10,
            R.drawable.bg_11,
            R.drawable.bg_12,
            R.drawable.bg_13,
            R.drawable.bg_14,
            R.drawable.bg_15,
            R.drawable.bg_16,
            R.drawable.bg_17,
            R.drawable.bg_18,
            R.drawable.bg_19,
            R.drawable.bg_20,
            R.drawable.bg_21,
            R.drawable.bg_22,
            R.drawable.bg_23,
            R.drawable.bg_24,
            R.drawable.bg_26,
            R.drawable.bg_27,
            R.drawable.bg_28
    };

    int screenWidth = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        maskPieces = new ArrayList<CollageMask>();
        // The thumbnail adapters share a static selection index, so it is reset for each new
        // screen.
        ThumbnailAdapter.selectedIndex = 0;
        // Opens the picker at once with a limit of four images; its result arrives in
        // onActivityResult.
        ImagePicker.with(this).setToolbarColor("#212121").setStatusBarColor("#000000").setToolbarTextColor("#FFFFFF").setToolbarIconColor("#FFFFFF").setProgressBarColor("#4CAF50").setBackgroundColor("#212121")
                .setCameraOnly(false).setMultipleMode(true).setFolderMode(true).setShowCamera(true).setFolderTitle("Albums").setImageTitle("Galleries").setDoneTitle("Done").setLimitMessage("You have reached selection limit").setMaxSize(4).setSavePath("ImagePicker").setKeepScreenOn(true).start();
        collageView = (CollageView)findViewById(R.id.collage_view);
        classicItems = new ArrayList<AssetItem>();
        stylishItems = new ArrayList<AssetItem>();
        classicRecycler = (RecyclerView)findViewById(R.id.collage_thumb_recycler_view);
        stylishRecycler = (RecyclerView)findViewById(R.id.stylish_thumb_recycler_view);
        classicAdapter = new ThumbnailAdapter(this,classicItems,this,classicTag);
        stylishAdapter = new ThumbnailAdapter(this,stylishItems,this,stylishTag);
        classicRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        stylishRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        layoutsTab = (LinearLayout)findViewById(R.id.layouts);
        backgroundTab = (LinearLayout)findViewById(R.id.background);
        effectsTab = (LinearLayout)findViewById(R.id.effects);

        layoutsTab.setOnClickListener(tabClickListener);
        backgroundTab.setOnClickListener(tabClickListener);
        effectsTab.setOnClickListener(tabClickListener);

        seekContainer = (LinearLayout)findViewById(R.id.seek_cont);
        marginSeek = (SeekBar)findViewById(R.id.margin_seek);
        // Each progress change goes straight to CollageView as the gap width between pieces.
        marginSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(collageView != null)
                    collageView.setPathMargin(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        colorRecycler = (RecyclerView)findViewById(R.id.background_color_recycler);
        // Both background adapters get the same id array and differ only by their mode string.
        BackgroundAdapter colorAdapter = new BackgroundAdapter(this,backgroundIds,"color");
        colorRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        colorRecycler.setAdapter(colorAdapter);

        backgroundRecycler = (RecyclerView)findViewById(R.id.background_recycler);
        BackgroundAdapter adapter = new BackgroundAdapter(this,backgroundIds,"bg");
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        backgroundRecycler.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(tabClickListener);
        findViewById(R.id.done).setOnClickListener(tabClickListener);

        // The ad is shown as soon as it finishes loading, and a load error is only logged.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_full_id));
        interstitialAd.loadAd();
        // Set the AdListener
        interstitialAd.setAdListener(new InterstitialAdListener(){

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("TAG", "Interstitial ad failed to load: " + error.getErrorMessage());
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

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab first clears all tab highlights and panels, then highlights itself and
            // shows its own panel, so only one panel is open at a time.
            switch (v.getId()){
                case R.id.layouts:
                    hideTabBackgrounds();
                    hideAllPanels();
                    layoutsTab.setBackgroundColor(getResources().getColor(R.color.clg_bg));
                    // Only the list matching the chosen layout kind is shown.
                    if(MainActivity.collageKind.equals("classic"))
                        classicRecycler.setVisibility(View.VISIBLE);
                    else
                        stylishRecycler.setVisibility(View.VISIBLE);
                        break;
                case R.id.background:
                    hideTabBackgrounds();
                    hideAllPanels();
                    backgroundTab.setBackgroundColor(getResources().getColor(R.color.clg_bg));
                    backgroundRecycler.setVisibility(View.VISIBLE);
                    colorRecycler.setVisibility(View.VISIBLE);
                    break;
                case R.id.effects:
                    hideTabBackgrounds();
                    hideAllPanels();
                    effectsTab.setBackgroundColor(getResources().getColor(R.color.clg_bg));
                    seekContainer.setVisibility(View.VISIBLE);
                    break;
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.done:
                    // The drawing cache captures the view as drawn, including any tiled background
                    // drawable, and reaches TextActivity through a static field on MainActivity.
                    collageView.setDrawingCacheEnabled(true);
                    collageView.buildDrawingCache();
                    MainActivity.collageBitmap = collageView.getDrawingCache();
                    Intent textScreen = new Intent(GridActivity.this, TextActivity.class);
                    startActivity(textScreen);
                    break;
                default:
                    break;
            }
        }
    };
    public void hideTabBackgrounds(){
        layoutsTab.setBackgroundColor(Color.TRANSPARENT);
        backgroundTab.setBackgroundColor(Color.TRANSPARENT);
        effectsTab.setBackgroundColor(Color.TRANSPARENT);
    }
    public void hideAllPanels(){
        classicRecycler.setVisibility(View.GONE);
        stylishRecycler.setVisibility(View.GONE);

        colorRecycler.setVisibility(View.GONE);
        backgroundRecycler.setVisibility(View.GONE);
        seekContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemLoaded(AssetItem item, String tag) {
        // Incoming tags are compared with the current classicTag, which loadMasks has already
        // extended with the photo count; any other tag is treated as stylish.
        if(tag.equals(classicTag)) {
            // Only the first classic item is displayed automatically; stylish items are only added
            // to their list.
            if(firstSelection) {
                showMask(item);
                firstSelection = false;
            }
            classicItems.add(item);
            classicAdapter.notifyDataSetChanged();
        }else{
            stylishItems.add(item);
            stylishAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMasksLoaded(ArrayList<CollageMask> masks) {
        if(collageView != null) {
            collageView.setMaskArrayList(masks);
        }
        // Called on the UI thread, so setMaskArrayList, including its bitmap decoding, runs there;
        // the redraw is posted after it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                collageView.invalidate();
            }
        });
    }

    public void showMask(AssetItem item){
        if(collageView != null) {
            // The view keeps the screen width and takes its height from the item's proportions: a
            // 600x800 item on a 1080-pixel screen gives 1440.
            float ratio = 1.0f *item.getWidth()/item.getHeight();
            collageView.getLayoutParams().width = screenWidth;
            collageView.getLayoutParams().height = (int)(1.0f * screenWidth /ratio);
            collageView.setMaskItem(item);
            // A detail load still running for an earlier layout is cancelled before a new one
            // starts on the thread pool.
            if(detailTask != null && detailTask.getStatus() == AsyncTask.Status.RUNNING){
                detailTask.cancel(true);
            }
            detailTask = new LoadMaskDetailAsync(this,item,this);
            detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // A cancelled pick, or fewer than two images, closes the screen.
        if (requestCode == 100 && resultCode == RESULT_OK
                && data != null) {
            pickedImages = data.getParcelableArrayListExtra("ImagePickerImages");
            // Two or more photos are needed, and loading starts only while no layout has been
            // shown yet.
            if(pickedImages.size() > 1) {
                if(firstSelection) {
                    loadMasks(pickedImages,MainActivity.collageKind);
                    // setMaskArrayList reads this list, so it must be in place before any masks
                    // are delivered.
                    collageView.setImagesArrayList(pickedImages);
                }
            }else{
                finish();
                Toast.makeText(this,"Please select more than one Image", Toast.LENGTH_LONG).show();
            }
        }else{
            finish();
            Toast.makeText(this,"Please select more than one Image",Toast.LENGTH_LONG).show();
        }
    }

    public void loadMasks(ArrayList<Image> images, String type){

            // type comes from MainActivity.collageKind and is compared with the current tag, which
            // matches only because onDestroy puts classicTag back to classic. With three photos
            // the tag becomes classic/classic_3.
            if (type.equals(classicTag)) {
                classicTag = "classic/classic_" + images.size();
                classicRecycler.setVisibility(View.VISIBLE);
                // The adapter is attached after the task starts; items reach it through
                // onItemLoaded and notifyDataSetChanged.
                new LoadMaskItemAsync(this, this, classicTag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                classicRecycler.setAdapter(classicAdapter);
            } else {
                stylishTag = "stylish/stylish_" + images.size();
                    new LoadMaskItemAsync(this, this, stylishTag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    stylishRecycler.setVisibility(View.VISIBLE);
                    stylishRecycler.setAdapter(stylishAdapter);
            }
            layoutsTab.setBackgroundColor(getResources().getColor(R.color.clg_bg));

    }

    private InterstitialAd interstitialAd;

    @Override
    protected void onDestroy() {
        // Resetting the static tags lets the next screen's loadMasks match type against plain
        // classic again; otherwise a later session would fall into the stylish branch.
        classicTag = "classic";
        stylishTag = "stylish";
        // Frees the collage buffers when the screen is destroyed.
        if(collageView != null)
        collageView.recycleBitmaps();
        super.onDestroy();
    }

    public void refreshCollage(){
        if(collageView != null){
        }
    }
    public void setCollageColor(int color){
        if(collageView != null){
            // Calls CollageView's override, which fills its composite buffer instead of the view
            // background.
            collageView.setBackgroundColor(color);
        }
    }
    public void setCollageImage(int index){
        // The color is set to transparent so the tiled drawable, set as the view background, shows
        // through. It is an index into backgroundIds, not a resource id.
        collageView.setBackgroundColor(Color.TRANSPARENT);
        Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        BitmapShader shader = new BitmapShader(BitmapFactory.decodeResource(getResources(),backgroundIds[index]), Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        imagePaint.setShader(shader);
        BitmapDrawable drawable = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),backgroundIds[index]));
        // Repeat tiling in both directions fills the view with the pattern instead of stretching a
        // single copy.
        drawable.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        drawable.setGravity(Gravity.CENTER);
        collageView.setBackground(drawable);

    }
}
