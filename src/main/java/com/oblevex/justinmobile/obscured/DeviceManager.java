/*
 * Per-peripheral connection contract: BleLockOpener calls startOpening, and FailureNotifier calls
 * close.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.model.MobileKey;

public interface DeviceManager {
    void prepare(ScannedDevice peripheral);
    void close();
    void startOpening(final MobileKey key, final int numberOfRetries, final ManagerCallback callback);
}
