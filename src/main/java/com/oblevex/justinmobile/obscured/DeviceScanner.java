/*
 * Chooses the scanner implementation from the platform level and forwards start, stop and reset to
 * it. startScan builds a new scanner on every call, so the constructor checks run each time and
 * can throw JustinException before any scanning begins.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

public class DeviceScanner {

	private BaseScanner scanner;
	private Context context;

	public DeviceScanner(Context context) {
		this.context = context;
	}

	public void reset() {
		if (scanner != null) {
			scanner.clearResults();
		}
	}

	public void startScan(int scanWindow, DeviceScanCallback callback) throws JustinException {
		scanner = BuildInfo.isLollipopOrLater() ? new LollipopScanner(context) : new PreLollipopScanner(context);
		scanner.startScanning(scanWindow, callback);
	}

    @SuppressWarnings("unused")
	public void stopScan() {
		if (scanner != null) {
			scanner.stop();
		}
	}

}
