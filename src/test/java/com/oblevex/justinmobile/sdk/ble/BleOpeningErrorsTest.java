/*
 * Meets four failures in turn through one JustinBle instance and one host, clearing host.events
 * between steps, so whatever a step leaves behind carries into the next.
 */
package com.oblevex.justinmobile.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.elririx.claysdk.stubs.FakeLock;
import com.oblevex.justinmobile.sdk.model.MobileKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The ways an opening fails, one after the other on one host, as an app would meet them.
 */
@RunWith(RobolectricTestRunner.class)
public class BleOpeningErrorsTest {

    @Test
    public void reportsEachFailureWithItsCode() throws Exception {
        BleHost host = new BleHost();
        JustinBle justinBle = JustinBle.getInstance(host.app);
        MobileKey key = new MobileKey(BleHost.KEY_HEX);

        // With the adapter off, the only event is 405.
        shadowOf(host.adapter).setEnabled(false);
        justinBle.startOpening(key, host);
        host.runUntilDone();
        assertEquals(Collections.singletonList("failure 405"), host.events);

        shadowOf(host.adapter).setEnabled(true);
        host.events.clear();
        // Adapter on, no lock advertising: the scan runs to its ten-second timeout, within
        // runUntilDone's twelve, and the first event is 410.
        justinBle.startOpening(key, host);
        host.runUntilDone();
        assertEquals("no lock in range", "failure 410", host.events.get(0));

        new FakeLock(BleHost.LOCK_ADDRESS, BleHost.KEY_NUMBER, "0200", true).advertise(host.adapter, -50);
        host.events.clear();
        // Tag 2 holds 8 bytes instead of 16.
        justinBle.startOpening(new MobileKey("C00101C1081122334455667788C2080102030405060708"), host);
        host.runUntilDone();
        assertEquals(Arrays.asList("found", "failure 402"), host.events);

        // A second lock, louder at -40 and speaking 0300. Of two back-to-back starts, the second
        // is refused with 401 before the first reports anything; the first then finds a lock and
        // ends in 412.
        new FakeLock("00:11:22:33:44:66", BleHost.KEY_NUMBER, "0300", true).advertise(host.adapter, -40);
        host.events.clear();
        justinBle.startOpening(key, host);
        justinBle.startOpening(key, host);
        host.runUntilDone();
        assertEquals("a second start is refused, the first goes on to the unsupported version",
                Arrays.asList("failure 401", "found", "failure 412"), host.events);
    }
}
