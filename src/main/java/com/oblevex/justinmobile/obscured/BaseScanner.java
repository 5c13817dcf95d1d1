/*
 * Runs a time-boxed BLE scan that collects advertising devices and reports one of them, or null,
 * to a DeviceScanCallback. startScanning posts a runnable on the main looper that re-posts itself
 * every 500 ms, and then starts the platform scan that a subclass supplies. The subclass feeds
 * each hit into onLeScanResult, which filters it and adds it to the results on the main thread. On
 * each tick the runnable ends the scan when any hit has a path loss of 50 or less, when the
 * attempt limit is reached with at least one hit, or when the scan window runs out. The shared
 * `scanning` flag gates every one of these paths, so once it is cleared, late ticks and late hits
 * are dropped.
 */
package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.oblevex.justinmobile.sdk.BleUuids;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class BaseScanner {

	BluetoothAdapter bluetoothAdapter;
	PeripheralListAdapter results;
	Logger log = LoggerFactory.getLogger(BaseScanner.class);
	/**
	 * The number of ticks after which hits over the path-loss limit are accepted; it is a float so
	 * it compares directly with the tick counter.
	 */
	float maxAttempts = 10;
	/**
	 * Written and read both on the scan callback thread and in runnables on the main looper, so it
	 * is atomic.
	 */
	AtomicBoolean scanning = new AtomicBoolean();
	/**
	 * The scan window in milliseconds divided by 500, giving the number of ticks before the scan
	 * gives up; set in startScanning.
	 */
	float scanWindowTicks;
	int scanAttempts;
	private Context context;
	Handler handler;
	DeviceScanCallback callback;
	/**
	 * Checks the preconditions in order and stops at the first one that fails: 403 when there is
	 * no Bluetooth manager or adapter, 405 when the adapter is off, and 502 when a runtime
	 * permission is needed and the GPS provider is off.
	 */
	BaseScanner(Context context) throws JustinException {
		this.context = context;
		final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (null == bluetoothManager) {
			throw new JustinException(403);
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (null == bluetoothAdapter) {
			throw new JustinException(403);
		}
		if (!bluetoothAdapter.isEnabled()) {
			throw new JustinException(405);
		}
        if (PermissionHelper.isRuntimePermissionNeeded(this.context) && !isGpsEnabled()) {
            throw new JustinException(502);
        }
		// `results` has no initializer, so it is still null here and a fresh list is created.
		if (results == null) {
			results = new PeripheralListAdapter();
		} else {
			results.clear();
		}
	}

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isGpsEnabled() {
        // A missing location manager, or any exception from the provider check, counts as GPS
        // being off.
        boolean gpsEnabled = false;

        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if(lm != null) {
            try {
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {
            }
        }

        return gpsEnabled;
    }

    public abstract void startNativeScan();

	public abstract void stopNativeScan();

    /**
     * Clears the flag first so that queued additions and ticks do nothing, then stops the platform
     * scan, empties the results and cancels the pending tick; no callback is invoked.
     */
    private void stopScanning() {
		scanning.set(false);
		stopNativeScan();
		results.clear();
		if (handler != null) {
			handler.removeCallbacks(scanRunnable);
		}
	}

	/**
	 * Sorts by ascending path loss, so the weakest attenuation comes first and becomes the
	 * reported device; with zero or one entry there is nothing to sort.
	 */
	final void sortResults() {
		if (results != null && results.getCount() > 1){
			results.sort(new Comparator<ScannedDevice>() {
				@Override
				public int compare(final ScannedDevice a, final ScannedDevice b) {
					return a.getPathLoss().compareTo(b.getPathLoss());
				}
			});
		}
	}

	final Runnable scanRunnable = new Runnable() {

		@Override
		public void run() {
			if (!scanning.get()) {
				return;
			}
			log.info("CALLED RUNNABLE: " + scanAttempts);
			// Every hit is logged, but a single hit at or below the limit is enough to end the
			// scan on this tick.
			boolean foundStrengthUnderThreshold = false;
			for (int i = 0; i<results.getCount(); i++) {
				int pathLoss = results.getPathLoss(i);
				// The path loss is compared to the same limit of 50 used in onLeScanResult; any
				// single hit at or below it ends the scan.
				if (pathLoss <= 50.0F) {
					log.info(String.format(Locale.US, "FOUND UNDER THRESHOLD: %d Address: %s", pathLoss, results.getPeripheral(i).getAddress()));
					foundStrengthUnderThreshold = true;
				} else {
					log.info(String.format(Locale.US, "FOUND OVER THRESHOLD: %d Address: %s", pathLoss, results.getPeripheral(i).getAddress()));
				}
			}

			if (!foundStrengthUnderThreshold) {
                scanAttempts ++;
				// Example: a scan window of 3000 gives 6 ticks (3 s). With the maximum of
				// 10 attempts, results over the limit are used after 10 ticks; the threshold check
				// below clears them and returns null once it is reached first.
				if (scanAttempts >= maxAttempts && results.getCount() > 0) {
					log.info(String.format(Locale.US, "FOUND peripherals OVER pathloss and connecting to the highest after %dms", 5000));
					onScanFinished();
					return;
				} else if (scanAttempts >= scanWindowTicks) {
					log.info("NO peripherals FOUND BELOW pathloss");
					results.clear();
					onScanFinished();
					return;
				}
			} else {
				onScanFinished();
				return;
			}

			// The runnable re-posts itself, which is why every branch above that ends the scan
			// returns before this line.
			handler.postDelayed(scanRunnable, 500L);
		}

		// Stops the platform scan and removes pending ticks before reporting. The callback gets
		// the first entry after sorting, or null when the results are empty.
		private void onScanFinished() {
			scanning.set(false);
			log.info("Finished Scanning");
			stopNativeScan();
			handler.removeCallbacks(this);
			if (callback != null) {
				if (results != null && results.getCount() > 0) {
					sortResults();
					callback.onScanResult(results.getPeripheral(0));
				} else {
					callback.onScanResult(null);
				}
			}
		}
	};

	/**
	 * Hits that arrive while not scanning are discarded, and so are non-negative RSSI values. A
	 * device is accepted only if its parsed record has the legacy service UUID under key 7, or a
	 * packet with a valid header under key 255.
	 */
	void onLeScanResult(int rssi, final BluetoothDevice device, byte[] scanRecord) {
		if (!scanning.get() || rssi >=0) {
			return;
		}
		log.info(String.format(Locale.US, "New LE Device: %s @ %d %s", device.getName(), rssi, device.getAddress()));

		final SparseArray<ScanRecordParser> records = ScanRecordParser.parse(scanRecord);

        if (records.size() == 0) {
            log.info("Scan Record Empty");
        } else {
	        log.info("Scan Record: " + records);
        }
		Packet advertisement = null;

		boolean isAdvertisementPacket = false;
		boolean isLegacyDevice = false;
		boolean isNear = false;

		if (records.get(7) != null && Arrays.equals(BleUuids.LEGACY_SERVICE_UUID, ScanRecordParser.getUuid(records.get(7)))) {
		    isLegacyDevice = true;
            isAdvertisementPacket = true;
            log.info("Found legacy device");
		}

		// Used when the record has no entry under key 10. Example: -8 minus an RSSI of -55 gives a
		// path loss of 47, which is within the limit of 50; an RSSI of -70 gives 62, which is over
		// it.
		int txPowerLevel = -8;
		if (records.get(10) != null) {
            final ScanRecordParser txPowerRecord = records.get(10);
		    txPowerLevel = ScanRecordParser.getTxPower(txPowerRecord);
        }

        if (records.get(255) != null) {
			advertisement = ScanRecordParser.getPacket(records.get(255));
			if (advertisement != null && advertisement.hasValidHeader()) {
                log.info("Found manufacturer data");
				isAdvertisementPacket = true;
				if (advertisement.isNear()) {
					isNear = true;
				}
			}
		}

        final int pathLoss = txPowerLevel - rssi;
        // A near advertisement from a non-legacy device is ignored when its path loss is too high
        if (!isLegacyDevice && isNear && pathLoss > 50.0F) {
            isAdvertisementPacket = false;
            log.info("Proximity WR detected, ignoring peripheral");
        }

        if (!isAdvertisementPacket) {
			return;
        }

		// Checked again because the scan may have finished while the record was being parsed.
		if (scanning.get()) {
            final ScannedDevice scannedDevice = new ScannedDevice(device, pathLoss, advertisement);
			// Posting to the main looper keeps every change to the results on the thread where the
			// tick runnable reads them. The flag is checked once more because the scan may have
			// ended before this runs, and only connectable devices are added.
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (scanning.get() && scannedDevice.isConnectable()) {
						results.addIfAbsent(scannedDevice);
						results.notifyDataSetChanged();
						log.info("Added device: " + device.getName());
					}
				}
			});
		}
	}

	/**
	 * Example: a window of 5000 ms gives 10 ticks. The first tick is posted 500 ms out before the
	 * flag is set and the platform scan is started.
	 */
	public void startScanning(int scanWindow, DeviceScanCallback callback) {
		this.callback = callback;
		if (results != null) {
			results.clear();
		}
		scanAttempts = 0;
		scanWindowTicks = scanWindow / 500.0F;
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(scanRunnable, 500L);
		scanning.set(true);
		startNativeScan();
	}

	public void stop() {
		stopScanning();
	}

	/**
	 * Replaces the list with a new instance instead of clearing the existing one.
	 */
	public void clearResults() {
		results = new PeripheralListAdapter();
	}
}
