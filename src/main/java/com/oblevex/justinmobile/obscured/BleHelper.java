/*
 * Maps the protocol version string read from a lock to the session class that handles it, and
 * builds the IntentFilter for the GATT broadcast actions. ConnectionController relies on the
 * methods here to check the version it has read and to create the next session.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.content.IntentFilter;

import com.oblevex.justinmobile.sdk.ble.JustinBleService;

public abstract class BleHelper {

    private static Logger log = LoggerFactory.getLogger(BleHelper.class);

    /**
     * isSupportedVersion accepts exactly these strings, and createConnection has a case for each
     * one.
     */
    public static final String[] SUPPORTED_VERSIONS = { "0100", "0200" };

    public static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblevex.bluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR");
        intentFilter.addAction("com.oblevex.bluetooth.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED");
        return intentFilter;
    }

    /**
     * The String switch is case-sensitive: "0100" yields a KeySession, "0200" a ModernConnection,
     * and any other value gives null. isSupportedVersion, by contrast, ignores case.
     */
    public static BaseSession createConnection(String version, Context context, JustinBleService btService, ManagerCallback managerCallback, ConnectionState connectionState){
        switch (version) {
            case "0100":
                log.info("SALTO_BLUETOOTH_VERSION_0100");
                return new KeySession(context, btService, managerCallback, connectionState);
            case "0200":
                log.info("SALTO_BLUETOOTH_VERSION_0200");
                return new ModernConnection(context, btService, managerCallback, connectionState);
        }
        return null;
    }

    /**
     * Walks the array from its end and returns true on the first case-insensitive match; a null
     * version matches nothing and gives false.
     */
    public static boolean isSupportedVersion(String version){
        for (int i = SUPPORTED_VERSIONS.length - 1; i >= 0 ; i--) {
            if (SUPPORTED_VERSIONS[i].equalsIgnoreCase(version)) {
                return true;
            }
        }

        return false;
    }


}
