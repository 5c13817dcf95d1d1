/*
 * Runs openDoor end to end: the Web API issues the key bytes of KEY_HEX for this device's public
 * key, a FakeLock speaking 0200 advertises at -50 dBm, and the shared events list must read found,
 * then success with status 0.
 */
package com.elririx.claysdk.api;

import static org.junit.Assert.assertEquals;

import com.elririx.claysdk.stubs.FakeLock;
import com.oblevex.justinmobile.obscured.HexCodec;
import com.oblevex.justinmobile.sdk.ble.BleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClayOpenDoorTest {

    @Test
    public void aKeyFromTheWebApiOpensTheNearestLock() throws Exception {
        ClayHost host = new ClayHost();
        IClaySDK sdk = ClaySDK.init(host.app, host.webApi.getPublicKey(), "installation-1");
        new FakeLock(BleHost.LOCK_ADDRESS, BleHost.KEY_NUMBER, "0200", true).advertise(host.adapter, -50);

        sdk.openDoor(host.webApi.issueMobileKey(HexCodec.hexToBytes(BleHost.KEY_HEX), sdk.getPublicKey()), host);
        host.runUntilDone();

        assertEquals(Arrays.asList("found", "success 0"), host.events);
    }
}
