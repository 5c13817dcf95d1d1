/*
 * Padding names that form the last part of AesCipher transformation strings.
 */
package com.oblevex.justinmobile.obscured;

public enum CipherPadding {
    NoPadding,
    ISO10126Padding,
    PKCS1Padding,
    PKCS5Padding,
    SSL3Padding
}
