/*
 * Supplies BaseScanner's platform scan through the BluetoothAdapter LE scan API for releases
 * before Lollipop. Each device it reports goes to onLeScanResult unchanged, and the filtering and
 * timing happen there. startNativeScan and stopNativeScan use the same callback instance.
 */
package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class PreLollipopScanner extends BaseScanner {

    private Logger logger = LoggerFactory.getLogger(PreLollipopScanner.class);

    /**
     * Held in a field because stopLeScan only stops a scan when it is given the same callback
     * instance that was passed to startLeScan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            PreLollipopScanner.this.onLeScanResult(rssi, device, scanRecord);
        }
    };

    PreLollipopScanner(Context context) throws JustinException {
        super(context);
    }

    @Override
    public void stopNativeScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    @Override
    public void startNativeScan() {
        logger.info("Starting pre Lollipop scanning...");
        bluetoothAdapter.startLeScan(leScanCallback);
    }
}
