/*
 * Loads the mask layout of one collage template on a worker thread and hands the resulting masks
 * to a listener on the UI thread. It reads the template folder's layout.json asset and builds a
 * CollageMask for each entry of its "mask" array from the integer x and y pairs in that entry's
 * "point" array. Each mask is scaled to the screen width and collected in order. Delivery goes
 * through a single publishProgress after every mask is built, so the listener gets the whole list
 * in one call, and on a JSON error nothing is delivered.
 */
package com.renlara.selfieplus.photo_collage;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMaskDetailAsync extends AsyncTask<Void,AssetItem,AssetItem>{

    Context context;
    AssetItem item;
    ArrayList<CollageMask> masks;
    public MaskListener listener;
    public LoadMaskDetailAsync(Context context,AssetItem item,MaskListener listener) {
        this.listener=listener;
        this.context=context;
        this.item=item;
        masks=new ArrayList<>();
    }

    @Override
    protected AssetItem doInBackground(Void... voids) {
        try {
            // The folder string is used as a plain prefix, so it has to end with a separator for
            // this to name a file inside it.
            String json=readAsset(item.getFolder()+"layout.json");
            JSONObject object=new JSONObject(json);
            JSONArray maskList=object.getJSONArray("mask");
            for(int i=0;i<maskList.length();i++){
                CollageMask imageMask=new CollageMask(context);
                ArrayList<Point> points=new ArrayList<>();
                JSONArray pointList=maskList.getJSONObject(i).getJSONArray("point");
                for(int j=0;j<pointList.length();j++){
                    JSONObject ob=pointList.getJSONObject(j);
                    Point point=new Point(ob.getInt("x"),ob.getInt("y"));
                    Log.d("TAG","mask_"+i+"point_"+j+"point_x "+point.x+" point_y "+point.y);
                    points.add(point);
                }
                // Converts layout units to pixels, e.g. widthPixels 1080 and layoutWidth 600 give
                // 1.8 px per unit.
                float scaleX=(context.getResources().getDisplayMetrics().widthPixels*1.0f/CollageView.layoutWidth);
                // Both axes use widthPixels, so masks keep their layout proportions instead of
                // stretching to the screen height.
                float scaleY=(context.getResources().getDisplayMetrics().widthPixels*1.0f/CollageView.layoutWidth);
                // The scale is set before setPoints because computing the bounds and paths
                // multiplies each point by it.
                imageMask.setScale(scaleX,scaleY);
                imageMask.setPoints(points);
                masks.add(imageMask);
            }
            // The item is published only as a trigger; onProgressUpdate ignores it and sends the
            // masks list.
            publishProgress(item);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Runs on the UI thread, so the listener may update views.
     */
    @Override
    protected void onProgressUpdate(AssetItem... items) {
        listener.onMasksLoaded(masks);
    }

    @Override
    protected void onPostExecute(AssetItem item) {
        notifyResult(item);
    }

    protected void notifyResult(AssetItem item){
        // Only the base method runs here, so completion itself tells no listener.
        super.onPostExecute(item);

    }

    public String readAsset(String fileName) {

        String json=null;
        try {
            InputStream is = context.getAssets().open(fileName);
            // The asset is read in a single read sized by available(); an IOException is logged
            // and null is returned.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            Log.d("TAG"," JSON Error load"+ex.getMessage());
        }
        return json;
    }
}
