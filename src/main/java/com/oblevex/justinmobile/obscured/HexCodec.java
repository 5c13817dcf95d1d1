/*
 * Parses hex text into bytes. Digits are case-insensitive through Character.digit. Null, wrong
 * length or a non-hex character raises IllegalArgumentException naming the problem. isValidHex
 * runs the same parsing and turns any exception into false.
 */
package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;

public abstract class HexCodec {

    public static byte hexToByte(@NonNull final String hex) {
        if (hex == null) {
            throw new IllegalArgumentException("Null hex data.");
        }

        int hexLen = hex.length();
        if (hexLen != 1 && hexLen != 2) {
            throw new IllegalArgumentException("Hex string must have length 1 or 2 in order to convert to byte");
        }

        int unsignedByte = 0;
        if (hexLen == 1) {
            unsignedByte = digitValue(hex.charAt(0), 0);
        } else {
            // "C8" gives (12 << 4) | 8, which is 200, stored as the signed byte -56.
            unsignedByte = (digitValue(hex.charAt(0), 0) << 4) | digitValue(hex.charAt(1), 1);
        }
        return (byte) (unsignedByte & 0xFF);
    }

    private static int digitValue(final char ch, final int offset) {
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new IllegalArgumentException("Illegal hexadecimal character " + ch + " at index " + offset);
        }
        return digit;
    }

    public static boolean isValidHex(@NonNull final String hex) {
        try {
            // Strings of up to two characters go through the single-byte rules, longer ones
            // through the even-length array rules. A null string also ends as false via the caught
            // exception.
            if (hex.length() <= 2)
                hexToByte(hex);
            else
                hexToBytes(hex);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static byte[] hexToBytes(@NonNull final String hex) {
        if (hex == null) {
            throw new IllegalArgumentException("Null hex data.");
        }

        final char[] hexChars = hex.toCharArray();
        final int hexCharsLen = hexChars.length;
        if (hexCharsLen == 0) {
            throw new IllegalArgumentException("Empty hex data.");
        }
        // See if we have an even number of hex characters, we're missing a nibble otherwise
        if ((hexCharsLen & 0x1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }

        final byte[] bytes = new byte[hexCharsLen >> 1];
        // Convert the hex string into bytes.

        for (int i = 0, j = 0; i < hexCharsLen; i++) {
            // The ++i moves to the low nibble, so each pass consumes one pair, and the reported
            // index is that of the bad character.
            final int unsignedByte = (digitValue(hexChars[i], i) << 4) | digitValue(hexChars[++i], i);
            bytes[j++] = (byte) (unsignedByte & 0xFF);
        }

        return bytes;
    }
}
