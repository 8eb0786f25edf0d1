/*
 * Runs the photo editor screen: the user picks a gallery image, which is decoded at about half the
 * screen size, rotated to match its EXIF tag and given to the EditView as both its working image
 * and its original. Bottom buttons open one horizontal thumbnail list at a time (background,
 * shape, filter) or the text panel. Taps in those lists come back through onItemSelected with a
 * kind string that picks the branch. Filters are run by GPUImage on the unfiltered scaled bitmap,
 * and typed text is rendered from a TextView into a rounded sticker bitmap. Banner, dialog and
 * interstitial ads load alongside, and the back key first closes panels before leaving.
 */
package com.renlara.selfieplus.insta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renlara.selfieplus.FacebookAdapter;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.pip.FinalScreen;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.PresetFilters;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Implements OnItemSelectedListener so that each ThumbAdapter built in onCreate can report taps
 * back to onItemSelected.
 */
public class EditorActivity extends AppCompatActivity implements OnItemSelectedListener {

    /**
     * These static fields are shared by every instance and outlive a single screen; onDestroy
     * clears scaledBitmap, originalBitmap and activity, but leaves imageUri and cachedBitmap set.
     */
    public static Bitmap cachedBitmap = null;
    /**
     * The unfiltered, orientation-corrected decode of the picked image. applyFilter always starts
     * from it, so a new filter replaces the previous one instead of stacking on it.
     */
    static Bitmap scaledBitmap;
    static Activity activity = null;
    static Uri imageUri = null;
    /**
     * A second, independent decode of the same image, given to the EditView as its original image,
     * so filters never touch it.
     */
    public static Bitmap originalBitmap = null;
    static int counter = 0;
    /**
     * Sent with the gallery pick intent and matched in onActivityResult. Being a final field with
     * a constant initializer, it can serve as a switch case label.
     */
    final public int pickRequestCode = 10;
    /**
     * One GPUImage is reused for every filter; applyFilter replaces its image and filter on each
     * call.
     */
    GPUImage gpuImage;
    GPUImageFilter gpuFilter;
    ProgressBar progressBar;
    TextView backButton, doneButton;
    SeekBar blurSeekBar;
    /**
     * Set when a back press has closed the panels, so the next back press leaves; every panel
     * button clears it again.
     */
    boolean exitPending = false;
    Bundle extras;
    /**
     * backgroundIndex remembers the last background choice so that reopening the background panel
     * shows the blur slider when it is 0. halfWidth and halfHeight are the decode target size.
     */
    int backgroundIndex,halfWidth,halfHeight;
    RelativeLayout blurContainer;
    private InterstitialAd interstitialAd;
    int backgroundIds[] = {};
    /**
     * Indexed by the shape list position in onItemSelected. Position 0 means no shape, so
     * shapeIds[0] is never passed to setShape.
     */
    int shapeIds[] = {R.drawable.shape_1, R.drawable.shaped_06, R.drawable.shaped_10, R.drawable.shaped_12,
            R.drawable.shaped_14, R.drawable.shaped_15, R.drawable.shaped_17, R.drawable.shaped_19, R.drawable.shaped_20,
            R.drawable.shaped_21, R.drawable.shaped_24, R.drawable.shaped_25, R.drawable.shaped_27, R.drawable.shaped_28,
            R.drawable.shaped_29, R.drawable.shaped_30, R.drawable.shaped_32, R.drawable.shaped_37, R.drawable.shaped_39,
            R.drawable.shaped_45};
    /**
     * The tapped position in this list is passed as the preset index to PresetFilters.create, so
     * the order here pairs each thumbnail with a preset.
     */
    int filterThumbIds[] = {R.drawable.thumb_0f, R.drawable.thumb_1f, R.drawable.thumb_2f, R.drawable.thumb_3f, R.drawable.thumb_4f,
            R.drawable.thumb_5f, R.drawable.thumb_6f, R.drawable.thumb_7f, R.drawable.thumb_8f, R.drawable.thumb_9f, R.drawable.thumb_10f,
            R.drawable.thumb_11f, R.drawable.thumb_12f, R.drawable.thumb_13f, R.drawable.thumb_14f, R.drawable.thumb_15f, R.drawable.thumb_16f,
            R.drawable.thumb_17f};
    RecyclerView shapeRecycler, filterRecycler, bgRecycler, fontRecycler, fontColorRecycler, backRecycler;
    EditView editView;
    RelativeLayout addTextLayout;
    TextView overlayText;
    EditText editText;
    SeekBar fontSizeSeek;
    AdView bannerAdView, dialogAdView;
    boolean exitConfirmed = false;
    Dialog exitDialog;
    float density = 1.0f;
    /**
     * Starts as 20, is scaled by density once in onCreate, then follows the font size slider.
     */
    int textSize = 20;
    /**
     * One listener serves all editor buttons and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.done:
                    // Publishing needs a picked image. The EditView publishes its result before
                    // FinalScreen starts, and this editor stays below it in the back stack.
                    if (editView.image != null) {
                        editView.publishBitmap();
                        Intent intent = new Intent(EditorActivity.this, FinalScreen.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(EditorActivity.this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.gallery_btn:
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, pickRequestCode);
                    break;
                case R.id.bg:
                    // Each panel button first hides the other panels and clears exitPending, so a
                    // back press then closes this panel before it can exit.
                    hideOptionPanels();
                    exitPending = false;
                    // The blur slider belongs to background position 0, so it reappears only when
                    // blur was the last background chosen.
                    if (backgroundIndex == 0) {
                        blurContainer.setVisibility(View.VISIBLE);
                    }
                    bgRecycler.setVisibility(View.VISIBLE);
                    break;
                case R.id.layout:
                    hideOptionPanels();
                    exitPending = false;
                    shapeRecycler.setVisibility(View.VISIBLE);
                    break;
                case R.id.filter:
                    hideOptionPanels();
                    exitPending = false;
                    filterRecycler.setVisibility(View.VISIBLE);
                    break;
                case R.id.addtext:
                    hideOptionPanels();
                    exitPending = false;
                    if (editView.image != null) {
                        addTextLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(EditorActivity.this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.donetext:
                    // Empty text is ignored and the panel stays open.
                    if (editText.getText().length() > 0) {
                        addTextLayout.setVisibility(View.GONE);
                        applyTextOverlay();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window features must be requested before setContentView, which is called below;
        // Android throws if a feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Slide transitions exist only from Lollipop on; the same 400 ms slide is used for leaving
        // and for entering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setDuration(400);
            getWindow().setExitTransition(slide);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setDuration(400);
            getWindow().setEnterTransition(slide);
        }
        setContentView(R.layout.activity_editor);
        // Must run before FontListAdapter is built further down, because the adapter keeps the
        // fontNames array it is given.
        loadFontNames();
        editView = (EditView) findViewById(R.id.editView);
        // This static reference is set here and cleared in onDestroy.
        activity = this;
        // Half the screen in each dimension is the target size for decoding picked images.
        halfHeight = getResources().getDisplayMetrics().heightPixels/2;
        halfWidth = getResources().getDisplayMetrics().widthPixels/2;
        bannerAdView = (AdView) findViewById(R.id.adView);
        // The banner request passes extras as the network extras bundle for FacebookAdapter.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build();
        bannerAdView.loadAd(bannerRequest);
        gpuImage = new GPUImage(this);
        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);
        doneButton = (TextView) findViewById(R.id.done);
        doneButton.setOnClickListener(clickListener);
        blurSeekBar = (SeekBar) findViewById(R.id.blurSeekbar);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is divided by 4: progress 50 gives a radius of 12.5, the same default
                // radius set when an image is picked or blur is chosen.
                editView.setBlurRadius(seekBar.getProgress() * 1.0f / 4f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bgRecycler = (RecyclerView) findViewById(R.id.bg_recycler);
        shapeRecycler = (RecyclerView) findViewById(R.id.shape_recycler);
        // The kind strings given here are the keys onItemSelected switches on.
        ThumbAdapter bgListAdapter = new ThumbAdapter(this, backgroundIds, this, "background");
        ThumbAdapter shapeListAdapter = new ThumbAdapter(this, shapeIds, this, "shape");
        bgRecycler.setAdapter(bgListAdapter);
        shapeRecycler.setAdapter(shapeListAdapter);
        shapeRecycler.setItemAnimator(new DefaultItemAnimator());
        bgRecycler.setItemAnimator(new DefaultItemAnimator());
        findViewById(R.id.layout).setOnClickListener(clickListener);
        findViewById(R.id.gallery_btn).setOnClickListener(clickListener);
        findViewById(R.id.filter).setOnClickListener(clickListener);
        findViewById(R.id.bg).setOnClickListener(clickListener);
        filterRecycler = (RecyclerView) findViewById(R.id.filter_recycler);
        ThumbAdapter filterListAdapter = new ThumbAdapter(this, filterThumbIds, this, "filter");
        filterRecycler.setAdapter(filterListAdapter);
        filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shapeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        blurContainer = (RelativeLayout) findViewById(R.id.blur_container);
        blurContainer.setVisibility(View.GONE);

        density = getResources().getDisplayMetrics().density;
        // Builds the exit dialog and starts loading its 300x250 ad during onCreate.
        setupBannerDialog();

        addTextLayout = (RelativeLayout) findViewById(R.id.addtextLayout);
        fontColorRecycler = (RecyclerView) findViewById(R.id.font_color_recycler);
        backRecycler = (RecyclerView) findViewById(R.id.back_recycler);
        fontRecycler = (RecyclerView) findViewById(R.id.font_recycler);
        fontSizeSeek = (SeekBar) findViewById(R.id.fontSizeSeek);
        overlayText = (TextView) findViewById(R.id.textView);
        editText = (EditText) findViewById(R.id.edit_Text);

        // Both colour adapters are given overlayText, one built with the kind background and one
        // with font.
        BackColorAdapter backColorAdapter = new BackColorAdapter(this, overlayText, "background");
        BackColorAdapter fontColorAdapter = new BackColorAdapter(this, overlayText, "font");
        backRecycler.setAdapter(backColorAdapter);
        fontColorRecycler.setAdapter(fontColorAdapter);
        LinearLayoutManager backLayoutManager = new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager fontColorLayoutManager = new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false);
        FontListAdapter fontListAdapter = new FontListAdapter(EditorActivity.this, fontNames, overlayText);
        fontRecycler.setAdapter(fontListAdapter);
        fontRecycler.setLayoutManager(fontLayoutManager);
        backRecycler.setLayoutManager(backLayoutManager);
        fontColorRecycler.setLayoutManager(fontColorLayoutManager);
        // The compound assignment multiplies by the float density and truncates back to int: with
        // density 2.625, 20 becomes 52.5, cut down to 52.
        textSize *= getResources().getDisplayMetrics().density;
        // setTextSize(float) takes sp, and the slider starts at the same number, so the slider
        // position matches the initial size.
        overlayText.setTextSize(textSize);
        fontSizeSeek.setProgress(textSize);
        findViewById(R.id.addtext).setOnClickListener(clickListener);
        findViewById(R.id.donetext).setOnClickListener(clickListener);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pads the text with a space on each side, so the rendered sticker keeps a margin
                // around the letters.
                overlayText.setText(" " + s.toString() + " ");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        fontSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The raw slider value becomes the size in sp, without the density scaling applied
                // to the initial value.
                textSize = i;
                overlayText.setTextSize(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The unit id comes from resources. The listener below shows the interstitial the moment
        // it loads, and load errors are only logged.
        interstitialAd = new InterstitialAd(EditorActivity.this, getResources().getString(R.string.fb_full_id));
        interstitialAd.loadAd();

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Interstitial ad failed to load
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

    @Override
    protected void onDestroy() {
        // The ads are destroyed before super.onDestroy. The edit view's bitmaps are recycled
        // after it, and dropped here with this activity, so the next editor's EditView does not
        // pick them up.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        dialogAdView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
        editView.recycleBitmaps();
        scaledBitmap = originalBitmap = null;
        activity = null;
    }

    @Override
    protected void onPause() {
        // The banner follows the activity's lifecycle: it is paused before super.onPause and
        // resumed before super.onResume.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        super.onResume();
    }

    /**
     * Called by the ThumbAdapters with the tapped position and the kind string they were built
     * with. Every branch needs a picked image; without one, only a toast is shown.
     */
    @Override
    public void onItemSelected(int position, String kind) {
        switch (kind) {
            case "background":
                if (editView.image != null) {
                    backgroundIndex = position;
                    // Position 0 is blur: the slider is shown and the radius reset to 12.5, which
                    // matches slider progress 50. Other positions select a background and hide the
                    // slider.
                    if (position == 0) {
                        blurContainer.setVisibility(View.VISIBLE);
                        editView.setBlurRadius(12.5f);
                    } else {
                        editView.setBackground(position);
                        blurContainer.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                }
                break;
            case "shape":
                if (editView.image != null) {
                    blurContainer.setVisibility(View.GONE);
                    // Position 0 turns the shape off and only redraws; other positions look up the
                    // drawable in shapeIds.
                    if (position == 0) {
                        editView.showShape = false;
                        editView.invalidate();
                    } else {
                        editView.showShape = true;
                        editView.setShape(shapeIds[position]);
                    }
                } else {
                    Toast.makeText(this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                }
                break;
            case "filter":
                if (editView.image != null) {
                    blurContainer.setVisibility(View.GONE);
                    // The progress bar is shown here and hidden at the end of applyFilter, which
                    // runs on this same thread.
                    progressBar.setVisibility(View.VISIBLE);
                    applyFilter(position);
                } else {
                    Toast.makeText(this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Sends the same pick intent as the gallery button; the result arrives in onActivityResult
     * under pickRequestCode.
     */
    public void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, pickRequestCode);
    }

    public void hideOptionPanels() {
        if (bgRecycler.isShown()) {
            bgRecycler.setVisibility(View.GONE);
        }
        if (filterRecycler.isShown()) {
            filterRecycler.setVisibility(View.GONE);
        }
        if (shapeRecycler.isShown()) {
            shapeRecycler.setVisibility(View.GONE);
        }
        // The text panel and the blur slider are hidden unconditionally. The recyclers are hidden
        // only if they are currently shown.
        addTextLayout.setVisibility(View.GONE);
        blurContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the open panels
        if (!exitPending) {
            hideOptionPanels();
            exitPending = true;
        } else {
            // A second back press, with no panel button pressed in between, leaves the activity.
            super.onBackPressed();
        }
    }

    /**
     * Each call starts from scaledBitmap, so choosing a filter replaces the previous one. The
     * filtered result becomes the EditView's image, while originalImage stays as it was decoded.
     */
    public void applyFilter(int index) {
        gpuFilter = PresetFilters.create(this, index);
        gpuImage.setImage(scaledBitmap);
        gpuImage.setFilter(gpuFilter);
        editView.image = gpuImage.getBitmapWithFilterApplied();
        editView.invalidate();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current image as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case pickRequestCode:
                    // A successful pick must carry the image Uri in data.
                    imageUri = data.getData();
                    // The image is decoded twice at the same target size to get two separate
                    // bitmaps: scaledBitmap is the filter source and working image, and
                    // originalBitmap becomes the EditView's original image.
                    originalBitmap = decodeSampledBitmap(imageUri, halfWidth, halfHeight);
                    scaledBitmap = decodeSampledBitmap(imageUri, halfWidth, halfHeight);
                    // Rotation happens after decoding, so a 90 or 270 degree turn swaps the sides
                    // relative to the sample-size target.
                    scaledBitmap = correctOrientation(imageUri, scaledBitmap);
                    originalBitmap = correctOrientation(imageUri, originalBitmap);
                    editView.image = scaledBitmap;
                    editView.originalImage = originalBitmap;
                    // A newly picked image starts with blur radius 12.5 and a reset EditView.
                    editView.setBlurRadius(12.5f);
                    editView.reset();
            }

        }
    }

    /**
     * Only the 90, 180 and 270 orientations are handled, read through the content resolver. Any
     * other value, including undefined, mirrored, or an IOException while reading the tags, returns
     * the input bitmap unchanged.
     */
    public Bitmap correctOrientation(Uri selectedUri, Bitmap scaledBitmap) {
        // try-with-resources closes this EXIF stream, which is separate from the streams used for
        // decoding.
        try (InputStream exifStream = getContentResolver().openInputStream(selectedUri)) {
            ExifInterface imgExif = new ExifInterface(exifStream);
            int selectedRotation = imgExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (selectedRotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    scaledBitmap = rotateBitmap(scaledBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    scaledBitmap = rotateBitmap(scaledBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    scaledBitmap = rotateBitmap(scaledBitmap, 270);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Returns a new bitmap rotated by the given degrees, with bilinear filtering; for 90 and 270,
     * width and height swap, so 540x960 becomes 960x540. src is left as it is.
     */
    public static Bitmap rotateBitmap(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Reads the content twice: the first pass reads only the size, and the second decodes with the
     * computed sample size. The stream is reopened because the first pass consumes it. On
     * IOException the message is shown in a toast and null is returned.
     */
    public Bitmap decodeSampledBitmap(Uri selectedImage, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = getContentResolver().openInputStream(selectedImage);
            // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
            // outHeight.
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            inputStream = getContentResolver().openInputStream(selectedImage);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
        return bitmap;
    }

    /**
     * Picks the divisor from the shorter side only. For a 4000x3000 image with a 540x960 target,
     * the shorter side is 3000, so round(3000/960) = round(3.125) = 3. An image within the target
     * in both dimensions keeps 1.
     */
    public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                // Rounding gives 0 when the shorter side is under half its target: 3000x200
                // against 540x960 gives round(200/960) = 0. BitmapFactory treats any value below 1
                // as 1.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Builds the exit dialog once and loads its ad at once. Yes marks the exit as confirmed and
     * goes through onBackPressed. No clears exitPending, so the next back press again only closes
     * panels, and then dismisses the dialog.
     */
    public void setupBannerDialog() {
        exitDialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialoglayout, null);
        exitDialog.setContentView(view);
        AdSize adSize = new AdSize(300, 250);
        dialogAdView = new AdView(this);
        dialogAdView.setAdUnitId(getResources().getString(R.string.banner_id));
        dialogAdView.setAdSize(adSize);
        ((RelativeLayout) view.findViewById(R.id.adLayout)).addView(dialogAdView);
        AdRequest request = new AdRequest.Builder().build();
        dialogAdView.loadAd(request);
        dialogAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Tag", "adLoaded");
                super.onAdLoaded();
            }
        });
        view.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitConfirmed = true;
                onBackPressed();
            }
        });
        view.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitConfirmed = false;
                exitPending = false;
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Renders overlayText through its drawing cache, rounds the corners to a tenth of the bitmap
     * height (100 px tall text gives 10 px corners) and adds the result to the EditView as a
     * sticker.
     */
    public void applyTextOverlay() {
        overlayText.setDrawingCacheEnabled(true);
        overlayText.buildDrawingCache();
        // The cache is copied because getRoundedBitmap recycles its input; caching is turned off
        // again below.
        Bitmap bitmap = Bitmap.createBitmap(overlayText.getDrawingCache());
        Bitmap stickerBitmap = getRoundedBitmap(bitmap, bitmap.getHeight() * 0.1f);
        editView.addSticker(stickerBitmap);
        overlayText.setDrawingCacheEnabled(false);

    }

    /**
     * Lists the file names under the assets font folder. On IOException, fontNames stays as it
     * was.
     */
    public void loadFontNames() {
        try {
            fontNames = getAssets().list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * File names under the assets font folder; FontListAdapter builds typeface paths from them.
     */
    private String[] fontNames;

    /**
     * Returns a copy of the bitmap with corners rounded to the given radius. Only the alpha of the
     * fill colour matters. SRC_IN keeps the source pixels only where the opaque rounded rectangle was
     * drawn, so the corners end up transparent. The input is recycled and must not be used
     * afterwards. A null input returns null.
     */
    public static final Bitmap getRoundedBitmap(Bitmap bitmap, float radius) {
        Bitmap output = null;
        if (bitmap != null) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff010101;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap.recycle();
            bitmap = output;
        }
        return bitmap;
    }

}
