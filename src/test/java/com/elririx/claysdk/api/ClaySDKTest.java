/*
 * Checks ClaySDK.init and openDoor's payload checks: one key pair per installation id, kept
 * encrypted in shared preferences; null for an empty or malformed API key; and exact refusal
 * messages for payloads made elsewhere.
 */
package com.elririx.claysdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.elririx.claysdk.internal.keystore.ClayKeystoreWrapper;
import com.elririx.claysdk.stubs.WebApi;
import com.oblevex.justinmobile.obscured.HexCodec;
import com.oblevex.justinmobile.sdk.ble.BleHost;
import com.virgilsecurity.sdk.crypto.VirgilCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClaySDKTest {

    @Test
    public void theDeviceKeyPairIsMadeOnceAndKeptEncrypted() throws Exception {
        ClayHost host = new ClayHost();
        IClaySDK first = ClaySDK.init(host.app, host.webApi.getPublicKey(), "installation-1");
        IClaySDK second = ClaySDK.init(host.app, host.webApi.getPublicKey(), "installation-1");
        assertEquals(first.getPublicKey(), second.getPublicKey());

        String stored = host.app.getSharedPreferences("com.elririx.sdk.encrypted_data", Context.MODE_PRIVATE)
                .getString("private_key.installation-1", null);
        // Decrypting with this alias must give the private key as Base64 text, which differs from
        // what is stored.
        String clear = new ClayKeystoreWrapper(host.app).decrypt(stored, "com.elririx.sdk.privatekey");
        assertNotEquals(clear, stored);
        VirgilCrypto crypto = new VirgilCrypto();
        // Importing that private key, exporting its public key and Base64-encoding it with DEFAULT
        // must reproduce getPublicKey.
        byte[] publicKey = crypto.exportPublicKey(crypto.importPrivateKey(Base64.decode(clear, Base64.DEFAULT)).getPublicKey());
        assertEquals(first.getPublicKey(), Base64.encodeToString(publicKey, Base64.DEFAULT));
    }

    @Test
    public void anEmptyOrMalformedApiKeyGivesNoSdk() throws Exception {
        ClayHost host = new ClayHost();
        assertNull(ClaySDK.init(host.app, "", "installation-1"));
        assertNull(ClaySDK.init(host.app, "bm90IGEga2V5", "installation-1"));
    }

    @Test
    public void payloadsNotMeantForThisDeviceAreRefused() throws Exception {
        ClayHost host = new ClayHost();
        IClaySDK sdk = ClaySDK.init(host.app, host.webApi.getPublicKey(), "installation-1");
        byte[] mobileKey = HexCodec.hexToBytes(BleHost.KEY_HEX);

        ClayHost.assertRefused("Base64 encoding of MKEY is invalid.", sdk, "not*base64", host);
        // A payload from a separate WebApi instance gets the same message as text that isn't
        // Base64 at all.
        ClayHost.assertRefused("Base64 encoding of MKEY is invalid.", sdk,
                new WebApi().issueMobileKey(mobileKey, sdk.getPublicKey()), host);
        // A second installation id gets its own key pair, so a payload issued to it can't be
        // decrypted here.
        String otherDevice = ClaySDK.init(host.app, host.webApi.getPublicKey(), "installation-2").getPublicKey();
        ClayHost.assertRefused("Invalid MKEY could not be decrypted.", sdk,
                host.webApi.issueMobileKey(mobileKey, otherDevice), host);
        // These refusals are thrown, not reported through the callback, so no event is recorded.
        assertTrue(host.events.isEmpty());
    }
}
