/*
 * Tells whether the running Android API level is at least Lollipop or at least Marshmallow.
 */
package com.oblevex.justinmobile.obscured;

import android.os.Build;

/**
 * Platform level checks.
 */
public abstract class BuildInfo
{
	public static boolean isLollipopOrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isMarshmallowOrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
