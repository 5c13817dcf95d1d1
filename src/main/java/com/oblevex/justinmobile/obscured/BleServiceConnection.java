/*
 * Receives the bind result for BleLockOpener. On connect it stores the local JustinBleService in
 * the opener, where ManagerFactory and finishExecutionTasks read it, and it clears the reference
 * on disconnect.
 */
package com.oblevex.justinmobile.obscured;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblevex.justinmobile.sdk.ble.JustinBleService;

class BleServiceConnection implements ServiceConnection {

    BleServiceConnection(BleLockOpener owner) {
        this.owner = owner;
    }

    final BleLockOpener owner;

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {

        owner.mJustinBleService = ((JustinBleService.LocalBinder) service).getService();

        // A failed initialize is only logged; the service reference stays set.
        if (!owner.mJustinBleService.initialize()) {
            owner.logger.error("Unable to initialize Bluetooth");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        owner.mJustinBleService = null;
    }
}
