/*
 * Robolectric tests that drive the real screens against a local server on port 8089, started once
 * for the class, which supplies the four promo apps. Before each test MainActivity is opened and
 * the test waits until its loader has filled houseAds with four entries. Saves are checked as
 * files in the "Selfie Plus" folder on external storage, shares and store links as the next
 * started intent, and prompts as toasts and dialogs. Receiving apps are faked with the shadow
 * package manager, and checkActivities(true) makes a start fail when no installed activity
 * matches.
 */
package com.renlara.selfieplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlara.selfieplus.pip.FinalScreen;
import com.renlara.selfieplus.pip.LoadInHouseAdAysnc;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The save-and-share screen (the picture, one save, shares, promo apps, rate prompt), the launcher's
 * Rate Us / More Apps / Thank you rows, and the More apps grid.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalScreenAndMoreAppsJobTest {

    static StubServer server;
    Activity home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Polls every 20 ms for up to 30 s, failing with "timed out". Each round runs the main
     * looper's queued tasks, so results that background work posts to the main thread get applied.
     */
    void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Installs an app with one activity that takes the filter's intents. */
    void install(String pkg, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(activity);
        // An implicit startActivity only matches filters that carry CATEGORY_DEFAULT, so the
        // category is added for the fake app to be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
    }

    File[] saved() {
        // Tests read element 0 because each expects exactly one saved picture.
        return new File(Environment.getExternalStorageDirectory(), "Selfie Plus").listFiles();
    }

    Activity finalScreen(boolean withPicture) {
        // A 40×30 picture, all red, lets pixel (20, 15) identify it both on screen and in the
        // saved file; false exercises the path with no picture.
        FinalScreen.sourceBitmap = withPicture ? Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888) : null;
        if (withPicture) FinalScreen.sourceBitmap.eraseColor(Color.RED);
        return Robolectric.setupActivity(FinalScreen.class);
    }

    String started(Activity activity) {
        // Each call consumes one started intent, so successive calls see successive starts.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Before
    public void launcherLoadsPromoApps() throws Exception {
        home = Robolectric.setupActivity(MainActivity.class);
        // The promo slots and the store links checked later all rely on these four entries.
        waitFor(() -> LoadInHouseAdAysnc.houseAds.size() == 4);
    }

    @Test
    public void savesSharesAndAsksForARating() {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = finalScreen(true);
        ImageView image = (ImageView) screen.findViewById(R.id.finalImage);
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(20, 15));
        assertEquals("Photo Grid Maker", ((TextView) screen.findViewById(R.id.adtext_1)).getText().toString());
        assertEquals("Sticker Studio", ((TextView) screen.findViewById(R.id.adtext_2)).getText().toString());

        screen.findViewById(R.id.download).performClick();
        File file = saved()[0];
        assertEquals("Image saved to " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        int pixel = BitmapFactory.decodeFile(file.getPath()).getPixel(20, 15);
        // A tolerance is used instead of an exact Color.RED, since the decoded file need not
        // reproduce the pixel exactly.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
        // A save broadcasts a media-scan request for the new file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        install("com.whatsapp", IntentFilter.create(Intent.ACTION_SEND, "image/*"));
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.whatsapp).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The share sends the file saved a moment earlier instead of saving again.
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(app).checkActivities(false);

        // After a save, back shows the rating dialog, while online and not yet rated, instead of
        // leaving.
        screen.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rate_it).performClick();
        assertFalse(rate.isShowing());
        // Choosing to rate stores isRated and opens the app's own store page.
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("isRated", false));
        assertEquals("market://details?id=com.renlara.selfieplus", started(screen));
    }

    @Test
    public void adsFailAndTheWaitOverlayHidesAgain_promoImagesOpenTheirApps() {
        Activity screen = finalScreen(true);
        View wait = screen.findViewById(R.id.wait_layout);
        // Both buttons show the wait overlay, and it is gone again once the main looper has run
        // the failed ad load.
        for (int button : new int[]{R.id.download, R.id.video_layout}) {
            screen.findViewById(button).performClick();
            assertEquals(View.VISIBLE, wait.getVisibility());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, wait.getVisibility());
        }
        // The promo images open the store pages of the house apps' packages.
        screen.findViewById(R.id.photoeditor).performClick();
        assertEquals("market://details?id=com.example.photogrid", started(screen));
        screen.findViewById(R.id.selfie).performClick();
        assertEquals("market://details?id=com.example.stickerstudio", started(screen));
    }

    @Test
    public void sharesSaveOnceAndToastWhenTheAppIsMissing() {
        Application app = RuntimeEnvironment.getApplication();
        install("com.instagram.android", IntentFilter.create(Intent.ACTION_SEND, "image/*"));
        shadowOf(app).checkActivities(true);
        Activity screen = finalScreen(true);
        // Facebook is not installed, so a toast appears and nothing starts, yet the picture is
        // already saved, as the next line reads that file.
        screen.findViewById(R.id.facebook).performClick();
        assertEquals("App is not install", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        Uri file = Uri.fromFile(saved()[0]);
        screen.findViewById(R.id.insta).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(file, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(app).checkActivities(false);
        // More wraps the share in a chooser; the inner intent names no package but carries the
        // same file.
        screen.findViewById(R.id.more).performClick();
        Intent inner = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(inner.getPackage());
        assertEquals(file, inner.getParcelableExtra(Intent.EXTRA_STREAM));
        // After the shares, download does not save again: there is still one scan broadcast and
        // one file.
        screen.findViewById(R.id.download).performClick();
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(1, saved().length);
    }

    @Test
    public void withoutAPictureNothingIsSavedAndBackLeaves() {
        Activity screen = finalScreen(false);
        // Without a picture, creating the screen toasts, download toasts and writes nothing, and
        // back finishes at once with no dialog.
        assertEquals("Please Try Again No Image Found", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.download).performClick();
        assertEquals("Please Try Again Out of Memory ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
        screen.onBackPressed();
        assertTrue(screen.isFinishing() && ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void ratePromptComesOnceAndNotWhenRatedOrOffline() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        Activity screen = finalScreen(true);
        screen.findViewById(R.id.download).performClick();
        screen.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Not now only dismisses: the screen stays, isRated stays false and nothing starts; the
        // next back finishes, so the prompt comes once per screen.
        rate.findViewById(R.id.not_now).performClick();
        assertFalse(rate.isShowing() || screen.isFinishing() || prefs.getBoolean("isRated", false));
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // commit writes synchronously, so the flag is in place before the next screen reads it.
        prefs.edit().putBoolean("isRated", true).commit();
        Activity rated = finalScreen(true);
        rated.findViewById(R.id.download).performClick();
        rated.onBackPressed();
        assertTrue(rated.isFinishing());

        prefs.edit().putBoolean("isRated", false).commit();
        // A null active network means offline: the promo area is hidden and back leaves without a
        // prompt, so across the whole test only the first dialog was ever shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = finalScreen(true);
        assertEquals(View.GONE, offline.findViewById(R.id.appAdLayout).getVisibility());
        offline.findViewById(R.id.download).performClick();
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aSaveThatFailsIsToldSharesNothingAndIsTriedAgain() {
        Activity screen = finalScreen(true);
        File folder = new File(Environment.getExternalStorageDirectory(), "Selfie Plus");
        // A save that fails shows a toast and starts no share; once the folder exists again,
        // download saves, so the failed attempt is not remembered as done.
        assertTrue(folder.delete());        // the folder is gone by the time the user saves
        screen.findViewById(R.id.whatsapp).performClick();
        assertEquals("Please Try Again Image Not Saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        folder.mkdirs();
        screen.findViewById(R.id.download).performClick();
        assertEquals(1, saved().length);
    }

    void tapRow(int row) {
        ((ListView) home.findViewById(R.id.home_list)).getChildAt(row).findViewById(R.id.thumb_name).performClick();
    }

    IntentFilter opening(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        return filter;
    }

    @Test
    public void moreAppsListsTheServersAppsAndOpensTheirStorePages() throws Exception {
        tapRow(1);
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());

        // The intent the launcher started is reused to build MoreActivity, so the screen sees the
        // same extras.
        Activity screen = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.more_recycler);
        // The grid fills only after the load finishes; then the progress overlay is hidden and the
        // grid has two columns.
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, screen.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View item = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Sticker Studio", ((TextView) item.findViewById(R.id.more_app_name)).getText().toString());
        ImageView icon = (ImageView) item.findViewById(R.id.more_app_icon);
        // The icon is fetched from the local server, so the test waits for Glide to set it.
        waitFor(() -> icon.getDrawable() != null);
        item.performClick();
        assertEquals("market://details?id=com.example.stickerstudio", started(screen));
    }

    @Test
    public void rateUsAndThankYouOpenStorePagesOrTheWebPage() {
        // Rate Us starts its store intent even while activity checking is off.
        tapRow(0);
        assertEquals("market://details?id=com.renlara.selfieplus", started(home));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With only a browser installed, Thank you opens the web page; once an app handles the
        // market scheme, it opens the market page instead.
        install("com.example.browser", opening("http"));
        tapRow(2);
        assertEquals("http://play.google.com/store/apps/details?id=support.appvendor.example", started(home));
        install("com.example.market", opening("market"));
        tapRow(2);
        assertEquals("market://details?id=support.appvendor.example", started(home));
    }
}
