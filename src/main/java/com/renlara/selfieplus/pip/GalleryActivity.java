/*
 * Runs the picture-in-picture editing screen: it opens the system image picker at once, stores the
 * picked image's URI in the static selectedImageUri and asks customView to load its background.
 * Frame and shape effects are listed in two horizontal recyclers, and the user switches between
 * them. Effects arrive one at a time from two LoadEffectItemAsync tasks; the first to arrive also
 * gets its details loaded by LoadEffectDetailAsync, which then selects it for customView. Done
 * passes customView's final bitmap to FinalScreen through its static sourceBitmap.
 */
package com.renlara.selfieplus.pip;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlara.selfieplus.FacebookAdapter;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.pip.store.PackItem;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity
  implements EditorListener{
  RecyclerView galleryRecycler;
  RecyclerView shapeRecycler;
  ThumbAdapter frameAdapter;
  ThumbAdapter shapeAdapter;

  ArrayList<Frame> frameItems;
  ArrayList<Frame> shapeItems;

  /**
   * Holds the last picked URI; a result that comes back without data leaves the previous value in
   * place.
   */
  static Uri selectedImageUri;
  CustomView customView;
  Frame currentEffect;

  Bundle adExtras;
  /*-----------------Life Cycle Methods-------------------------*/
  final int pickRequestCode = 10;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);

    adExtras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();

    findViewById(R.id.pip_back).setOnClickListener(clickListener);
    findViewById(R.id.pip_done).setOnClickListener(clickListener);
    findViewById(R.id.pip_gallery).setOnClickListener(clickListener);
    findViewById(R.id.shape).setOnClickListener(clickListener);

    shapeItems = new ArrayList<>();
    frameItems = new ArrayList<>();

    customView = (CustomView) findViewById(R.id.custom_view);
    // The picker opens before the recyclers are set up; its result comes back through
    // onActivityResult, and cancelling it closes this screen.
    startActivityForResult(new  Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI),pickRequestCode);
    galleryRecycler = (RecyclerView) findViewById(R.id.pip_gallery_recycler);
    shapeRecycler = (RecyclerView) findViewById(R.id.gallery_shape_recycler);

    // The adapters hold the same lists that onFrameLoaded appends to, so thumbnails appear as each
    // effect is added.
    frameAdapter = new ThumbAdapter(GalleryActivity.this, frameItems, GalleryActivity.this, "frame");
    shapeAdapter = new ThumbAdapter(GalleryActivity.this, shapeItems, GalleryActivity.this, "shapes");

    LinearLayoutManager frameLayoutManager = new LinearLayoutManager(GalleryActivity.this, LinearLayoutManager.HORIZONTAL, false);
    LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(GalleryActivity.this, LinearLayoutManager.HORIZONTAL, false);

    shapeRecycler.setLayoutManager(shapeLayoutManager);
    galleryRecycler.setLayoutManager(frameLayoutManager);

    galleryRecycler.setAdapter(frameAdapter);
    shapeRecycler.setAdapter(shapeAdapter);

    // Both categories load in parallel on the thread pool. With onlyAvailable true, only effects
    // that have a source.png are delivered, one at a time, through onFrameLoaded.
    LoadEffectItemAsync frameEffects = new LoadEffectItemAsync(GalleryActivity.this, GalleryActivity.this, "frame", true);
    frameEffects.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    LoadEffectItemAsync shapeEffects = new LoadEffectItemAsync(GalleryActivity.this, GalleryActivity.this, "shapes", true);
    shapeEffects.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result other than RESULT_OK finishes the activity, including a cancelled pick from the
    // gallery button, not only the first pick.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case pickRequestCode :
          if(data != null){
            selectedImageUri =  data.getData();
          }
          // Runs even when data is null, in which case the earlier selectedImageUri is used.
          customView.loadBackground();
          break;
      }
    } else {
      finish();
    }
  }

  @Override
  public void onPackLoaded(PackItem packItem) {

  }

  /**
   * Set by the first delivered effect, so only that one gets a detail load; later effects are only
   * added to the lists.
   */
  boolean detailLoading = false;
  @Override
  public void onFrameLoaded(Frame frame, String category) {
    // Whichever category's first effect arrives first is loaded in detail and, through
    // onFrameSelected, becomes the starting effect.
    if(!detailLoading){
      LoadEffectDetailAsync detailAsync = new LoadEffectDetailAsync(GalleryActivity.this, frame, this);
      detailAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      detailLoading = true;
    }

    // Any category other than "frame" goes to the shape list.
    if(category.equals("frame")){
      frameItems.add(frame);
      frameAdapter.notifyDataSetChanged();
    } else {
      shapeItems.add(frame);
      shapeAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onFrameSelected(Frame frameItem) {
    currentEffect = frameItem;
    if(customView != null) {
      customView.setEffectItem(frameItem);
      customView.invalidate();
    }
  }

  @Override
  public void onRefresh() {
  }

  @Override
  public void onClose() {
  }

  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()){
        case R.id.pip_back :
          finish();
          break;

        case R.id.pip_done :
          // The static hand-off must be set before FinalScreen starts, because its onCreate reads
          // it.
          FinalScreen.sourceBitmap = customView.getFinalBitmap();
          Intent intent = new Intent(GalleryActivity.this, FinalScreen.class);
          startActivity(intent);
          break;

        case R.id.pip_gallery :
          Intent pickImage = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          startActivityForResult(pickImage,pickRequestCode);
          break;

        case R.id.shape :
          // Only one recycler is shown at a time; the shape button toggles between them and the
          // back key returns to frames.
          if(shapeRecycler.isShown()){
            shapeRecycler.setVisibility(View.GONE);
            galleryRecycler.setVisibility(View.VISIBLE);
          } else {
            shapeRecycler.setVisibility(View.VISIBLE);
            galleryRecycler.setVisibility(View.GONE);
          }
          break;
      }
    }
  };

  @Override
  public void onBackPressed() {
    // Back first closes the shape list; it leaves the screen only when the frame list is showing.
    if(shapeRecycler.isShown()){
      shapeRecycler.setVisibility(View.GONE);
      galleryRecycler.setVisibility(View.VISIBLE);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    // Frees customView's bitmaps before the activity is torn down.
    customView.recycleBitmaps();
    super.onDestroy();
  }

}
