/*
 * Algorithm names; AesCipher puts the AES name into key specs and transformation strings.
 */
package com.oblevex.justinmobile.obscured;

public enum CipherAlgorithm {
    AES,
    AESWrap,
    ARCFOUR,
    Blowfish,
    CCM,
    DES,
    DESede,
    DESedeWrap,
    ECIES,
    GCM,
    RC2,
    RC4,
    RC5,
    RSA
}
