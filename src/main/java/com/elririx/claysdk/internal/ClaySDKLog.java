package com.elririx.claysdk.internal;

import android.util.Log;

/**
 * Logging of the SDK's own errors.
 */
public abstract class ClaySDKLog {

    public static void logError(String tag, Exception e) {
        // String.valueOf logs a null message as the text "null" instead of passing null on.
        Log.e(tag, String.valueOf(e.getLocalizedMessage()), e);
    }
}
