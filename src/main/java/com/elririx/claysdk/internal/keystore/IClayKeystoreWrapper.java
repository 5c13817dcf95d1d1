package com.elririx.claysdk.internal.keystore;

import java.security.KeyStore;

import javax.crypto.Cipher;

/**
 * Encrypts values with a key kept in the platform keystore under an alias.
 */
public interface IClayKeystoreWrapper {
    /**
     * encrypt and decrypt must be given the same key name for a value to round-trip.
     */
    String encrypt(String nonCipherText, String pKeyToMatch);

    String decrypt(String cipherText, String pKey);

    Cipher getCipher();

    KeyStore getKeystore();
}
