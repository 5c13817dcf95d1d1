package com.elririx.claysdk.api;

import com.elririx.claysdk.api.error.ClayException;
import com.oblevex.justinmobile.sdk.model.Result;

/**
 * Callback interface to be implemented by objects waiting for the discovery of a Lock.
 * See {@link IClaySDK#openDoor(String signedData, ILockDiscoveryCallback callback)}
 */
public interface ILockDiscoveryCallback {
    /**
     * Callback for the success operation.
     * @param result - the result of the operation.
     */
    void onSuccess(Result result);

    /**
     * Callback for the failure operation.
     * @param e - the failure exception.
     */
    void onFailure(ClayException e);

    /**
     * Callback for the peripheral found operation.
     */
    void onPeripheralFound();
}
