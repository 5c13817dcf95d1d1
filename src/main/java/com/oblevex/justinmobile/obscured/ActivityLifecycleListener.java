package com.oblevex.justinmobile.obscured;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity lifecycle callbacks, so they can be fanned out without the platform's interface.
 */
public interface ActivityLifecycleListener
{
	void onActivityCreated(Activity activity, Bundle savedInstanceState);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivitySaveInstanceState(Activity activity, Bundle outState);

	void onActivityDestroyed(Activity activity);
}
