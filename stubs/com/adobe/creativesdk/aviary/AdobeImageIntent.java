// Stand-in for the Adobe Creative SDK image editor's AdobeImageIntent (an SDK behind a sign-in, not
// on Maven Central): builds the Intent that opens the stand-in AdobeImageEditorActivity.
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdobeImageIntent {

    public static class Builder {
        private final Context context;
        private Uri data;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(Uri data) {
            this.data = data;
            return this;
        }

        public Intent build() {
            return new Intent(context, AdobeImageEditorActivity.class).setData(data);
        }
    }
}
