/*
 * Receives the outcome of a scan: the chosen device, or null.
 */
package com.oblevex.justinmobile.obscured;

public interface DeviceScanCallback {

	public void onScanResult(ScannedDevice scannedDevice);

}
