/*
 * Replaces Robolectric's native asset listing on API 34 and up, so that listing a folder gives
 * each entry directly inside it once, in sorted order. Robolectric's own listing names nested
 * files instead.
 */
package com.renlara.selfieplus;

import android.content.res.AssetManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

/**
 * The host's asset listing (Robolectric's) names the files inside sub-folders ("frame_twin/info.json")
 * where a device names the folder's own entries ("frame_twin"), sorted: this test-side shadow lists them as
 * a device does. It is on for every test (robolectric.properties).
 */
@Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // A TreeSet drops repeats and sorts, so "a/x" and "a/y" both collapse into one entry "a".
        Set<String> names = new TreeSet<>();
        for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
            // Keeps the part before the first slash; a name with no slash passes through
            // unchanged.
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
