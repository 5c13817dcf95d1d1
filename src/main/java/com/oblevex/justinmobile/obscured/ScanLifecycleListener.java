/*
 * Ties a BleLockOpener to activity lifecycle by reaching into its fields. A resumed activity
 * resets the scanner, a paused one stops scanning, and a destroyed one unbinds the BLE service.
 */
package com.oblevex.justinmobile.obscured;

import android.app.Activity;

class ScanLifecycleListener extends ActivityLifecycleAdapter {

    final BleLockOpener owner;

    ScanLifecycleListener(BleLockOpener owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        if (owner.mJustinDeviceScanner != null) {
            owner.mJustinDeviceScanner.reset();
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        if (owner.mJustinDeviceScanner != null) {
            owner.mJustinDeviceScanner.stopScan();
        }
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        owner.mContext.unbindService(owner.mServiceConnection);
        // Dropped so the owner does not keep using a service whose GATT onUnbind has closed.
        owner.mJustinBleService = null;
    }


}
