package com.oblevex.justinmobile.obscured;

/**
 * This class exposes a method to check each of a byte's bits
 */

public abstract class ByteBits {

    /**
     * bitNumber 0 is the least significant bit; for example, isBitSet(0x01, 0) is true.
     */
    public static boolean isBitSet(byte b, int bitNumber) {
        return (1 == ((b >> bitNumber) & 1));
    }
}
