// Stand-in for the Adobe Creative SDK image editor (an SDK behind a sign-in, not on Maven Central):
// edits nothing, it finishes at once with RESULT_OK and the image it was given as "extra-output-uri".
package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AdobeImageEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("extra-output-uri", getIntent().getData()));
        finish();
    }
}
