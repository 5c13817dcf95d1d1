/*
 * Routes a listener to the platform's activity lifecycle callbacks through ActivityCallbacksBridge
 * on API 14 and later. On older versions it goes to the LifecycleDispatcher singleton, and the
 * application argument is unused.
 */
package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

public abstract class LifecycleRegistrar {

    /**
     * Evaluated once when the class loads.
     */
    public static final boolean LEGACY_API = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static void registerLifecycle(Application application, ActivityLifecycleListener listener) {
        if (LEGACY_API) {
            registerLegacy(listener);
        } else {
            registerModern(application, listener);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void registerModern(Application application, ActivityLifecycleListener listener) {
        application.registerActivityLifecycleCallbacks(new ActivityCallbacksBridge(listener));
    }

    private static void registerLegacy(ActivityLifecycleListener listener) {
        LifecycleDispatcher.getInstance().addListener(listener);
    }
}
