/*
 * Runs the paint lab against a local StubServer that stands in for the remote style API. Before
 * each test, a one-colour PNG is picked through the launcher and the lab is built from the
 * launcher's next intent. A tap helper lays the thumbnail strip out and clicks one option.
 * runInvert records every progress label while it spins the main looper until the progress dialog
 * closes. Remote options are checked by labels, toasts and returned pixels; GPU options by the
 * filter ShadowGPUImage recorded.
 */
package com.renlara.selfieplus.paintlab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View.MeasureSpec;

import com.algorithmia.Algorithmia;
import com.renlara.selfieplus.MainActivity;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.ShadowGPUImage;
import com.renlara.selfieplus.pip.FinalScreen;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.PresetFilters;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import stubserver.StubServer;

/** Paint lab: from the launcher's button, the 63 options on the picked photo, save and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImage.class)
public class PaintLabJobTest {

    /**
     * Static because one server serves the whole class; it is started before the first test and
     * stopped after the last.
     */
    static StubServer server;
    ImagePickerActivity lab;

    @BeforeClass
    public static void startServer() throws Exception {
        // Points ALGORITHMIA_API at the stub on port 8089, the port started on the next line, once
        // for the class before any lab is built.
        System.setProperty("ALGORITHMIA_API", "http://127.0.0.1:8089");
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Picks a 960x720 photo of one colour through the launcher's Paint lab button and opens the lab. */
    @Before
    public void openFromLauncher() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 20));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so every pixel stays exactly 200,60,20, which the inversion check
            // relies on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Statics outlive a test under Robolectric; clearing this lets each test see only its own
        // result.
        FinalScreen.sourceBitmap = null;
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.home_paint_lab).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // Answers the launcher's pick with the file URI of the photo.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Declared after the launcher but before the lab, whose GPUImage needs it.
        ShadowGPUImage.declareGles2();
        lab = Robolectric.buildActivity(ImagePickerActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
    }

    /** Taps the thumbnail at the list position; gives back its holder (label and thumbnail). */
    FilterAdapter.ThumbHolder tap(int position) {
        RecyclerView list = (RecyclerView) lab.findViewById(R.id.recyclerView);
        // Scrolling only asks for a layout, so the holder for a far position exists only after the
        // forced measure and layout.
        list.scrollToPosition(position);
        // Lays the strip out again at its own size, as the next frame would.
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // This is null if the position is still not laid out after the forced layout.
        FilterAdapter.ThumbHolder holder = (FilterAdapter.ThumbHolder) list.findViewHolderForAdapterPosition(position);
        holder.thumbView.performClick();
        return holder;
    }

    String label(int position) {
        return tap(position).filterText.getText().toString();
    }

    Bitmap shown() {
        return ((BitmapDrawable) lab.photoView.getDrawable()).getBitmap();
    }

    /** Taps INVERT (remote) and waits for its run to end; gives back the progress labels it showed. */
    List<String> runInvert() throws Exception {
        final List<String> steps = new ArrayList<>();
        // Records each text the label takes, in order, so the stages of a run can be compared as a
        // list.
        lab.progressText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                steps.add(s.toString());
            }
        });
        // Position 9 is option id 30, filter_name[4]: "invert".
        assertEquals("INVERT", label(9));
        assertTrue(lab.progressDialog.isShowing());
        // The remote run works off the main thread; the loop sleeps 20 ms and drains the main
        // looper so posted updates run, up to a 30 s limit.
        long end = System.currentTimeMillis() + 30000;
        while (lab.progressDialog.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the limit passed while the dialog was still open.
        assertFalse(lab.progressDialog.isShowing());
        return steps;
    }

    @Test
    public void remoteStyleIsAppliedToThePickedPhoto() throws Exception {
        assertSame(MainActivity.imageBitmap, shown());
        // 63 options in the strip.
        assertEquals(63, lab.adapter.getItemCount());
        // A full remote run passes through three stages and then closes the dialog.
        assertEquals(Arrays.asList("Uploading Image", "Processing Image", "Downloading Image"), runInvert());
        // The upload was bounded to 480x480 and the server inverted its colours.
        Bitmap result = FinalScreen.sourceBitmap;
        assertSame(result, shown());
        // 960x720 bounded to 480x480 keeps its aspect: scale 0.5 gives 480x360.
        assertEquals(480, result.getWidth());
        assertEquals(360, result.getHeight());
        int pixel = result.getPixel(240, 180);
        // Each channel is inverted: 255 minus 200, 60 and 20 gives 55, 195 and 235, within 4.
        assertEquals(55, Color.red(pixel), 4);
        assertEquals(195, Color.green(pixel), 4);
        assertEquals(235, Color.blue(pixel), 4);
    }

    @Test
    public void failedRemoteRunKeepsWhatWasShownAndSaysSo() throws Exception {
        // A GPU effect first, so there is a result to keep.
        assertEquals("COLORINVERT", label(16));
        // The GPU result, kept as the baseline that a failed remote run must not replace.
        Bitmap kept = FinalScreen.sourceBitmap;
        // The API answers the filter call with an error (a version it doesn't serve): nothing is downloaded.
        lab.deepFilterAlgorithm = lab.algoClient.algo("deeplearning/DeepFilter/0.0.1");
        // The run stops after Processing; no Downloading stage appears.
        assertEquals(Arrays.asList("Uploading Image", "Processing Image"), runInvert());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertSame(kept, FinalScreen.sourceBitmap);
        assertSame(kept, shown());
        // The data API can't be reached (nothing listens on port 9): the upload fails, nothing more is sent.
        lab.algoClient = Algorithmia.client(lab.getString(R.string.algo_id), "http://127.0.0.1:9");
        ShadowToast.reset();
        // Only the upload stage is shown before the failure.
        assertEquals(Arrays.asList("Uploading Image"), runInvert());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertSame(kept, FinalScreen.sourceBitmap);
        assertSame(kept, shown());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        ConnectivityManager cm = (ConnectivityManager) lab.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one that is not connected.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Loops over no active network (null) and a Wi-Fi network that is disconnected.
        for (NetworkInfo info : new NetworkInfo[] {null, down}) {
            ShadowToast.reset();
            shadowOf(cm).setActiveNetworkInfo(info);
            // Position 1 is CANDY, a remote style; without a network it must stop before any
            // request.
            assertEquals("CANDY", label(1));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
            assertFalse(lab.progressDialog.isShowing());
            // No run was recorded and no result was stored.
            assertNull(lab.filterName);
            assertNull(FinalScreen.sourceBitmap);
        }
    }

    @Test
    public void gpuEffectsAndPresetsMatchTheirLabels() throws Exception {
        // Position 16 is option id 8, the last GPUImage effect.
        assertEquals("COLORINVERT", label(16));
        assertTrue(ShadowGPUImage.lastFilter instanceof GPUImageColorInvertFilter);
        assertSame(MainActivity.imageBitmap, FinalScreen.sourceBitmap);
        assertSame(FinalScreen.sourceBitmap, shown());
        assertFalse(lab.progressDialog.isShowing());
        // Ids 9 and 25 are presets 1 and 17 of PresetFilters, in SelfieActivity's order ("Amaro" ... "LordKelvin").
        Field matrix = GPUImageColorMatrixFilter.class.getDeclaredField("colorMatrix");
        matrix.setAccessible(true);
        // Each row holds the strip position, the preset index and the expected thumbnail drawable.
        int[][] cases = {{18, 1, R.drawable.thumb_1f}, {50, 17, R.drawable.thumb_17f}};
        String[] labels = {"AMARO", "LORDKELVIN"};
        for (int i = 0; i < cases.length; i++) {
            FilterAdapter.ThumbHolder holder = tap(cases[i][0]);
            assertEquals(labels[i], holder.filterText.getText().toString());
            // The thumbnail must come from that drawable resource.
            assertEquals(cases[i][2], shadowOf(holder.thumbView.getDrawable()).getCreatedFromResId());
            assertArrayEquals((float[]) matrix.get(PresetFilters.create(lab, cases[i][1])),
                    (float[]) matrix.get(ShadowGPUImage.lastFilter), 0f);
            assertSame(FinalScreen.sourceBitmap, shown());
            // GPU results keep the picked photo's width, unlike the 480 bound on the remote path.
            assertEquals(MainActivity.imageBitmap.getWidth(), FinalScreen.sourceBitmap.getWidth());
            assertFalse(lab.progressDialog.isShowing());
        }
    }

    @Test
    public void saveOpensFinalScreenAndBackAsksBeforeLeaving() {
        lab.findViewById(R.id.save_btn).performClick();
        assertEquals(FinalScreen.class.getName(), shadowOf(lab).getNextStartedActivity().getComponent().getClassName());
        // The back button asks first; No only closes the dialog.
        lab.findViewById(R.id.back_btn).performClick();
        assertTrue(lab.exitDialog.isShowing());
        lab.exitDialog.findViewById(R.id.no_btn).performClick();
        assertFalse(lab.exitDialog.isShowing());
        assertFalse(lab.isFinishing());
        // The system back also shows the dialog instead of finishing at once.
        lab.onBackPressed();
        assertTrue(lab.exitDialog.isShowing());
        // Only Yes finishes the lab.
        lab.exitDialog.findViewById(R.id.yes_btn).performClick();
        assertTrue(lab.isFinishing());
    }
}
