/*
 * Shows the composed picture handed over through the static sourceBitmap, then lets the user save
 * it as a JPEG in a folder named after the app and share it, either to one of three fixed app
 * packages or through the system chooser. Every save first starts an interstitial ad load, and a
 * wait overlay covers the screen until that ad, or a rewarded video from the video button, loads
 * or fails. Sharing needs savedFile, which only saveImage sets, so each share button calls
 * saveImage before shareImage. The saving flag ties saving, sharing and the back key together:
 * once it is set, further taps reuse the saved file and the first back press can show the rating
 * dialog.
 */
package com.renlara.selfieplus.pip;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.renlara.selfieplus.FacebookAdapter;
import com.renlara.selfieplus.MainActivity;
import com.renlara.selfieplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FinalScreen extends AppCompatActivity implements
  RewardedVideoAdListener{
  /**
   * Hand-off from GalleryActivity, which assigns the composed bitmap before starting this
   * activity; onCreate copies it into resultBitmap, and a null value only shows a toast.
   */
  public static Bitmap sourceBitmap = null;
  public static boolean resultPending = false;

  RelativeLayout waitLayout;
  ImageView finalImageView = null;
  Canvas resultCanvas;
  Bitmap resultBitmap;

  /**
   * Which share button was tapped: 0, 1 and 2 pick a fixed app package in applySharePackage, 3
   * opens the system chooser, and -1 means none yet.
   */
  int shareTarget = -1;
  /**
   * Set on the first save attempt and cleared only if that save fails. Later taps on download or
   * share therefore skip saving and reuse savedFile.
   */
  boolean saving = false;
  /**
   * Records that the back press after a save has been handled, so the next back press leaves the
   * screen.
   */
  boolean backPressHandled = false;

  float screenDensity;
  Bundle adExtras;
  /*-------------Life Cycle Methods------*/
  @Override

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_final_screen);

    screenDensity = getResources().getDisplayMetrics().density;

    backPressHandled = false;
    // Counts how many times this screen has been created; the counter lives on MainActivity.
    MainActivity.finalScreenCount++;

    adExtras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();
    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
    rewardedVideoAd.setRewardedVideoAdListener(this);
    // Ends with a slash so saveImage can append the file name directly; the folder is created
    // below if it is absent.
    saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/";
    finalImageView = (ImageView) findViewById(R.id.finalImage);
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    screenHeight = getResources().getDisplayMetrics().heightPixels;

    findViewById(R.id.facebook).setOnClickListener(clickListener);
    findViewById(R.id.insta).setOnClickListener(clickListener);
    findViewById(R.id.whatsapp).setOnClickListener(clickListener);
    findViewById(R.id.more).setOnClickListener(clickListener);
    findViewById(R.id.download).setOnClickListener(clickListener);
    findViewById(R.id.result_back).setOnClickListener(clickListener);
    videoLayout = (LinearLayout) findViewById(R.id.video_layout);
    videoLayout.setOnClickListener(clickListener);
    waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
    File directory = new File(saveDirectory);

    if(!directory.exists()){
      directory.mkdirs();
    }
    selfieAnimation = AnimationUtils.loadAnimation(this, R.anim.ad_animation);
    photoAnimation = AnimationUtils.loadAnimation(this, R.anim.ad_animation);
    // Both promo icons keep animating. onResume restarts them each time.
    selfieAnimation.setRepeatCount(Animation.INFINITE);
    photoAnimation.setRepeatCount(Animation.INFINITE);

    appAdLayout = (LinearLayout) findViewById(R.id.appAdLayout);

    selfieView = (ImageView) findViewById(R.id.selfie);
    selfieView.setOnClickListener(clickListener);
    photoEditorView = (ImageView) findViewById(R.id.photoeditor);
    photoEditorView.setOnClickListener(clickListener);
    selfieView.setTag(R.string.ad, 1);
    photoEditorView.setTag(R.string.ad, 2);
    rateDialog = new RateDialog(FinalScreen.this, photoEditorView, selfieView);

    // Without a network, the video button and the promo row keep whatever visibility the layout
    // gives them.
    if(rateDialog.isNetworkAvailable()){
      videoLayout.setVisibility(View.VISIBLE);
      appAdLayout.setVisibility(View.VISIBLE);
      rateDialog.bind((TextView) findViewById(R.id.adtext_1), (TextView) findViewById(R.id.adtext_2));
    }

    if(sourceBitmap != null){
      // resultBitmap gets the source's width and height in a format with an alpha channel;
      // renderResult draws into it through resultCanvas.
      resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
      resultCanvas = new Canvas(resultBitmap);
      renderResult();
    } else {
      // With no source image, resultBitmap stays null, so a later save shows the out-of-memory
      // toast instead of writing a file.
      Toast.makeText(FinalScreen.this,"Please Try Again No Image Found", Toast.LENGTH_LONG).show();
    }

    bannerAd = (AdView) findViewById(R.id.banner_ad);
    // The banner request carries adExtras for FacebookAdapter; the interstitial request in
    // loadInterstitialAd does not.
    AdRequest adRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(FacebookAdapter.class, adExtras)
            .build();
    bannerAd.loadAd(adRequest);

    // Only created here; each save loads it again through loadInterstitialAd.
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_id));
  }

  /**
   * Shows the wait overlay and requests an interstitial; the listener hides the overlay when the
   * ad loads or fails, and shows the ad as soon as it has loaded.
   */
  public void loadInterstitialAd(){
    waitLayout.setVisibility(View.VISIBLE);
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);

    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        waitLayout.setVisibility(View.GONE);
        interstitialAd.show();
      }

      @Override
      public void onAdFailedToLoad(int error) {
        super.onAdFailedToLoad(error);
        waitLayout.setVisibility(View.GONE);
      }
    });
  }

  public void saveImage() {
    loadInterstitialAd();
    if(resultBitmap != null){
      // The name is the current time in milliseconds, so a save in a different millisecond gets a
      // new file name, for example "<millis>.jpg".
      String imageName = System.currentTimeMillis() + ".jpg";
      try {
        // Set before the file is opened; a save that throws clears it and savedFile, so a later tap
        // saves again and no share sends a missing file.
        saving = true;
        savedFile = new File(saveDirectory + imageName);
        try (FileOutputStream out = new FileOutputStream(savedFile)) {
          // compress returns false rather than throwing when it cannot encode; turning that into
          // an IOException sends it down the same reset path as a write failure.
          if (!resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
            throw new IOException("JPEG not written");
          out.flush();
        }
        // Asks the media scanner to index the new file so it shows up in gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(savedFile));
        sendBroadcast(intent);
        Toast.makeText(FinalScreen.this,"Image saved to " + savedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
      } catch (IOException e) {
        saving = false;
        savedFile = null;
        Toast.makeText(FinalScreen.this,"Please Try Again Image Not Saved", Toast.LENGTH_LONG).show();
      }
    } else {
      // The path of an earlier saved file is appended when there is one; otherwise nothing is.
      String path = savedFile != null ? savedFile.getAbsolutePath() : "";
      Toast.makeText(FinalScreen.this,"Please Try Again Out of Memory " + path, Toast.LENGTH_LONG).show();
    }
  }

  public void shareImage() {
    // Nothing has been saved, so there is no file to share
    if(savedFile == null){
      return;
    }
    final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    sharingIntent.setType("image/*");

    // The chooser path sets no package, so no missing-app case arises; the other targets name one
    // package and catch ActivityNotFoundException when that app is not installed.
    if(shareTarget == 3){
      sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));
      startActivity(Intent.createChooser(sharingIntent, "Share Image "));
    } else {
      applySharePackage(sharingIntent);
      sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));
      try {
        startActivity(sharingIntent);
      } catch (ActivityNotFoundException e) {
        Toast.makeText(this, "App is not install", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Sets the package only for codes 0 to 2; any other code, such as the initial -1, leaves the
   * intent without a package.
   */
  public void applySharePackage(final Intent sharingIntent ){
    switch (shareTarget){
      case 0 :
         sharingIntent.setPackage("com.whatsapp");
         break;

      case 1 :
        sharingIntent.setPackage("com.facebook.katana");
        break;

      case 2 :
        sharingIntent.setPackage("com.instagram.android");
        break;
    }
  }

  /*-----------RUN TIME---------------------*/
  Animation selfieAnimation;
  Animation photoAnimation;
  ImageView photoEditorView;
  ImageView selfieView;
  AdView bannerAd;
  private InterstitialAd interstitialAd;
  int screenWidth;
  int screenHeight;
  File savedFile;
  String saveDirectory;
  LinearLayout appAdLayout;
  @Override
  protected void onResume() {
    super.onResume();
    // onResume also runs right after onCreate, so this is where both promo animations first start.
    selfieView.startAnimation(selfieAnimation);
    photoEditorView.startAnimation(photoAnimation);
  }

  RateDialog rateDialog;

  @Override
  public void onRewardedVideoAdLoaded() {
    // Shows the video only if it reports loaded, hiding the wait overlay that the video button
    // turned on.
    if(rewardedVideoAd.isLoaded()){
      waitLayout.setVisibility(View.GONE);
      rewardedVideoAd.show();
    }
  }

  @Override
  public void onRewardedVideoAdOpened() {

  }

  @Override
  public void onRewardedVideoStarted() {

  }

  @Override
  public void onRewardedVideoAdClosed() {

  }

  @Override
  public void onRewarded(RewardItem rewardItem) {

  }

  @Override
  public void onRewardedVideoAdLeftApplication() {

  }

  @Override
  public void onRewardedVideoAdFailedToLoad(int i) {
    // A failed load only removes the wait overlay; nothing is retried.
    waitLayout.setVisibility(View.GONE);

  }

  LinearLayout videoLayout;
  RewardedVideoAd rewardedVideoAd;
  /**
   * Starts a rewarded video load for the ad unit in the video_id string; onRewardedVideoAdLoaded
   * shows it when it arrives.
   */
  private void loadRewardedVideo(){
    rewardedVideoAd.loadAd(getResources().getString(R.string.video_id), new AdRequest.Builder().build());
  }

  /**
   * Each share button sets shareTarget first, because shareImage reads it; checking saving means a
   * file saved earlier is reused instead of written again.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()){
        case R.id.result_back :
          onBackPressed();
          break;

        case R.id.download :
          if(!saving){
            saveImage();
          }
          break;

        case R.id.facebook :
          shareTarget = 1;
          if(!saving){
            saveImage();
          }
          shareImage();
          break;

        case R.id.whatsapp :
          shareTarget = 0;
          if(!saving){
            saveImage();
          }
          shareImage();
          break;

        case R.id.insta :
          shareTarget = 2;
          if(!saving){
            saveImage();
          }
          shareImage();
          break;

        case R.id.more :
          shareTarget = 3;
          if(!saving){
            saveImage();
          }
          shareImage();
          break;

        case R.id.video_layout :
          loadRewardedVideo();
          // The overlay is hidden again by onRewardedVideoAdLoaded or
          // onRewardedVideoAdFailedToLoad.
          waitLayout.setVisibility(View.VISIBLE);
          break;

        case R.id.photoeditor :
          // Both promo icons pass the tapped view to rateDialog and send the same tracking
          // request.
          rateDialog.openAd((ImageView) v);
          sendTrackingRequest();
          break;

        case R.id.selfie :
          rateDialog.openAd((ImageView) v);
          sendTrackingRequest();
          break;
      }
    }
  };

  /**
   * Clears resultBitmap to transparent, then draws sourceBitmap at its top-left corner; because
   * both have the same size, the result is a full copy, which finalImageView then displays.
   */
  public void renderResult(){
    resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
    finalImageView.setImageBitmap(resultBitmap);
  }

  /**
   * After a save, the first back press shows the rating dialog instead of leaving, unless
   * rateDialog says to skip it. A second back press, or any back press without a save, leaves normally.
   */
  @Override
  public void onBackPressed() {
    if(saving){
      if(!backPressHandled){
        if(!rateDialog.shouldSkipRating()){
          rateDialog.show();
        } else {
          super.onBackPressed();
        }
        // Set even when rating is skipped, but in that case the activity is already finishing.
        backPressHandled = true;
      } else {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }

  }

  /**
   * Sends a GET request when a promo icon is tapped. The response is only logged, and each call
   * creates a new Volley queue, stopped once its request ends.
   */
  public void sendTrackingRequest(){
    final RequestQueue requestQueue = Volley.newRequestQueue(this);
    StringRequest stringRequest =  new
            StringRequest(StringRequest.Method.GET, "http://link.example/promo", new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                Log.d("Response", "");
                requestQueue.stop();
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                Log.d("Response", "Error " + error.getMessage());
                requestQueue.stop();
              }
            });
    requestQueue.add(stringRequest);
  }

}
