/*
 * Block mode names, inserted by their enum name into AesCipher transformation strings.
 */
package com.oblevex.justinmobile.obscured;

public enum CipherMode {
    NONE,
    CBC,
    CFB,
    CTR,
    CTS,
    ECB,
    OFB,
    PCBC
}
