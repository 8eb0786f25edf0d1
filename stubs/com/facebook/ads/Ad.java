// Stand-in for Facebook Audience Network's Ad (the SDK is not on Maven Central): an ad the listener hears about.
package com.facebook.ads;

public interface Ad {
}
