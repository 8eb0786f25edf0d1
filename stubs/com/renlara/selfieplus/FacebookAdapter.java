// Stand-in for the Facebook mediation adapter of Google Mobile Ads (not on Maven Central): only
// its class, which names the network in AdRequest.Builder.addNetworkExtrasBundle, and its extras.
package com.renlara.selfieplus;

import android.os.Bundle;

public class FacebookAdapter {

    public static class FacebookExtrasBundleBuilder {
        public Bundle build() {
            return new Bundle();
        }
    }
}
