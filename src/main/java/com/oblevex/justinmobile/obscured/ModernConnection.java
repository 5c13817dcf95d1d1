/*
 * Connects BLE broadcasts to a ProtocolStack. start stores the key, builds a fresh stack,
 * registers the broadcast receiver again and turns on notifications for the rx characteristic of
 * the first supported GATT service. Each ACTION_DATA_AVAILABLE payload is hex-decoded, passed
 * through the stack, and the stack's output is written to the tx characteristic. A failure stores
 * an error code and calls resetStack, which also runs on disconnect and on stop. resetStack drops
 * the stack, removes the receiver, reports the outcome read from the key's audit-trail tag, and
 * clears the connected and running flags.
 */
package com.oblevex.justinmobile.obscured;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.google.common.base.Optional;
import com.oblevex.justinmobile.sdk.ble.JustinBleService;
import com.oblevex.justinmobile.sdk.common.OpResult;
import com.oblevex.justinmobile.sdk.common.OpResult.Group;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;

import java.util.List;
import java.util.UUID;

/**
 * Runs one key session over BLE. start begins it, incoming notifications feed the protocol
 * stack, and resetStack ends it and reports the result to the callback.
 */
public class ModernConnection extends BaseSession implements MobileKeyProvider, Marker {

	ManagerCallback callback;
	/**
	 * Reported only when the audit trail has no status; it stays 400 until handleReceivedHex or
	 * setErrorCode changes it, and start does not reset it.
	 */
	private int errorCode = 400;
	/**
	 * Null whenever no session is running; data arriving then raises a FrameException and ends
	 * with code 413.
	 */
	private ProtocolStack stack;
	Logger logger = LoggerFactory.getLogger(ModernConnection.class);

	public ModernConnection(Context context, JustinBleService service,
			ManagerCallback callback, ConnectionState connectionState) {
		super(context, service, connectionState);
		this.callback = callback;
	}

	final void handleReceivedHex(String receivedHex) {
		// A local 0 means success; it shadows the field and reaches it only through setErrorCode.
		int errorCode = 0;
		try {
			if (stack == null)
				throw new FrameException(
						"StackCoordinator error: NO stack initialized");
			if (HexCodec.isValidHex(receivedHex)) {
				byte[] decodedHex = HexCodec
						.hexToBytes(receivedHex);
				// The stack's reply goes to the tx characteristic of the first supported GATT
				// service.
				byte[] writeValue = stack.process(decodedHex);
				Optional<List<BluetoothGattService>> opt = Optional
						.fromNullable(bleService.getSupportedGattServices());
				// A null or empty service list raises a plain Exception, which falls to the last
				// catch and gives 413.
				if (opt.isPresent() && opt.get().size() >= 1) {
					BluetoothGattService gattService = opt.get().get(0);
					BluetoothGattCharacteristic tx = gattService
							.getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"));
					tx.setValue(writeValue);
					// A false result from the write becomes a FrameException, code 413.
					if (!bleService.writeCharacteristic(tx))
						throw new FrameException(
								"StackCoordinator error: Couldn't write BLE characteristic");
				} else {
					throw new Exception("Gatt service not found");
				}
			} else {
				throw new FrameException(
						"StackCoordinator error: Received non-hex data!");
			}
		} catch (FrameException e) {
			// Codes: frame error 413, unknown stack version 412, SdkRuntimeException 402, anything
			// else 413.
			logger.error("Unrecoverable stack error: "
					+ e.getLocalizedMessage());
			errorCode = 413;
		} catch (UnknownStackVersionException e) {
			logger.error("Unknown stack version identified");
			errorCode = 412;
		} catch (SdkRuntimeException e) {
			logger.error("Invalid key: " + e.getLocalizedMessage());
			errorCode = 402;
		} catch (Exception e) {
			// The catch of Exception must stay last, because Java rejects a catch that a broader
			// one before it makes unreachable.
			logger.error("Unknown BLE error");
			errorCode = 413;
		}
		// On success the session stays open for the next notification, and any error ends it.
		if (errorCode == 0)
			return;
		setErrorCode(errorCode);
		resetStack();
	}
	
