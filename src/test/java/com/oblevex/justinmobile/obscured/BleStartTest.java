/*
 * Drives start-up pieces below JustinBle: LollipopScanner's timed poll, BleLockOpener's refusal
 * while the BLE transport is marked enabled, and a ManagerFactory opening whose connect can't
 * start. The main looper is idled by hand, so timings are in fake milliseconds; events records
 * scan reports and manager callbacks, and host.events records the opener's.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblevex.justinmobile.sdk.ble.BleHost;
import com.oblevex.justinmobile.sdk.ble.IJustinBleMobileKeyRetriever;
import com.oblevex.justinmobile.sdk.ble.JustinBleService;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How a BLE opening starts: the scanner's polling, a second opener, and a connect that cannot
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class BleStartTest {

    private final BleHost host = new BleHost();
    private final List<String> events = new ArrayList<String>();

    private final DeviceScanCallback scanCallback = new DeviceScanCallback() {
        @Override
        public void onScanResult(ScannedDevice scannedDevice) {
            events.add("scan " + scannedDevice);
        }
    };

    /**
     * Advances the main looper's clock by millis, running each task that falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aScanStartedAgainKeepsOnePollAndItsTimeBudget() throws Exception {
        LollipopScanner scanner = new LollipopScanner(host.app);
        scanner.startScanning(3000, scanCallback);
        scanner.stop();
        // Stopped and started again at the same fake time: a single "scan null" later shows that
        // the restart left one poll.
        scanner.startScanning(3000, scanCallback);
        idle(2500);
        assertEquals("nothing before the 3 s budget", Collections.emptyList(), events);
        idle(1000);
        // No lock advertises, so once the 3000 ms budget ends the callback gets null, once.
        assertEquals(Collections.singletonList("scan null"), events);

        events.clear();
        // The adapter is off and scanning is not always available; the 1000 ms budget still ends
        // in one null report.
        shadowOf(host.adapter).setBleScanAlwaysAvailable(false);
        shadowOf(host.adapter).setEnabled(false);
        scanner.startScanning(1000, scanCallback);
        idle(1500);
        assertEquals("the adapter went off: no lock", Collections.singletonList("scan null"), events);
    }

    @Test
    public void aSecondOpenerIsRefusedWhileBleIsBusy() throws Exception {
        // TransportRegistry is static, so the finally block turns BLE off again for later tests.
        TransportRegistry.setEnabled(Transport.BLE, true);
        try {
            BleLockOpener opener = new BleLockOpener(host.app) {
            };
            opener.handleStartOpening(new IJustinBleMobileKeyRetriever() {
                @Override
                public MobileKey retrieve() {
                    return null;
                }
            }, host, opener.defaultLockOpeningParams);
            host.runUntilDone();
            // With BLE already marked enabled, the only report is a refusal with 401.
            assertEquals(Collections.singletonList("failure 401"), host.events);
        } finally {
            TransportRegistry.setEnabled(Transport.BLE, false);
        }
    }

    @Test
    public void aConnectThatCannotStartFailsAndLeavesNoReceiver() throws Exception {
        JustinBleService service = Robolectric.setupService(JustinBleService.class);
        // Counted before the call, so a receiver left registered by the failed connect would show
        // below.
        int receivers = shadowOf(host.app).getRegisteredReceivers().size();
        ManagerFactory.create(host.app, service, null).startOpening(new MobileKey(BleHost.KEY_HEX), 3,
                new ManagerCallback() {
                    @Override
                    public void onSuccess(AuditTrail auditTrail) {
                        events.add("success");
                    }

                    @Override
                    public void onError(JustinException error, boolean retry) {
                        events.add("error " + error.getErrorCode());
                    }
                });
        // Checked right after startOpening with no idling; the error code is 400 and onSuccess
        // never ran.
        assertEquals(Collections.singletonList("error 400"), events);
        assertEquals(receivers, shadowOf(host.app).getRegisteredReceivers().size());
    }
}
