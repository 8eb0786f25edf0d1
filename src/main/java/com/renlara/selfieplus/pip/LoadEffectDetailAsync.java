/*
 * Fills in one effect on a background thread: it sets the source and mask image paths from the
 * effect's folder, parses that folder's info.json and stores the coordinates in the format that
 * hasSource selects. The finished effect, or null on any error, goes to the callback's
 * onFrameSelected on the main thread. On error, the effect's folder is also passed to
 * deleteDirectory.
 */
package com.renlara.selfieplus.pip;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadEffectDetailAsync extends AsyncTask<Void, Void, Frame> {

  public EditorListener callback;
  Context context;
  Frame effectItem;

  public LoadEffectDetailAsync(Context context, Frame effectItem, EditorListener callback) {
     this.callback = callback;
     this.context = context;
     this.effectItem = effectItem;
  }

  @Override
  protected Frame doInBackground(Void... params) {
    return loadEffect(params);
  }

  @Override
  protected void onPostExecute(Frame frameItem) {
    deliverResult(frameItem);
  }

  protected Frame loadEffect(Void... params){
    // Image paths are built from the folder. For example, folder "frame/a" gives
    // "frame/a/source.png" and "frame/a/mask.png".
    effectItem.setSourcePath(effectItem.getFolder() + "/source.png");
    effectItem.setMaskPath(effectItem.getFolder() + "/mask.png");
    try{
      JSONObject jsonObject;
      // external is set only for folders found on external storage. Those are read from the file
      // system; all others are read from assets.
      if(effectItem.external){
        jsonObject = new JSONObject(readFile(effectItem.getFolder() + "/info.json"));
      } else {
        jsonObject = new JSONObject(readAsset(effectItem.getFolder() + "/info.json"));
      }

      // Effects without source.png hold an array of rectangles under "coordinate". Those with one
      // hold a single object whose edges are stored on the effect itself.
      if(!effectItem.hasSource()) {
        JSONArray coordinateArray = jsonObject.getJSONArray("coordinate");
        if(coordinateArray.length() > 0) {
          for(int i = 0; i < coordinateArray.length(); i++) {
            JSONObject coordinate = coordinateArray.getJSONObject(i);
            EffectCoordinate coordinateItem = new EffectCoordinate();
            coordinateItem.setLeft(coordinate.getInt("left"));
            coordinateItem.setTop(coordinate.getInt("top"));
            coordinateItem.setRight(coordinate.getInt("right"));
            coordinateItem.setBottom(coordinate.getInt("bottom"));
            effectItem.addItem(coordinateItem);
          }
        }
      } else {

        JSONObject coordinate = jsonObject.getJSONObject("coordinate");
        effectItem.setLeft(coordinate.getInt("left"));
        effectItem.setRight(coordinate.getInt("right"));
        effectItem.setTop(coordinate.getInt("top"));
        effectItem.setBottom(coordinate.getInt("bottom"));
      }
    } catch (Exception e){
      Log.d("TAG", " JSON Error" + e.getMessage());
      // An asset path is not a directory on the file system, so for asset effects this call finds
      // nothing to delete.
      deleteDirectory(effectItem.getFolder());
      effectItem = null;
    }
    return  effectItem;
  }

  /**
   * Deletes the directory's direct children and then the directory itself without recursing; a
   * path that is not a directory is ignored.
   */
  public static void deleteDirectory(String path) {
     File directory = new File(path);
     if (directory.isDirectory()) {
       for (String child : directory.list()) {
         new File(directory, child).delete();
       }
       directory.delete();
     }
  }

  /**
   * Runs on the main thread after loading; a null frameItem is passed on unchanged.
   */
  protected void deliverResult(Frame frameItem){
    super.onPostExecute(frameItem);
    callback.onFrameSelected(frameItem);
  }

  /**
   * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; returns
   * null on an IOException.
   */
  public String readAsset(String assetName){
    String jsonStr = null;
    try {
      InputStream is = context.getAssets().open(assetName);

      int size = is.available();

      byte[] buffer = new byte[size];

      is.read(buffer);

      is.close();

      jsonStr = new String(buffer, "UTF-8");
    } catch (IOException e) {
      Log.d("TAG", " JSON Error load" + e.getMessage());
      return null;
    }
    return jsonStr;
  }

  /**
   * Same as readAsset but for a file-system path, used for effects stored on external storage.
   */
  public String readFile(String fileName){
    String jsonStr = null;
    try {
      InputStream is = new FileInputStream(fileName);

      int size = is.available();

      byte[] buffer = new byte[size];

      is.read(buffer);

      is.close();

      jsonStr = new String(buffer, "UTF-8");
    } catch (IOException e) {
      Log.d("TAG", " JSON Error load" + e.getMessage());
      return null;
    }
    return jsonStr;
  }

}
