/*
 * Scans for BLE advertisements with the scanner API added in Android 5.0, in low-latency mode and
 * with an empty filter list so every advertiser is reported. Single and batched results go through
 * one handler that forwards the signal strength, device and raw advertisement bytes to
 * onLeScanResult, skipping results with no scan record bytes. The scanner is fetched again on each
 * start and stop, and both calls do nothing when the adapter returns none.
 */
package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class LollipopScanner extends BaseScanner {
    private Logger logger = LoggerFactory.getLogger(LollipopScanner.class);

    LollipopScanner(Context context) throws JustinException {
        super(context);
    }

    @Override
    public void stopNativeScan() {
        // stopScan must receive the same callback instance that was passed to startScan, which is
        // why scanCallback is kept as a field.
        BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (leScanner != null)
            leScanner.stopScan(scanCallback);
    }

    @Override
    public void startNativeScan() {
        BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();

        final ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        ArrayList<ScanFilter> filters = new ArrayList<>();
        logger.info("Starting post Lollipop scanning...");

        if (leScanner != null)
            leScanner.startScan(filters, settings, scanCallback);
    }
    private ScanCallback scanCallback = new ScanCallback() {
        private void handleResult(ScanResult result) {
            int rssi = result.getRssi();
            BluetoothDevice device = result.getDevice();
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord != null && scanRecord.getBytes() != null) {
                onLeScanResult(rssi, device, scanRecord.getBytes());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                handleResult(result);
            }
        }

        // Scan failures go no further than the superclass method.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            handleResult(result);
        }
    };
}
