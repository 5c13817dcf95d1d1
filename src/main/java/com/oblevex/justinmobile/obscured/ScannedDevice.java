/*
 * Pairs a BluetoothDevice with its path loss and an optional advertisement packet. BaseScanner
 * sorts hits with getPathLoss and keeps only those that isConnectable accepts.
 */
package com.oblevex.justinmobile.obscured;

import android.bluetooth.BluetoothDevice;

/**
 * A scan hit, with the path loss the scanner worked out for it.
 */
public class ScannedDevice {
	private final BluetoothDevice device;
	private Packet advertisement;
	/**
	 * Boxed so that the scanner's comparator can call compareTo on it directly.
	 */
	private final Integer pathLoss;

	public ScannedDevice(BluetoothDevice device, int pathLoss, Packet advertisement) {
		this.device = device;
		this.pathLoss = pathLoss;
		this.advertisement = advertisement;
	}

    @SuppressWarnings("unused")
	public Integer getPathLoss() {
		return pathLoss;
	}

    @SuppressWarnings("unused")
	public String getAddress () {
		return device.getAddress();
	}

    @SuppressWarnings("unused")
	public boolean isConnectable() {
		// A device with no valid advertisement is accepted as it is. Otherwise the command must be
		// 1 or 2 and the status must carry the secondary flag, because && binds tighter than ||.
		return !hasAdvertisement() || (advertisement.getCommand() == 1 || advertisement.getCommand() == 2) && advertisement.getStatus().hasSecondaryFlag();
	}

    @SuppressWarnings("unused")
	public String getName() {
		return device.getName();
	}

	public boolean hasAdvertisement() {
		return advertisement != null && advertisement.hasValidHeader();
	}
}
