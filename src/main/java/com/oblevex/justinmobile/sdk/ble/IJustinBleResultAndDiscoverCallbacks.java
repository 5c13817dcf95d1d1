package com.oblevex.justinmobile.sdk.ble;

/**
 * Also told when a lock is found, before the opening runs.
 */
public interface IJustinBleResultAndDiscoverCallbacks extends IJustinBleResultCallbacks {
    /**
     * Implementing this instead of IJustinBleResultCallbacks is how a caller also learns of
     * discovery.
     */
    void onPeripheralFound();
}
