/*
 * Adapts the platform's Application.ActivityLifecycleCallbacks to an ActivityLifecycleListener.
 * Each of the seven callbacks goes straight to the wrapped listener with the same arguments, with
 * nothing added or filtered. LifecycleRegistrar creates one of these per registered listener on
 * API levels that support activity lifecycle callbacks.
 */
package com.oblevex.justinmobile.obscured;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityCallbacksBridge implements Application.ActivityLifecycleCallbacks {

    /**
     * Must be non-null; a null listener only shows up as a NullPointerException on the first
     * activity event.
     */
    private ActivityLifecycleListener listener;

    public ActivityCallbacksBridge(ActivityLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.listener.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        this.listener.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.listener.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.listener.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        this.listener.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.listener.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.listener.onActivityStopped(activity);
    }
}
