/*
 * Holds the state that key sessions share: the key, the Android context, the BLE service, the
 * broadcast receiver, an active flag that starts true, and the ConnectionState whose flags stop
 * clears.
 */
package com.oblevex.justinmobile.obscured;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.oblevex.justinmobile.sdk.ble.JustinBleService;
import com.oblevex.justinmobile.sdk.model.MobileKey;

public abstract class BaseSession implements Session {
    protected MobileKey mobileKey;
    protected Context context;
    protected JustinBleService bleService;
    protected BroadcastReceiver receiver;
    protected boolean active = true;
    protected ConnectionState connectionState;

    public BaseSession(Context context, JustinBleService bleService, ConnectionState connectionState) {
        this.context = context;
        this.bleService = bleService;
        this.connectionState = connectionState;
    }

    public void stop() {
        connectionState.setRunning(false);
        connectionState.setConnected(false);
        unregisterReceiver();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns false instead of throwing when Android rejects the call, for example when the
     * receiver was never registered, so stop and start can both call it without checking first.
     */
    protected boolean unregisterReceiver() {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
