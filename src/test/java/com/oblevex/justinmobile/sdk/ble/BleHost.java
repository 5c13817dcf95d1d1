package com.oblevex.justinmobile.sdk.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.Result;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Host setup for the Bluetooth tests: what an app and its phone provide (permissions, an enabled
 * adapter and GPS, the bound service), and callbacks that record what the SDK reports.
 */
public class BleHost implements IJustinBleResultAndDiscoverCallbacks {

    public static final String LOCK_ADDRESS = "00:11:22:33:44:55";
    /**
     * Three tag-length-value entries: C0 holds 1 byte, C1 holds 8, C2 holds 0x10 = 16.
     */
    public static final String KEY_HEX = "C00101" + "C1081122334455667788" + "C2100102030405060708090A0B0C0D0E0F10";
    /**
     * The same 16 bytes as tag 2's value in KEY_HEX.
     */
    public static final byte[] KEY_NUMBER = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter;
    public final List<String> events = new ArrayList<String>();
    /**
     * Set only by onSuccess; events.clear() leaves an earlier result here.
     */
    public Result result;

    public BleHost() {
        // Both Bluetooth and location permissions, as BLE scanning on these Android levels needs
        // location access too.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(BluetoothManager.class)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service's binder is handed to bindService for its component name, so an SDK binding
        // by that name gets this instance.
        JustinBleService service = Robolectric.setupService(JustinBleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JustinBleService.class), service.onBind(null));
    }

    /** Lets the main looper run for twelve seconds, past the SDK's ten-second scan timeout. */
    public void runUntilDone() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    }

    /** The audit bytes in a result's data: Base64 of a JSON object whose data is Base64 too. */
    public static byte[] auditOf(Result result) throws Exception {
        // Both decodes use NO_WRAP; the JSON inside is read as UTF-8.
        JSONObject json = new JSONObject(new String(Base64.decode(result.getData(), Base64.NO_WRAP), "UTF-8"));
        return Base64.decode(json.getString("data"), Base64.NO_WRAP);
    }

    @Override
    public void onPeripheralFound() {
        events.add("found");
    }

    @Override
    public void onSuccess(Result result) {
        this.result = result;
        // The status is a signed byte, so a value above 0x7F would print negative.
        events.add("success " + result.getStatus());
    }

    @Override
    public void onFailure(JustinException e) {
        events.add("failure " + e.getErrorCode());
    }
}
