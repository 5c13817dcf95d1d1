/*
 * Runtime permissions count as needed only when the app's targetSdkVersion is at least M and the
 * BuildInfo check also passes.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.os.Build;

public abstract class PermissionHelper {

    public static boolean isRuntimePermissionNeeded(Context context) {
        return targetsMarshmallow(context) && BuildInfo.isMarshmallowOrLater();
    }

    public static boolean targetsMarshmallow(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

}
