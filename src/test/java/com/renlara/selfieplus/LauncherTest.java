/*
 * Robolectric tests that start the launcher activity and check, through its shadow, what it draws
 * and which activity each home button launches. A stub server runs for the whole class. It is
 * opened before the first test and stopped after the last. The paint-lab test answers the
 * launcher's pick request through the shadow activity, then reads the decoded bitmap and URI that
 * the launcher leaves in MainActivity's static fields.
 */
package com.renlara.selfieplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.renlara.selfieplus.insta.EditorActivity;
import com.renlara.selfieplus.paintlab.ImagePickerActivity;
import com.renlara.selfieplus.photo_collage.GridActivity;
import com.renlara.selfieplus.pip.CameraActivity;
import com.renlara.selfieplus.pip.GalleryActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.StubServer;

/** The launcher: it starts, draws its home screen, and each button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Static because JUnit's class-level hooks are static; every test in the class shares this one
     * server.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once on port 8089, before any activity in the class is created.
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        // JUnit runs this after the last test even when tests fail, so the server is always
        // stopped.
        server.stop();
    }

    /** The README's start command runs this test: the home screen is written to a PNG. */
    @Test
    public void homeScreenIsDrawn() throws Exception {
        // setupActivity drives the activity through create, start, resume and visible, so the
        // decor view is measured and laid out and has a real size.
        Activity home = Robolectric.setupActivity(MainActivity.class);
        View root = home.getWindow().getDecorView();
        // ARGB_8888 keeps an alpha channel, so the transparency check below can tell an undrawn
        // pixel from a drawn one.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so the target directory must exist or
        // FileOutputStream throws.
        File png = new File("target/home-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, and Android ignores the quality value for it.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png);
        assertTrue(root.getWidth() > 0);
        // Samples the middle column a quarter of the way down; a transparent pixel there means
        // nothing was drawn over that part of the window.
        assertTrue(screen.getPixel(root.getWidth() / 2, root.getHeight() / 4) != Color.TRANSPARENT);
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // Each row pairs a button id with the activity its click must start. Both collage buttons
        // lead to GridActivity, so the stylish kind is checked separately below.
        Object[][] buttons = {
                {R.id.home_selfie, SelfieActivity.class},
                {R.id.home_editor, EditorActivity.class},
                {R.id.home_collage, GridActivity.class},
                {R.id.home_stylish_collage, GridActivity.class},
                {R.id.home_pip_camera, CameraActivity.class},
                {R.id.home_pip_gallery, GalleryActivity.class},
        };
        Activity home = Robolectric.setupActivity(MainActivity.class);
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            // Each call pops the oldest started intent, so every click is matched to its own
            // launch. If a click starts nothing, the call returns null and the next line throws.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
        }
        // Clicked again after the loop, so that the static collageKind read next holds the value
        // this button sets.
        home.findViewById(R.id.home_stylish_collage).performClick();
        assertEquals("stylish", MainActivity.collageKind);
    }

    @Test
    public void paintLabOpensWithThePickedPhotoTurnedUpright() throws Exception {
        // A real 40-wide, 30-tall JPEG is written to the cache directory, and its EXIF orientation
        // is then set to a 90-degree turn.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // The gallery hands back a content URI, which is no file path.
        byte[] bytes = Files.readAllBytes(photo.toPath());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        Activity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.home_paint_lab).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(ImagePickerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The width and height are swapped from the 40x30 source, which shows that the 90-degree
        // tag was applied and the bitmap is upright.
        assertEquals(30, MainActivity.imageBitmap.getWidth());
        assertEquals(40, MainActivity.imageBitmap.getHeight());
        assertEquals(picked, MainActivity.imageUri);
    }

    @Test
    public void standInActivitiesAreDeclared() throws Exception {
        // Neither class is in the app's own package. Each lookup succeeds only if the manifest
        // declares that activity.
        for (String name : new String[]{"com.adobe.creativesdk.aviary.AdobeImageEditorActivity",
                "com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity"}) {
            assertNotNull(RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), name), 0));
        }
    }
}
