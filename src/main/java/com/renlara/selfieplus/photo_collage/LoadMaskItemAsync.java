/*
 * Lists the template subfolders of one asset category on a worker thread and delivers one
 * AssetItem per subfolder to a listener on the UI thread as each one is created. Each item gets a
 * folder path made of the category tag, a slash, the subfolder name and a slash, plus a thumb.png
 * path inside that folder. It also gets fixed thumbnail dimensions and a category label. The
 * folder string passed in is handed back with each item so the listener can tell which category
 * the item came from.
 */
package com.renlara.selfieplus.photo_collage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * Async Task to load thumbs from assets
 */
public class LoadMaskItemAsync extends AsyncTask<Void,AssetItem,Void>{

    MaskListener listener;
    Context context;
    String folder;

    public LoadMaskItemAsync(Context context,MaskListener listener,String folder){
        this.listener=listener;
        this.context=context;
        this.folder=folder;
    }
    @Override
    protected Void doInBackground(Void... voids) {

        loadThumbnails();
        return null;
    }

    @Override
    protected void onProgressUpdate(AssetItem... values) {
        deliverItem(values);
    }

    protected void deliverItem(AssetItem... item){
        // Only the first value is read; loadThumbnails publishes exactly one item per call.
        listener.onItemLoaded(item[0],folder);
         super.onProgressUpdate(item);
    }
    /**
     * loads thumbnails from assets/
     */
    public void loadThumbnails(){
            try {
                // Any folder value other than classicTag loads the stylish set.
                if(folder.equals(GridActivity.classicTag)) {
                    String mask[] = context.getAssets().list(GridActivity.classicTag);
                    for (int i = 0; i < mask.length; i++) {
                        AssetItem item = new AssetItem();
                        item.setFolder(GridActivity.classicTag + "/" + mask[i] + "/");
                        item.setThumbPath(item.getFolder() + "thumb.png");
                        // Classic thumbnails are set to 600 by 600; stylish ones below are 400
                        // wide by 600 high.
                        item.setHeight(600);
                        item.setWidth(600);
                        item.setCategory("classic");
                        publishProgress(item);
                        Log.d("TAG", "Do in  " + item.getThumbPath()+"Check ");
                    }
                }else{
                    String mask[] = context.getAssets().list(GridActivity.stylishTag);
                    for (int i = 0; i < mask.length; i++) {
                        AssetItem item = new AssetItem();
                        item.setFolder(GridActivity.stylishTag + "/" + mask[i] + "/");
                        item.setThumbPath(item.getFolder() + "thumb.png");
                        item.setHeight(600);
                        item.setWidth(400);
                        item.setStylish(true);
                        item.setCategory("stylish");
                        publishProgress(item);
                        Log.d("TAG", "Do in  " + item.getThumbPath());
                    }
                }

            } catch (IOException e) {
                // An IOException from listing ends the scan, and items already published stay
                // delivered.
                Log.d("TAG","Exception "+e.getMessage());
            }
        }
}
