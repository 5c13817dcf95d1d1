/*
 * Receives the end of a scan. A found peripheral leads to a discover notice, a key from the
 * caller's retriever and a connection attempt; null means the scan ended with nothing and is
 * reported as 410.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.common.LockOpeningParams;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;

class ScanResultHandler implements DeviceScanCallback {

    final BleLockOpener owner;
    final LockOpeningParams params;

    ScanResultHandler(BleLockOpener owner, LockOpeningParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void onScanResult(ScannedDevice peripheral) {
        if (peripheral != null) {
            owner.logger.info(String.format("Success called with peripheral: %s - Address: %s", peripheral.getName(),  peripheral.getAddress()));
            
            owner.callOnPeripheralFound();
            final MobileKey key = owner.keyRetriever.retrieve();

            // The opening mode comes from the run's params, or is mode 0 from the defaults when
            // none were given, and it is applied to the key before the validity check.
            int flags = (null == params ? owner.defaultLockOpeningParams : params).getOpeningMode();
            KeyTagCodec.applyReadableFlag(key, flags);
            if (key == null || !key.isValid()) {
                owner.logger.error("Provided key is not valid");
                owner.callOnFailure(new JustinException(402));
                return;
            }
            owner.executeConnectPeripheral(owner.mContext, peripheral, key);
        } else {
            owner.logger.info("Timeout reached with no locks found");
            owner.callOnFailure(new JustinException(410));
        }
    }
}
