/*
 * Finds effects on a background thread and hands them one at a time to the listener on the main
 * thread: first the folders under the given asset category, then the folders in the hidden .pip
 * directory under the app's external folder. Each folder becomes a Frame with its folder,
 * thumbnail path and whether source.png exists. With onlyAvailable set, frames without source.png
 * are dropped, except in the shapes asset branch, which publishes every folder. After both scans,
 * the listener's onRefresh is called.
 */
package com.renlara.selfieplus.pip;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renlara.selfieplus.R;

import java.io.File;
import java.io.IOException;

public class LoadEffectItemAsync extends AsyncTask<Void, Frame, Void> {
  EditorListener listener;
  Context context;
  /**
   * When true, frames without source.png are not published; the shapes asset branch ignores it.
   */
  boolean onlyAvailable = false;
  String category;

  public LoadEffectItemAsync(Context context, EditorListener listener, String category, boolean onlyAvailable) {
    this.context = context;
    this.listener = listener;
    this.category = category;
    this.onlyAvailable = onlyAvailable;
  }

  @Override
  protected Void doInBackground(Void... params) {
    return loadEffects(params);
  }

  @Override
  protected void onProgressUpdate(Frame... values) {
    deliverProgress(values);
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    notifyFinished(aVoid);
  }

  /**
   * Asset effects are published before device effects, each in the order its listing returns them.
   */
  protected Void loadEffects(Void... params) {
    loadAssetEffects(category);
    loadDeviceEffects();
    return null;
  }

  public void loadAssetEffects(String category) {
    try {
      // Any category other than "frame" lists the "shapes" asset folder.
      if(category.equals("frame")) {
        String[] assets = context.getAssets().list("frame");
        for(int i =0; i < assets.length; i++) {
          Frame frameItem = new Frame();
          // The folder is the asset folder path and later prefixes info.json, source.png and
          // mask.png. The thumb path is relative to the category folder.
          frameItem.setFolder("frame/" + assets[i]);
          frameItem.setThumbPath(assets[i] +"/thumb.png");
          boolean hasImage = hasSourceImage(frameItem.getFolder(), true);
          // hasSource records only whether source.png exists. LoadEffectDetailAsync uses it to
          // choose the coordinate format.
          frameItem.setHasSource(hasImage);

          if(onlyAvailable) {
            if(hasImage) {
              publishProgress(frameItem);
            }
          } else {
            publishProgress(frameItem);
          }
          Log.d("TAG", "Do in  " + frameItem.getThumbPath() + "Check ");
        }
      } else {
        String[] assets = context.getAssets().list("shapes");
        for(int i =0; i < assets.length; i++) {
          Frame frameItem = new Frame();
          frameItem.setFolder("shapes/" + assets[i]);
          // For shapes, the source image also serves as the thumbnail.
          frameItem.setThumbPath(assets[i] +"/source.png");
          frameItem.setHasSource(hasSourceImage(frameItem.getFolder(), true));
          publishProgress(frameItem);
          Log.d("TAG", "Do in Path " + frameItem.getThumbPath());
        }
      }
    } catch (IOException e){
      // A listing failure ends the asset scan only; loadDeviceEffects still runs afterwards.
      Log.d("TAG", "Exception " + e.getMessage());
    }
  }

  public void loadDeviceEffects(){
    // Device effects sit in the hidden .pip folder inside the same app-named directory that
    // FinalScreen saves into; they are scanned for every category, so both tasks publish them.
    String saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/.pip";
    File directory = new File(saveDirectory);
    if(directory.exists()){
      for (File item : directory.listFiles()){
        Frame frameItem = new Frame();
        // Device paths are absolute, unlike asset paths, and external is set so that
        // LoadEffectDetailAsync reads info.json from the file system.
        frameItem.setThumbPath(item.getAbsolutePath() +"/thumb.png");
        frameItem.setFolder(item.getAbsolutePath());
        frameItem.setExternal(true);
        boolean hasImage = hasSourceImage(frameItem.getFolder(), false);
        frameItem.setHasSource(hasImage);
        if(onlyAvailable) {
          if(hasImage) {
            publishProgress(frameItem);
          }
        } else {
          publishProgress(frameItem);
        }
        Log.d("TAG", "Do in Path Device" + frameItem.getThumbPath());
      }
    }
  }

  protected void deliverProgress(Frame ...items) {
    super.onProgressUpdate(items);
    // Only the first frame is forwarded, which is enough because each publishProgress call passes
    // exactly one.
    listener.onFrameLoaded(items[0], category);
  }

  protected void notifyFinished(Void result){
    super.onPostExecute(result);
    // onRefresh signals that both scans have finished.
    listener.onRefresh();
  }

  /**
   * Asset folders are probed by opening source.png through AssetManager; device folders are
   * checked with File.exists.
   */
  public boolean hasSourceImage(String folder, boolean useAssets) {
    boolean hasSourceImage = false;

    if(useAssets) {
      hasSourceImage = assetExists(context, folder + "/source.png");
    } else {
      File file = new File(folder + "/source.png");
      if(file.exists()) {
        hasSourceImage = true;
      }
    }
    return hasSourceImage;
  }

  /**
   * Treats the asset as present if it can be opened; the stream is closed right away, and any
   * IOException, such as a missing file, counts as absent.
   */
  public boolean assetExists(Context context, String filePath) {
    AssetManager assetManager =  context.getAssets();
    boolean exists = true;
    try {
      assetManager.open(filePath).close();
    } catch (IOException e) {
      Log.d("TAG", "Exception ThumbAdapter" + e.getMessage());
      exists = false;
    }
    return exists;
  }

}
