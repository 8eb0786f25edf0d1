/*
 * Shows a rate-this-app dialog and, next to it, two in-house ads taken from
 * LoadInHouseAdAysnc.houseAds. The constructor builds the dialog and wires its two buttons. "Rate
 * it" saves an isRated flag in private preferences named after the package and opens this app's
 * store page, while "not now" only dismisses the dialog. bind supplies the title views and runs
 * loadAds, which fills the image views given to the constructor. openAd relies on the indices that
 * loadAds chose.
 */
package com.renlara.selfieplus.pip;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlara.selfieplus.R;

public class RateDialog {

    Dialog dialog;
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    ImageView firstImage,secondImage;
    TextView firstNameView,secondNameView;

    /**
     * -1 means no ad has been chosen yet. loadAds replaces these with positions in houseAds.
     */
    int firstIndex=-1,secondIndex=-1;

    public RateDialog(Context context,ImageView image0,ImageView image1)
    {
        this.context=context;
        dialog=new Dialog(context);
        // A transparent window background lets only the layout's own drawing show, instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.rate_dialog);

        dialog.findViewById(R.id.rate_it).setOnClickListener(clickListener);
        dialog.findViewById(R.id.not_now).setOnClickListener(clickListener);

        prefs=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();

        this.secondImage=image1;
        this.firstImage=image0;

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false only when there is no active network at all.
        return activeNetworkInfo != null;
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.rate_it:

                    // The flag is saved before the store opens, so from then on shouldSkipRating
                    // returns true whenever a network is present.
                    prefsEditor.putBoolean("isRated", true).apply();
                    dialog.dismiss();

                    openStore(context.getPackageName());
                    break;

                case R.id.not_now:
                    dialog.dismiss();
                    break;
            }
        }
    };


    public void openAd(ImageView imageView) {
        // The tag is compared with the boxed Integer 2, which selects the first ad. Any other tag,
        // including a String "2", selects the second ad.
        if (imageView.getTag(R.string.ad).equals(2)) {
            openStore(LoadInHouseAdAysnc.houseAds.get(firstIndex).getPackageName());
        } else {
            openStore(LoadInHouseAdAysnc.houseAds.get(secondIndex).getPackageName());
        }

    }

    public void openStore(String appPackageName) {
        Intent i;
        try {
            // The market: scheme opens the store app. If nothing handles it, the catch block
            // retries with the web address of the same page.
            i = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appPackageName));
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            i = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + appPackageName));
            context.startActivity(i);
        }
    }

    public void show()
    {
        dialog.show();
    }


    public boolean shouldSkipRating()
    {
        boolean isRated=prefs.getBoolean("isRated",false);
        // With no network the dialog is skipped whatever the flag says, because neither the ads
        // nor the store could load.
        if(!isNetworkAvailable())
            return true;
        return isRated;
    }

    // Picks the first two ads that do not point to this app.
    public void loadAds()
    {
        // i tracks positions in houseAds. The first entry whose package is not this app's goes to
        // firstIndex, and the next one goes to secondIndex before the loop stops. Example: [self,
        // A, B, C] gives 1 and 2.
        int i=0;
        for (AdEntry ad:LoadInHouseAdAysnc.houseAds)
        {
            if (!context.getPackageName().equals(ad.getPackageName())) {
                if (firstIndex != -1) {
                    secondIndex = i;
                    break;
                }
                firstIndex = i;
            }
            i++;
            Log.d("Adscreen","Json Position"+firstIndex+" "+secondIndex);
        }
        // When fewer than two other apps are listed, the images and titles are left as they were.
        if(firstIndex>=0 && secondIndex>=0) {
            Glide.with(this.context).load(LoadInHouseAdAysnc.houseAds.get(firstIndex).getImageUrl())
                    .into(this.firstImage);

            Glide.with(this.context).load(LoadInHouseAdAysnc.houseAds.get(secondIndex).getImageUrl())
                    .into(this.secondImage);
            firstNameView.setText(LoadInHouseAdAysnc.houseAds.get(firstIndex).getTitle());
            secondNameView.setText(LoadInHouseAdAysnc.houseAds.get(secondIndex).getTitle());

        }
    }


    /**
     * The name views must be set before loadAds runs, because loadAds writes the ad titles into
     * them.
     */
    public void bind(TextView text1,TextView text2)
    {
        this.firstNameView=text1;
        this.secondNameView=text2;
        loadAds();
    }




}
