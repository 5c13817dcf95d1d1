/*
 * Wraps one GATT client connection in a bound service and turns GATT callbacks into broadcasts, so
 * callers act through method calls and learn outcomes only from the action strings. The expected
 * order is initialize, then connect, then wait for the connected and services-discovered
 * broadcasts before reading, writing or enabling updates. At most one BluetoothGatt is held;
 * connect and onUnbind close it.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.oblevex.justinmobile.obscured.ByteArrays;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service around the Bluetooth GATT client. Every GATT event is sent on as a
 * com.oblevex.bluetooth.* broadcast, which the managers and sessions listen for.
 */
public class JustinBleService extends Service {

    public static final String ACTION_GATT_CONNECTED = "com.oblevex.bluetooth.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_WROTE_DESCRIPTOR = "com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR";
    /**
     * Comes with EXTRA_DATA, the characteristic's value as hex, or an empty string when the value
     * was null.
     */
    public static final String ACTION_DATA_AVAILABLE = "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_WRITE_FINISHED = "com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED";
    public static final String EXTRA_DATA = "com.oblevex.bluetooth.EXTRA_DATA";

    /**
     * The same service as BleUuids.LEGACY_SERVICE_UUID, which keeps these bytes in advertised
     * order.
     */
    private static final UUID LOCK_SERVICE_UUID = UUID.fromString("B6E60001-E2E3-BC82-4C72-929D0D29CA17");
    /**
     * The standard Client Characteristic Configuration descriptor, whose value tells the
     * peripheral to notify or indicate.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null while no connection is open; each method then returns false or null.
     */
    private BluetoothGatt bluetoothGatt;

    public class LocalBinder extends Binder {
        public JustinBleService getService() {
            return JustinBleService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery starts as soon as the link is up, so a client waits for the discovered
            // broadcast instead of starting it.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast, so a waiting client hears nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastData(characteristic);
            }
        }

        // Notifications and indications share ACTION_DATA_AVAILABLE with reads, so listeners
        // cannot tell them apart.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastData(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Sent whatever the status, so it means the write ended, not that it succeeded.
            broadcast(ACTION_DATA_WRITE_FINISHED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            broadcast(ACTION_GATT_WROTE_DESCRIPTOR);
        }
    };

    private void broadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastData(BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        byte[] value = characteristic.getValue();
        intent.putExtra(EXTRA_DATA, value == null ? "" : ByteArrays.toHex(value));
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT client when the client unbinds, so a new binding must connect again.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Looks the Bluetooth adapter up; false when the device has none.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    /**
     * Starts connecting to the device; the outcome arrives as a broadcast.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        // An earlier connection is closed first so that its callbacks cannot mix with the new
        // one's.
        close();
        BluetoothDevice device;
        try {
            // An invalid address makes getRemoteDevice throw IllegalArgumentException, reported
            // here as false.
            device = bluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // true only means the request started; the outcome comes as a connected or disconnected
        // broadcast.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        return bluetoothGatt != null;
    }

    /**
     * Keeps the GATT object, so a disconnected broadcast follows; close instead releases it.
     */
    public void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * The lock's service among the discovered ones, or null before a connection.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) {
            return null;
        }
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        // Empty until discovery has finished.
        for (BluetoothGattService service : bluetoothGatt.getServices()) {
            if (LOCK_SERVICE_UUID.equals(service.getUuid())) {
                services.add(service);
            }
        }
        return services;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // false when nothing is connected or the platform refuses the read; the value itself
        // arrives later as ACTION_DATA_AVAILABLE.
        return bluetoothGatt != null && characteristic != null && bluetoothGatt.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return bluetoothGatt != null && characteristic != null && bluetoothGatt.writeCharacteristic(characteristic);
    }

    public boolean enableCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return enableUpdates(characteristic, enable, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public boolean enableCharacteristicIndication(BluetoothGattCharacteristic characteristic, boolean enable) {
        return enableUpdates(characteristic, enable, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    /**
     * setCharacteristicNotification only enables delivery on this device; the descriptor write
     * tells the peripheral, and its end arrives as ACTION_GATT_WROTE_DESCRIPTOR.
     */
    private boolean enableUpdates(BluetoothGattCharacteristic characteristic, boolean enable, byte[] enableValue) {
        if (bluetoothGatt == null || characteristic == null
                || !bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? enableValue : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return bluetoothGatt.writeDescriptor(descriptor);
    }
}
