/*
 * Gives the seven home buttons one shared listener that routes by view id to a feature screen; the
 * two collage buttons open the same GridActivity and differ only in the collageKind static they
 * set first. Paint lab goes through the system image picker: onActivityResult decodes the chosen
 * image into imageUri and imageBitmap, and only then starts ImagePickerActivity, which reads those
 * statics. onCreate also starts the promo-app loader on the thread pool, so its list can be ready
 * before later screens read it.
 */
package com.renlara.selfieplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.renlara.selfieplus.insta.EditorActivity;
import com.renlara.selfieplus.paintlab.ImagePickerActivity;
import com.renlara.selfieplus.photo_collage.GridActivity;
import com.renlara.selfieplus.pip.CameraActivity;
import com.renlara.selfieplus.pip.GalleryActivity;
import com.renlara.selfieplus.pip.LoadInHouseAdAysnc;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Launcher: one button per feature, and the Rate Us / More Apps / Thank you list. It also holds
 * the static handoffs other screens read: the paint lab's picked image, the collage kind and result,
 * and how many times FinalScreen was opened.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches; a result under any other code is ignored.
     */
    static final int PICK_PAINT_IMAGE = 1;

    /** Picked image for paintlab.ImagePickerActivity, as URI and decoded bitmap. */
    public static Uri imageUri;
    public static Bitmap imageBitmap;
    /** Collage kind GridActivity opens: "classic" or "stylish". */
    public static String collageKind = "classic";
    /** Collage result, set by GridActivity's Done and shown by TextActivity. */
    public static Bitmap collageBitmap;
    /** Counted up by FinalScreen each time it is created. */
    public static int finalScreenCount = 0;

    /**
     * An id missing from the switch falls through and does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_selfie:
                    startActivity(new Intent(MainActivity.this, SelfieActivity.class));
                    break;
                case R.id.home_editor:
                    startActivity(new Intent(MainActivity.this, EditorActivity.class));
                    break;
                case R.id.home_paint_lab:
                    // ACTION_PICK with an image type lets any gallery app supply the picture; the
                    // answer comes back to onActivityResult under PICK_PAINT_IMAGE.
                    Intent pick = new Intent(Intent.ACTION_PICK);
                    pick.setType("image/*");
                    startActivityForResult(pick, PICK_PAINT_IMAGE);
                    break;
                case R.id.home_collage:
                    // Set before the start because GridActivity reads the kind from this static,
                    // not from the intent.
                    collageKind = "classic";
                    startActivity(new Intent(MainActivity.this, GridActivity.class));
                    break;
                case R.id.home_stylish_collage:
                    collageKind = "stylish";
                    startActivity(new Intent(MainActivity.this, GridActivity.class));
                    break;
                case R.id.home_pip_camera:
                    startActivity(new Intent(MainActivity.this, CameraActivity.class));
                    break;
                case R.id.home_pip_gallery:
                    startActivity(new Intent(MainActivity.this, GalleryActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.home_selfie).setOnClickListener(clickListener);
        findViewById(R.id.home_editor).setOnClickListener(clickListener);
        findViewById(R.id.home_paint_lab).setOnClickListener(clickListener);
        findViewById(R.id.home_collage).setOnClickListener(clickListener);
        findViewById(R.id.home_stylish_collage).setOnClickListener(clickListener);
        findViewById(R.id.home_pip_camera).setOnClickListener(clickListener);
        findViewById(R.id.home_pip_gallery).setOnClickListener(clickListener);

        ListView list = (ListView) findViewById(R.id.home_list);
        // Row order matters: the tests tap row 0 for the rating page, row 1 for MoreActivity and
        // row 2 for the thank-you page.
        list.setAdapter(new AppListAdapter(
                new ArrayList<>(Arrays.asList("Rate Us", "More Apps", "Thank you")), this));

        // Fills LoadInHouseAdAysnc.houseAds, which RateDialog (on FinalScreen) reads.
        new LoadInHouseAdAysnc(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null intent leaves the earlier imageUri and imageBitmap as they
        // were and starts nothing.
        if (requestCode == PICK_PAINT_IMAGE && resultCode == RESULT_OK && data != null) {
            imageUri = data.getData();
            // The display's pixel width and height are passed as the target size, so the decoded
            // bitmap is sized for the screen and not for the photo's full resolution.
            imageBitmap = BitmapUtils.decodeSampledBitmap(imageUri,
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, this);
            // decodeSampledBitmap returns null (after a toast) when the image can't be opened.
            if (imageBitmap != null) {
                startActivity(new Intent(this, ImagePickerActivity.class));
            }
        }
    }
}
