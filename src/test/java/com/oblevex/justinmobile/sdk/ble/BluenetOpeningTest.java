/*
 * Opens a FakeLock that advertises the manufacturer packet and speaks 0200: the events must be
 * found then success 0, and the audit unwrapped from the result's Base64 and JSON must equal the
 * mask and record the lock built.
 */
package com.oblevex.justinmobile.sdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elririx.claysdk.stubs.FakeLock;
import com.oblevex.justinmobile.sdk.model.MobileKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BluenetOpeningTest {

    @Test
    public void opensABluenetLockSpeakingVersion0200() throws Exception {
        BleHost host = new BleHost();
        FakeLock lock = new FakeLock(BleHost.LOCK_ADDRESS, BleHost.KEY_NUMBER, "0200", true);
        lock.advertise(host.adapter, -50);

        JustinBle.getInstance(host.app).startOpening(new MobileKey(BleHost.KEY_HEX), host);
        host.runUntilDone();

        assertEquals(Arrays.asList("found", "success 0"), host.events);
        assertArrayEquals(lock.getAudit(), BleHost.auditOf(host.result));
    }
}
