/*
 * Full-screen screen that shows app entries in a two-column staggered grid. onCreate binds the
 * adapter to an empty list and starts a background loader, passing this activity as both its
 * context and its AppLoadListener. Each AppInfo that arrives through onAppLoaded is added to that
 * same list, the adapter is told to redraw, and the progress layout is hidden. openMarket opens a
 * store page for a package name.
 */
package com.renlara.selfieplus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.renlara.selfieplus.pip.LoadInHouseAdAysnc;

import java.util.ArrayList;

public class MoreActivity extends AppCompatActivity implements AppLoadListener {

    RecyclerView recyclerView;
    ArrayList<AppInfo> apps;
    MoreAppsAdapter adapter;
    RelativeLayout progressLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_more);

        recyclerView=(RecyclerView)findViewById(R.id.more_recycler);
        // Two columns, filled top to bottom.
        StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        apps=new ArrayList<>();
        // The adapter holds the same list instance, so adding to apps and notifying is enough to
        // show new rows.
        adapter=new MoreAppsAdapter(this,apps);
        recyclerView.setAdapter(adapter);

        progressLayout=(RelativeLayout)findViewById(R.id.progress_layout);
        // Loads the app list in the background; results arrive in onAppLoaded
        new LoadInHouseAdAysnc(MoreActivity.this,MoreActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tries the market: scheme first. If no installed app handles it, the
     * ActivityNotFoundException falls back to the store's web page for the same package id.
     */
    public void openMarket(String packageName){
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_MULTIPLE_TASK |Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        }catch(ActivityNotFoundException e){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
        }
    }

    @Override
    public void onAppLoaded(AppInfo appInfo) {
        // Appends in arrival order. The progress layout is hidden on the first result, so if no
        // result ever arrives it stays visible.
        apps.add(appInfo);
        adapter.notifyDataSetChanged();
        progressLayout.setVisibility(View.GONE);
    }
}
