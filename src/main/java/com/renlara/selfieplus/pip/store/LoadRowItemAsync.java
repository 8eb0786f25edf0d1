/*
 * Fetches the pack list as JSON with Volley and passes each pack to an EditorListener on the main
 * thread, marking as downloaded those whose folder already exists. doInBackground only queues the
 * request and returns; the response comes later through Volley's listener, which publishes the
 * items one by one.
 */
package com.renlara.selfieplus.pip.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.pip.EditorListener;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadRowItemAsync extends AsyncTask<Void,PackItem,Void> {
    EditorListener listener;
    Context context;
    final String TAG="LoadRowItem";

    public LoadRowItemAsync(Context context,EditorListener listener) {

        this.listener=listener;
        this.context=context;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        requestRows();
        return null;
    }

    private void requestRows()
    {
        // Stopped once its one request ends, so its threads don't outlive the load.
        final RequestQueue queue = Volley.newRequestQueue(context);

        // The list URL comes from the request_url string resource; the null body makes this a GET.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (context.getResources().getString(R.string.request_url), null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Expects a "pip" array whose objects all carry name, source, thumb,
                            // height and width; a missing key throws and ends the loop, with the
                            // earlier items already published.
                            JSONArray jsonArray=response.getJSONArray("pip");
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject itemObject=jsonArray.getJSONObject(i);
                                PackItem item=new PackItem();
                                item.setName(itemObject.getString("name"));
                                item.setSource(itemObject.getString("source"));
                                item.setThumb(itemObject.getString("thumb"));
                                item.setHeight(itemObject.getInt("height"));
                                item.setWidth(itemObject.getInt("width"));
                                // Folder existence is the downloaded test, which holds because a
                                // failed download deletes its folder.
                                if(isPackDownloaded(item.getName()))
                                    item.setDownloaded(true);
                                else
                                    item.setDownloaded(false);
                                // Hands the item to onProgressUpdate on the main thread.
                                publishProgress(item);

                            }
                            Log.d(TAG,"Json value"+response.toString());

                        }
                        catch (JSONException e)
                        {
                            Log.d(TAG,"Json Error"+e.getMessage());
                        }
                        queue.stop();

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG,"Volley Error"+error.getMessage());
                        queue.stop();
                    }
                });


        queue.add(jsObjRequest);
    }

      @Override
    protected void onProgressUpdate(PackItem... values) {
        super.onProgressUpdate(values);
          // Only the first item is passed on, since each publishProgress call carries one.
          listener.onPackLoaded(values[0]);

    }

    public boolean isPackDownloaded(String name)
    {
        // Same path as DownloadAynscTask's baseDir plus the pack name, so the two must stay in
        // step.
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getResources().getString(R.string.app_name)+"/.pip/"+name;
        return new File(baseDir).exists();
    }
}
