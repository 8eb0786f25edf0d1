package com.renlara.selfieplus.pip;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * The host's asset listing: Robolectric's AssetManager lists every file below a folder of the
 * resource APK ("frame_twin/info.json"), where Android lists the folder's own entries
 * ("frame_twin"). This test-side shadow lists them as Android does.
 */
@Implements(AssetManager.class)
public class ShadowAssetDirs extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