	private void registerStackReceiver() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A broadcast that arrives while the state is not running is answered with
					// error 407 and otherwise ignored.
					if (!connectionState.isRunning()) {
						callback.onError(new JustinException(407), false);
						return;
					}
					final String action = intent.getAction();
					if ("com.oblevex.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
						logger.info("ACTION_GATT_CONNECTED received");
						connectionState
								.setConnected(true);
					} else if ("com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED"
							.equals(action)) {
						logger.info("ACTION_GATT_DISCONNECTED received");
						// A disconnect ends the session by the same path as an error, so the
						// result comes from whatever the key's audit trail then holds.
						resetStack();
					} else if ("com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR"
							.equals(action)) {
						logger.info("ACTION_GATT_WROTE_DESCRIPTOR received");
					} else if ("com.oblevex.bluetooth.ACTION_DATA_AVAILABLE"
							.equals(action)) {
						String data = intent
								.getStringExtra("com.oblevex.bluetooth.EXTRA_DATA");
						logger.info("ACTION_DATA_AVAILABLE: " + data);
						handleReceivedHex(data);
					} else if ("com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED".equals(action))
					{
						logger.info("ACTION_DATA_WRITE_FINISHED");
						// Clearing active changes the second argument that notifyOperationResult
						// gives onError when there is no status.
						active = false;
					}
				}
			};
		}
		// The receiver object is created once and reused. start unregisters it before
		// calling this.
		IntentFilter filter = BleHelper.createIntentFilter();
		context.registerReceiver(receiver, filter);
	}

	/**
	 * notifyOperationResult reads the key stored by start, so this must not run before start has
	 * stored one.
	 */
	final void resetStack() {
		stack = null;
		unregisterReceiver();
		notifyOperationResult();
		connectionState.setConnected(false);
		connectionState.setRunning(false);
	}

	private void enableNotifications()
	{
		Optional<List<BluetoothGattService>> opt = Optional
				.fromNullable(bleService.getSupportedGattServices());
		// With no service nothing is enabled and no error is raised.
		if (opt.isPresent() && opt.get().size() >= 1) {
			BluetoothGattService gattService = opt.get().get(0);
			BluetoothGattCharacteristic rx = gattService
					.getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"));
			bleService.enableCharacteristicNotification(rx, true);
		}
	}

	@Override
	public Pair<String, String> lookupPair(String id) {
		// this version only supports non rw keys
		throw new UnsupportedOperationException("This version only supports non rw keys");
	}

	@Override
	public MobileKey getMobileKey() {
		return mobileKey;
	}

	@Override
	public void stop() {
		super.stop();
		// resetStack runs only while the state is running, so stopping an idle connection reports
		// nothing.
		if (connectionState.isRunning())
			resetStack();
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public void start(MobileKey key) {
		this.mobileKey = key;
		// active stays true until an ACTION_DATA_WRITE_FINISHED broadcast clears it.
		active = true;
		stack = new ProtocolStack(this, this);
		unregisterReceiver();
		registerStackReceiver();
		enableNotifications();
	}

	/**
	 * Accepted or rejected statuses go to onSuccess. Status 1 gives 414, status 5 gives 402, and
	 * any other status gives 400. With no status, the stored code is used, which is 400 unless it
	 * was set.
	 */
	public void notifyOperationResult() {
		JustinException error = null;
		
		// The outcome is decoded from the value of the key's ELEVEN_ID tag.
		byte[] data = mobileKey.getKeyTag(new TagId(TagId.ELEVEN_ID)).getValue();
		AuditTrail at = new AuditTrail(data);
		if (at.getStatus() != null) {
			Group group = OpResult.getGroup(at.getStatus());
			if (group == Group.ACCEPTED || group == Group.REJECTED) {
				callback.onSuccess(at);
			} else {
				switch(at.getStatus())
				{
					case 1: 
						error = new JustinException(414);
						break;
					case 5:
						error = new JustinException(402);
						break;
					default:
						error = new JustinException(400);
						break;
				}
				callback.onError(error, false);
			}
		} else {
			error = new JustinException(errorCode);
			// Only this branch passes isActive() to onError; errors derived from a status always
			// pass false.
			callback.onError(error, isActive());
		}
	}
}
