/*
 * Handles the result of one DeviceManager.startOpening call. Success goes to callOnSuccess and a
 * non-retryable error goes to callOnFailure. A retryable error reconnects to the same peripheral
 * with the same key until the opener's retryCount runs out.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;

class ConnectCallback implements ManagerCallback {

    final BleLockOpener owner;
    final Context context;
    final ScannedDevice peripheral;
    final MobileKey key;

    ConnectCallback(BleLockOpener owner, Context context, ScannedDevice peripheral, MobileKey key) {
        this.owner = owner;
        this.context = context;
        this.peripheral = peripheral;
        this.key = key;
    }

    @Override
    public void onSuccess(final AuditTrail auditTrail) {
        owner.logger.info("Success startOpening with numberOfRetries: " + (3 - owner.retryCount));
        owner.callOnSuccess(auditTrail);
    }

    @Override
    public void onError(final JustinException error, final boolean retry) {
        owner.logger.info("Error startOpening onFailure numberOfRetries: " + (3 - owner.retryCount));
        if(!retry) {
            owner.callOnFailure(error);
            return;
        }

        // retryCount starts at 3, so retryable errors go 3→2 retry, 2→1 retry, 1→0 fail: at most
        // three connection attempts per run. The logged value 3 - retryCount is the number of
        // retries already made.
        owner.retryCount--;
        owner.mJustinDeviceScanner = null;

        if (owner.retryCount > 0) {
            owner.logger.debug("Retrying connection with previous lock...");
            owner.executeConnectPeripheral(context, peripheral, key);
        } else {
            owner.callOnFailure(error);
        }
    }

}
