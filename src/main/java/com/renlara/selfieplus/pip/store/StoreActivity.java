/*
 * Shows the downloadable packs in a two-column grid, fed by LoadRowItemAsync through onPackLoaded,
 * and runs a dialog that follows a pack's download through the DownloadListener callbacks. The
 * dialog opens on the first progress update and cannot be dismissed until onPackReady reports
 * success; after that, tapping the progress bar hands the pack's name to CameraActivity and closes
 * the store. A failed pack closes the dialog with a message instead. A banner and an interstitial
 * ad are loaded in onCreate, and the interstitial shows as soon as it has loaded.
 */
package com.renlara.selfieplus.pip.store;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renlara.selfieplus.FacebookAdapter;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.pip.CameraActivity;
import com.renlara.selfieplus.pip.EditorListener;
import com.renlara.selfieplus.pip.Frame;

import java.util.ArrayList;

public class StoreActivity extends AppCompatActivity implements InterstitialAdListener, EditorListener, DownloadListener {
    Dialog dialog;
    TextView statusText;
    RecyclerView recycler;
    /**
     * Grows as LoadRowItemAsync publishes items; the adapter shows this same list.
     */
    ArrayList<PackItem> packs;
    StoreAdapter adapter;
    ProgressBar progressBar;
    /**
     * Set when a download succeeds; read when the progress bar is tapped.
     */
    PackItem selectedPack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packs = new ArrayList<>();
        setContentView(R.layout.activity_store);
        adExtras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();
        recycler = (RecyclerView) findViewById(R.id.store_recycler);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        adapter = new StoreAdapter(this, packs, this, this);
        recycler.setAdapter(adapter);

        // Run on the thread pool so it does not wait behind other AsyncTasks on the serial
        // executor.
        new LoadRowItemAsync(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.download_dialog);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        statusText = (TextView) dialog.findViewById(R.id.text_view);
        RelativeLayout dialogAd = (RelativeLayout) dialog.findViewById(R.id.dialog_ad);
        AdView dialogAdView = new AdView(this);
        dialogAdView.setAdUnitId(getResources().getString(R.string.banner_id));
        dialogAdView.setAdSize(new AdSize(300, 250));
        dialogAd.addView(dialogAdView);
        // Tapping the bar applies the pack; the bar is unclickable while a download runs and
        // becomes clickable once one succeeds.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection(selectedPack.getName());
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, adExtras)
                .build();
        dialogAdView.loadAd(adRequest);
        loadInterstitialAd();
    }

    public void returnSelection(String itemName) {
        // The name is left in a static field of CameraActivity for it to read.
        CameraActivity.pendingItemName = itemName;
        dialog.dismiss();
        finish();
    }

    @Override
    public void onFrameSelected(Frame frame) {

    }


    @Override
    public void onClose() {


    }

    @Override
    public void onRefresh() {


    }

    @Override
    public void onFrameLoaded(Frame frame, String category) {

    }

    @Override
    public void onPackReady(PackItem packItem) {
        // A failed download or unzip: the dialog goes and the pack stays to be downloaded.
        if (!packItem.isDownloaded()) {
            dialog.dismiss();
            Toast.makeText(this, "Please download Again", Toast.LENGTH_LONG).show();
            return;
        }
        selectedPack = packItem;
        statusText.setText("Apply");
        progressBar.setClickable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Redraws the pack's cell so its new downloaded state shows.
        adapter.notifyItemChanged(packs.indexOf(packItem));

    }

    @Override
    public void onProgressChanged(int progress) {
        // The first update of a download opens the dialog and keeps it from being dismissed until
        // the pack is ready.
        if (!dialog.isShowing()) {
            dialog.show();
            progressBar.setClickable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        progressBar.setProgress(progress);
        statusText.setText("" + progress);
    }

    @Override
    public void onPackLoaded(PackItem item) {
        packs.add(item);
        adapter.notifyDataSetChanged();
    }


    Bundle adExtras;
    InterstitialAd interstitialAd;

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

        // The interstitial shows as soon as it loads, without waiting for any user step.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }
}
