/*
 * Keeps one cached manager per ManagerType and picks LEGACY when a scanned device has no
 * advertisement, BLUEnet otherwise, including for a null device. It then points that manager at
 * the new device through prepare.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;

import com.oblevex.justinmobile.sdk.ble.JustinBleService;

import java.util.concurrent.ConcurrentHashMap;

public abstract class ManagerFactory {

    private static ConcurrentHashMap<ManagerType, AbstractManager> managers = new ConcurrentHashMap<ManagerType, AbstractManager>();

    public static DeviceManager create(Context context, JustinBleService bleService, ScannedDevice scannedDevice) {
        Logger log = LoggerFactory.getLogger(ManagerFactory.class);
        AbstractManager abstractManager;
        if (scannedDevice != null && !scannedDevice.hasAdvertisement()) {
            log.info("Legacy advertisement");
            // The cached manager keeps the context and service it was first built with; a manager
            // made on a later call is not stored.
            managers.putIfAbsent(ManagerType.LEGACY, new ConnectionController(context, bleService, scannedDevice));
        } else {
            log.info("BLUEnet advertisement");
            managers.putIfAbsent(ManagerType.BLUENET, new BluenetManager(context, bleService, scannedDevice));
        }

        abstractManager = managers.get(scannedDevice != null && !scannedDevice.hasAdvertisement() ? ManagerType.LEGACY : ManagerType.BLUENET);
        abstractManager.prepare(scannedDevice);

        return abstractManager;
    }
}
