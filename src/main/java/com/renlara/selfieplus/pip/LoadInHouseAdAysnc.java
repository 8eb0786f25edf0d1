package com.renlara.selfieplus.pip;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.renlara.selfieplus.AppInfo;
import com.renlara.selfieplus.AppLoadListener;
import com.renlara.selfieplus.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the promo app list from R.string.ad_url into the static houseAds list. doInBackground
 * only queues the Volley request, so the task finishes before the response arrives and the list is
 * filled later.
 */
public class LoadInHouseAdAysnc extends AsyncTask<Void, Void, Void>{
  Context context;
  /**
   * Shared by all instances. Each new task clears it in its constructor, before its own response
   * arrives.
   */
  public static ArrayList<AdEntry> houseAds = new ArrayList<>();

  /**
   * Set by the caller to hear of each app as it is added to houseAds. It is not called on network
   * errors, nor for entries after a JSON error.
   */
  AppLoadListener adsListener = null;

  public LoadInHouseAdAysnc(Context context) {
    this.context = context;
    houseAds.clear();
  }

  public LoadInHouseAdAysnc(Context context, AppLoadListener adsListener) {
    this(context);
    this.adsListener = adsListener;
  }

  @Override
  protected Void doInBackground(Void... params) {
    return loadAds(params);
  }

  @Override
  protected void onPostExecute(Void dismiss) {
    deliverResult(dismiss);
  }
  protected Void loadAds(Void... params) {
    requestAds();
    return null;
  }

  private void requestAds(){
    // Stopped once its one request ends, so its threads don't outlive the load.
    final RequestQueue requestQueue = Volley.newRequestQueue(context);
    JsonObjectRequest jsonObjectRequest =  new
            JsonObjectRequest(context.getResources().getString(R.string.ad_url), null, new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                try{
                  // Entries are added one at a time, and the listener hears of each as it is added.
                  // A JSON error partway through leaves the earlier entries in houseAds.
                  JSONArray jAds =  response.getJSONArray("app");
                  for(int i = 0; i < jAds.length(); i++){
                    JSONObject ad = jAds.getJSONObject(i);
                    AdEntry ads = new AdEntry();
                    ads.setTitle(ad.getString("name"));
                    ads.setPackageName(ad.getString("package"));
                    ads.setImageUrl(ad.getString("thumb"));
                    houseAds.add(ads);
                    if(adsListener != null){
                      AppInfo appInfo = new AppInfo();
                      appInfo.setName(ads.getTitle());
                      appInfo.setIconUrl(ads.getImageUrl());
                      adsListener.onAppLoaded(appInfo);
                    }
                  }
                } catch (JSONException e) {
                  Log.d("Adscreen", "Json Error" + e.getMessage());
                  Log.d("Adscreen", "Json value" + response.toString());
                }
                requestQueue.stop();
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                Log.d("Adscreen", "Volley Error" + error.getMessage());
                requestQueue.stop();
              }
            });
    requestQueue.add(jsonObjectRequest);
  }

  /**
   * Nothing to do when the task ends, because the results arrive through adsListener.
   */
  protected void deliverResult(Void dismiss){
    super.onPostExecute(dismiss);

  }
}
