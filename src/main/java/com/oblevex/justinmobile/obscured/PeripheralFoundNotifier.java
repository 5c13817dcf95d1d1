/*
 * A Runnable posted on the opener's main-looper handler that tells the caller a lock was found.
 * Only callbacks that also implement IJustinBleResultAndDiscoverCallbacks are told; others get
 * nothing.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks;

class PeripheralFoundNotifier implements Runnable {

    final BleLockOpener owner;

    PeripheralFoundNotifier(BleLockOpener owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.startProcessCallbacks != null) {
            if (owner.startProcessCallbacks instanceof IJustinBleResultAndDiscoverCallbacks) {
                ((IJustinBleResultAndDiscoverCallbacks) owner.startProcessCallbacks).onPeripheralFound();
            }
        }
    }
}
