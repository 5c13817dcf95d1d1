/*
 * The three transport kinds, keyed on by TransportRegistry's enabled flags.
 */
package com.oblevex.justinmobile.obscured;

public enum Transport {
    None,
    HCE,
    BLE
}
