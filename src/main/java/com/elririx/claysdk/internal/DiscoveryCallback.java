/*
 * Adapts the BLE library's result and discovery callbacks to the SDK's public
 * ILockDiscoveryCallback. Each event goes to the wrapped callback unchanged, except failures,
 * where the library's JustinException is first turned into a ClayException.
 */
package com.elririx.claysdk.internal;

import com.elririx.claysdk.api.ILockDiscoveryCallback;
import com.elririx.claysdk.api.error.ClayException;
import com.oblevex.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.Result;

/**
 * Wrapper for the SDK callback class.
 * <br>
 * This will replace the internal exception with a new exposed one.
 */
public class DiscoveryCallback implements IJustinBleResultAndDiscoverCallbacks {
    private ILockDiscoveryCallback mCallback;

    public DiscoveryCallback(ILockDiscoveryCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onFailure(JustinException e) {
        // Wrapping the exception means callers only ever handle the SDK's own exception type.
        mCallback.onFailure(new ClayException(e));
    }

    @Override
    public void onPeripheralFound() {
        mCallback.onPeripheralFound();
    }

    @Override
    public void onSuccess(Result result) {
        mCallback.onSuccess(result);
    }
}
