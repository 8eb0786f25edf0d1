// Stand-in for Facebook Audience Network's AdError (the SDK is not on Maven Central): why a load failed.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** The error message. */
    public String getErrorMessage() {
        return message;
    }
}
