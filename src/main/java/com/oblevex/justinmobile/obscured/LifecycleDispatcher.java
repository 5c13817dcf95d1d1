/*
 * Fans activity lifecycle events out to listeners across the whole process. Listeners are added to
 * one shared list, and each callback copies that list under its lock, then calls the same method
 * on every listener in insertion order. Because listeners are called outside the lock, a listener
 * can add another listener mid-dispatch without blocking or a ConcurrentModificationException; the
 * newcomer only sees later events. LifecycleRegistrar adds listeners here on pre-ICS API levels,
 * where the platform offers no activity lifecycle callback registration.
 */
package com.oblevex.justinmobile.obscured;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class LifecycleDispatcher implements ActivityLifecycleListener {

    /**
     * The private constructor plus this eager instance keep a single shared listener list.
     */
    private static final LifecycleDispatcher INSTANCE = new LifecycleDispatcher();

    private LifecycleDispatcher() {

    }

    public static LifecycleDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Guarded by its own monitor. It only grows, and a listener added twice is notified twice per
     * event.
     */
    private ArrayList listeners = new ArrayList();

    private Object[] snapshotListeners() {
        // Stays null when no listener is registered, so each callback skips its loop instead of
        // iterating an empty array.
        Object[] toNotifyListeners = null;
        synchronized (this.listeners) {
            if (this.listeners.size() > 0) {
                toNotifyListeners = this.listeners.toArray();
            }
        }
        return toNotifyListeners;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Object[] _listeners = snapshotListeners();
        if (_listeners != null) {
            for (Object listener : _listeners) {
                ((ActivityLifecycleListener) listener).onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Object[] _listeners = snapshotListeners();
        if (_listeners != null) {
            for (Object listener : _listeners) {
                ((ActivityLifecycleListener) listener).onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    /**
     * Package-private and typed to ActivityLifecycleListener, so the casts in the callbacks always
     * hold.
     */
    void addListener(ActivityLifecycleListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Object[] _listeners = snapshotListeners();
        if (_listeners != null) {
            for (Object listener : _listeners) {
                ((ActivityLifecycleListener) listener).onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Object[] _listeners = snapshotListeners();
        if (_listeners != null) {
            for (Object listener : _listeners) {
                ((ActivityLifecycleListener) listener).onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Object[] _listeners = snapshotListeners();
        if (_listeners != null) {
            for (Object listener : _listeners) {
                ((ActivityLifecycleListener) listener).onActivityDestroyed(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Object[] _listeners = snapshotListeners();
        if (_listeners != null) {
            for (Object listener : _listeners) {
                ((ActivityLifecycleListener) listener).onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Object[] _listeners = snapshotListeners();
        if (_listeners != null) {
            for (Object listener : _listeners) {
                ((ActivityLifecycleListener) listener).onActivityStopped(activity);
            }
        }
    }
}
