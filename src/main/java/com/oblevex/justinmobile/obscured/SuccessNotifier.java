/*
 * Delivers the audit trail to the caller on the main looper, converted with toResult, but only
 * when the callbacks implement IJustinBleResultCallbacks.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.ble.IJustinBleResultCallbacks;

class SuccessNotifier implements Runnable {

    final BleLockOpener owner;
    final AuditTrail result;

    SuccessNotifier(BleLockOpener owner, AuditTrail result){
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (owner.startProcessCallbacks != null) {
            if (owner.startProcessCallbacks instanceof IJustinBleResultCallbacks) {
                ((IJustinBleResultCallbacks) owner.startProcessCallbacks).onSuccess(result.toResult());
            }
            // Cleared even when the type did not match, so a later notifier for this run finds no
            // callbacks and reports nothing.
            owner.startProcessCallbacks = null;
        }
    }
}
