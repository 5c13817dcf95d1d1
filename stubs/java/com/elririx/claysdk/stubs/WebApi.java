package com.elririx.claysdk.stubs;

import android.util.Base64;

import com.oblevex.justinmobile.obscured.ByteArrays;
import com.virgilsecurity.sdk.crypto.KeyPairType;
import com.virgilsecurity.sdk.crypto.VirgilCrypto;
import com.virgilsecurity.sdk.crypto.VirgilKeyPair;
import com.virgilsecurity.sdk.crypto.exceptions.CryptoException;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in, not a product part: the Clay Web API (a server that can't be had here). With its own
 * key pair it issues a mobile key to a device: the key encrypted for the device public key, signed
 * by the API, laid out as signature, the VIRGIL-DATA-SIGNATURE marker and the ciphertext, in
 * Base64.
 */
public class WebApi {

    private static final byte[] MARKER = "VIRGIL-DATA-SIGNATURE".getBytes(StandardCharsets.UTF_8);

    private final VirgilCrypto crypto = new VirgilCrypto(KeyPairType.SECP256R1, true);
    private final VirgilKeyPair keyPair;

    public WebApi() throws CryptoException {
        keyPair = crypto.generateKeyPair();
    }

    /** The API public key, as an app hands it to ClaySDK.init. */
    public String getPublicKey() throws CryptoException {
        return Base64.encodeToString(crypto.exportPublicKey(keyPair.getPublicKey()), Base64.NO_WRAP);
    }

    /** Issues the mobile key (its bytes) to the device with the given public key (Base64). */
    public String issueMobileKey(byte[] mobileKey, String devicePublicKey) throws CryptoException {
        byte[] cipherText = crypto.encrypt(mobileKey, crypto.importPublicKey(Base64.decode(devicePublicKey, Base64.DEFAULT)));
        byte[] signature = crypto.generateSignature(cipherText, keyPair.getPrivateKey());
        byte[] payload = ByteArrays.concat(ByteArrays.concat(signature, MARKER), cipherText);
        return Base64.encodeToString(payload, Base64.NO_WRAP);
    }
}
