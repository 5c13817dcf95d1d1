package com.elririx.claysdk.api;

import com.elririx.claysdk.api.error.ClayException;

/**
 * What an app does with the SDK once {@link ClaySDK#init} has set it up.
 */
public interface IClaySDK {
    /**
     * @return the device public key in Base64, for the Clay Web API to encrypt mobile keys with.
     */
    String getPublicKey() throws ClayException;

    /**
     * Checks and decrypts a signed mobile key from the Clay Web API and opens the nearest lock
     * with it.
     */
    void openDoor(String signedData, ILockDiscoveryCallback callback) throws ClayException;
}
