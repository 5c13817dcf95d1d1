/*
 * Sets up a Robolectric host for ClaySDK tests on top of BleHost's Bluetooth setup, which runs
 * first, and skips the test when Virgil's natives won't load. Its onFailure writes to BleHost's
 * events list, so ClaySDK failures (by message) and Bluetooth callbacks (found, success with
 * status) land in one ordered list.
 */
package com.elririx.claysdk.api;

import static org.junit.Assert.fail;

import com.elririx.claysdk.api.error.ClayException;
import com.elririx.claysdk.stubs.AndroidKeyStoreProvider;
import com.elririx.claysdk.stubs.WebApi;
import com.oblevex.justinmobile.sdk.ble.BleHost;
import com.virgilsecurity.sdk.crypto.VirgilCrypto;

import org.junit.Assume;

/**
 * Host setup for the ClaySDK tests: Virgil's natives, the keystore and the Web API stand-ins, and a
 * callback that records what openDoor reports.
 */
class ClayHost extends BleHost implements ILockDiscoveryCallback {

    final WebApi webApi;

    ClayHost() throws Exception {
        try {
            new VirgilCrypto();
        } catch (Throwable t) {
            Assume.assumeNoException("Virgil's crypto 7.1.0 ships Linux x86-64 natives only; these tests need them to load", t);
        }
        AndroidKeyStoreProvider.install();
        webApi = new WebApi();
    }

    static void assertRefused(String message, IClaySDK sdk, String payload, ILockDiscoveryCallback callback) {
        try {
            sdk.openDoor(payload, callback);
            // fail throws an AssertionError, which the catch below doesn't take, so an accepted
            // payload fails the test.
            fail("accepted: " + message);
        } catch (ClayException e) {
            org.junit.Assert.assertEquals(message, e.getMessage());
        }
    }

    @Override
    public void onFailure(ClayException e) {
        events.add("failure " + e.getMessage());
    }
}
