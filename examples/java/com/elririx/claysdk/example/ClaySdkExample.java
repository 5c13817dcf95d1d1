/*
 * Runs two door openings end to end and prints what each step returns. The Bluetooth path asks the
 * Web API for a mobile key encrypted for this device's public key and makes a lock advertise on
 * the host's adapter. It then calls openDoor and lets the host run until done, because the outcome
 * only arrives through callbacks. The NFC path sets HceConfiguration, then drives a
 * JustinHceService through an NfcReader: a SELECT, then OPEN and CLOSE wrapped by a LockSession,
 * then deactivation.
 */
package com.elririx.claysdk.example;

import com.elririx.claysdk.api.ClaySDK;
import com.elririx.claysdk.api.IClaySDK;
import com.elririx.claysdk.api.ILockDiscoveryCallback;
import com.elririx.claysdk.api.error.ClayException;
import com.elririx.claysdk.stubs.AndroidKeyStoreProvider;
import com.elririx.claysdk.stubs.FakeLock;
import com.elririx.claysdk.stubs.LockSession;
import com.elririx.claysdk.stubs.NfcReader;
import com.elririx.claysdk.stubs.WebApi;
import com.oblevex.justinmobile.obscured.ByteArrays;
import com.oblevex.justinmobile.obscured.HexCodec;
import com.oblevex.justinmobile.obscured.KeyRetriever;
import com.oblevex.justinmobile.obscured.ResultCallback;
import com.oblevex.justinmobile.sdk.ble.BleHost;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.hce.HceConfiguration;
import com.oblevex.justinmobile.sdk.hce.JustinHceService;
import com.oblevex.justinmobile.sdk.model.MobileKey;
import com.oblevex.justinmobile.sdk.model.Result;
import com.virgilsecurity.sdk.crypto.VirgilCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What an app writes to open a door, run with Robolectric as the host and the stand-ins from
 * stubs/ as the Web API, the keystore and the locks. Not a test: it prints each step's result.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaySdkExample {

    private final BleHost host = new BleHost();

    @Test
    public void run() throws Exception {
        // The Bluetooth path needs Virgil's crypto to load and is skipped with a message
        // otherwise; the NFC path runs either way.
        if (virgilLoads()) {
            openOverBluetooth();
        } else {
            System.out.println("ClaySDK: skipped, Virgil's crypto 7.1.0 needs a Linux x86-64 machine");
        }
        openOverNfc();
    }

    /**
     * Catches Throwable, not Exception, so that linkage errors, which are Errors, also count as
     * not loading.
     */
    private static boolean virgilLoads() {
        try {
            new VirgilCrypto();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private void openOverBluetooth() throws Exception {
        AndroidKeyStoreProvider.install();
        WebApi webApi = new WebApi();
        IClaySDK sdk = ClaySDK.init(host.app, webApi.getPublicKey(), "example-installation");
        // Newlines are stripped so that a wrapped Base64 key prints on one line.
        System.out.println("ClaySDK: device public key " + sdk.getPublicKey().replace("\n", ""));

        // The key is encrypted for this SDK's public key, which openDoor must then check and
        // decrypt.
        String signedKey = webApi.issueMobileKey(HexCodec.hexToBytes(BleHost.KEY_HEX), sdk.getPublicKey());
        new FakeLock(BleHost.LOCK_ADDRESS, BleHost.KEY_NUMBER, "0200", true).advertise(host.adapter, -50);
        sdk.openDoor(signedKey, new ILockDiscoveryCallback() {
            @Override
            public void onPeripheralFound() {
                System.out.println("ClaySDK: lock found");
            }

            @Override
            public void onSuccess(Result result) {
                System.out.println("ClaySDK: door opened, status " + result.getStatus() + ", audit " + result.getData());
            }

            @Override
            public void onFailure(ClayException e) {
                System.out.println("ClaySDK: opening failed: " + e.getMessage());
            }
        });
        // openDoor returns before the opening ends, so nothing is printed until the host is run.
        host.runUntilDone();
    }

    private void openOverNfc() {
        // HceConfiguration is static, so these settings must be in place before the service gets
        // its first APDU.
        HceConfiguration.setMobileKeyInRWMode(true);
        HceConfiguration.setKeyRetriever(new KeyRetriever() {
            @Override
            public MobileKey retrieveKey(String keyId) {
                System.out.println("HCE: the lock asks for key " + keyId);
                try {
                    return new MobileKey(BleHost.KEY_HEX);
                } catch (JustinException e) {
                    return null;
                }
            }
        });
        HceConfiguration.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result, String keyId) {
                System.out.println("HCE: result for key " + keyId + ", status " + result.getStatus());
            }

            @Override
            public void onError(JustinException error, String keyId) {
                System.out.println("HCE: error " + error.getErrorCode() + " for key " + keyId);
            }
        });

        NfcReader reader = new NfcReader(Robolectric.setupService(JustinHceService.class), 64, 0xFF);
        LockSession lock = new LockSession(BleHost.KEY_NUMBER);
        // SELECT must come first: the service picks its stack version from it, and any earlier
        // APDU gets an error status.
        System.out.println("HCE: SELECT answered " + ByteArrays.toHex(reader.select(HexCodec.hexToBytes("F0A1B2C3D40100"))));
        // Each command is wrapped by the lock session, sent through the reader and its response
        // unwrapped by the same session.
        byte[] open = lock.answer(reader.exchange(lock.command(LockSession.openCommand(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}))));
        System.out.println("HCE: OPEN answered " + ByteArrays.toHex(open));
        byte[] close = lock.answer(reader.exchange(lock.command(LockSession.closeCommand((byte) 0x00))));
        System.out.println("HCE: CLOSE answered " + ByteArrays.toHex(close));
        // Deactivation makes the service disconnect its stack, which per JustinHceService is when
        // the result reaches the callback set above.
        reader.deactivate();
    }
}
