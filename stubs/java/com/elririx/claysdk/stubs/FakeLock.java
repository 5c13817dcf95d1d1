package com.elririx.claysdk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.oblevex.justinmobile.obscured.ByteArrays;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in, not a product part: a lock (a device that can't be had here), played through
 * Robolectric's Bluetooth shadows. It advertises a scan record and answers as a GATT peripheral:
 * protocol info on read, then the exchange of its version. For 0100 it sends a nonce for the
 * written access tag and checks the nonce encrypted with the key number it holds; for 0200 it
 * opens a secure session through {@link LockSession}, writes its audit and closes with a status.
 * Every answer is computed from what the SDK wrote.
 */
public class FakeLock {

    public static final UUID SERVICE = UUID.fromString("B6E60001-E2E3-BC82-4C72-929D0D29CA17");
    static final UUID INFO = UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17");
    static final UUID WRITE = UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] LEGACY_IV = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    private final String address;
    private final byte[] keyNumber;
    private final String version;
    private final boolean bluenet;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic info;
    private LockSession session;
    private int stage;
    private byte[] nonce;
    private byte status = -1;
    private byte[] audit;

    /**
     * @param bluenet true: advertises the manufacturer packet; false: the service UUID of a legacy
     *                lock.
     */
    public FakeLock(String address, byte[] keyNumber, String version, boolean bluenet) {
        this.address = address;
        this.keyNumber = keyNumber;
        this.version = version;
        this.bluenet = bluenet;
    }

    /** The status the lock decided, or -1 before it decided. */
    public byte getStatus() {
        return status;
    }

    /** The audit the lock reported, as the SDK hands it on: mask then value. */
    public byte[] getAudit() {
        return audit;
    }

    /**
     * Puts the lock in range: every 100 ms, until a phone connects, its advertisement reaches the
     * scans running then, with the given signal strength.
     */
    public void advertise(final BluetoothAdapter adapter, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()), rssi,
                SystemClock.elapsedRealtimeNanos());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    return;
                }
                for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                main.postDelayed(this, 100);
            }
        });
    }

    private byte[] scanRecord() {
        ByteBuffer record = ByteBuffer.allocate(31);
        record.put(new byte[]{0x02, 0x01, 0x06});
        if (bluenet) {
            // Manufacturer packet: header 99 01, command 1, status with the available flag.
            record.put(new byte[]{0x06, (byte) 0xFF, (byte) 0x99, 0x01, 0x01, 0x00, 0x02});
        } else {
            record.put(new byte[]{0x11, 0x07});
            ByteBuffer uuid = ByteBuffer.allocate(16);
            uuid.putLong(SERVICE.getMostSignificantBits()).putLong(SERVICE.getLeastSignificantBits());
            byte[] bytes = uuid.array();
            for (int i = bytes.length - 1; i >= 0; i--) {
                record.put(bytes[i]);
            }
        }
        return Arrays.copyOf(record.array(), record.position());
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        stage = 0;
        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        phone = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Relay());

        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info = new BluetoothGattCharacteristic(INFO, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ);
        info.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        // Protocol info: type 01, then the version bytes in reverse order.
        byte[] versionBytes = new byte[]{(byte) Integer.parseInt(version.substring(0, 2), 16),
                (byte) Integer.parseInt(version.substring(2), 16)};
        info.setValue(new byte[]{0x01, versionBytes[1], versionBytes[0]});
        service.addCharacteristic(info);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(info);
        main.post(new Runnable() {
            @Override
            public void run() {
                shadowGatt.notifyConnection(address);
            }
        });
    }

    private void send(final byte[] value) {
        main.post(new Runnable() {
            @Override
            public void run() {
                info.setValue(value);
                phone.onCharacteristicChanged(gatt, info);
            }
        });
    }

    private void hangUp() {
        main.post(new Runnable() {
            @Override
            public void run() {
                shadowOf(gatt).notifyDisconnection(address);
            }
        });
    }

    private void onNotificationsEnabled() {
        if ("0200".equals(version)) {
            session = new LockSession(keyNumber);
            stage = 1;
            send(session.openStep1());
        }
    }

    private void onWritten(byte[] value) {
        if ("0100".equals(version)) {
            onLegacyWrite(value);
        } else if (stage > 0) {
            onSessionWrite(value);
        }
    }

    private void onLegacyWrite(byte[] value) {
        if (value[0] == 0x02) {
            nonce = new byte[16];
            random.nextBytes(nonce);
            send(ByteArrays.concat(new byte[]{0x03}, nonce));
        } else if (value[0] == 0x04 && nonce != null) {
            byte[] encrypted = Arrays.copyOfRange(value, 1, value.length);
            boolean valid = Arrays.equals(encrypted, LockSession.aes(javax.crypto.Cipher.ENCRYPT_MODE, keyNumber, LEGACY_IV, nonce));
            status = valid ? (byte) 0x00 : (byte) 0x05;
            byte[] reply = new byte[]{0x05, status};
            if (valid) {
                // The audit record: tag 1 with the 16 bytes the phone proved the key with; the SDK
                // adds the first 13 nonce bytes as the mask.
                reply = ByteArrays.concat(reply, ByteArrays.concat(new byte[]{(byte) 0xC1, 0x10}, encrypted));
                audit = ByteArrays.concat(Arrays.copyOf(nonce, 13), encrypted);
            }
            nonce = null;
            send(reply);
        }
    }

    private void onSessionWrite(byte[] value) {
        switch (stage) {
            case 1:
                byte[] step2 = session.openStep2(value);
                if (step2 == null) {
                    close((byte) 0x05);
                } else {
                    stage = 2;
                    send(step2);
                }
                break;
            case 2:
                if (!session.openCompleted(value)) {
                    close((byte) 0x05);
                    break;
                }
                stage = 3;
                status = 0x00;
                byte[] mask = Arrays.copyOf(session.getRandomA(), 13);
                byte[] record = session.getRandomB();
                audit = ByteArrays.concat(mask, record);
                byte[] blocks = ByteArrays.concat(ByteArrays.concat(new byte[]{(byte) 0xC2, 0x0D}, mask),
                        ByteArrays.concat(new byte[]{(byte) 0xC1, 0x10}, record));
                send(session.command(LockSession.writeTagCommand((byte) 0x0B,
                        ByteArrays.concat(new byte[]{status}, blocks))));
                break;
            case 3:
                byte[] answer = session.answer(value);
                close(answer != null && answer[0] == 0x00 ? status : (byte) 0x01);
                break;
            default:
                hangUp();
                break;
        }
    }

    private void close(byte closeStatus) {
        status = closeStatus;
        stage = 4;
        send(session.command(LockSession.closeCommand(closeStatus)));
    }

    /** Hands every GATT event on to the phone's callback, and lets the lock answer the writes. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
            phone.onConnectionStateChange(g, gattStatus, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int gattStatus) {
            phone.onServicesDiscovered(g, gattStatus);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int gattStatus) {
            phone.onCharacteristicRead(g, c, gattStatus);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int gattStatus) {
            phone.onCharacteristicWrite(g, c, gattStatus);
            onWritten(c.getValue().clone());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int gattStatus) {
            phone.onDescriptorWrite(g, d, gattStatus);
            onNotificationsEnabled();
        }
    }
}
