/*
 * Bit-level helpers on byte arrays, read big-endian. They cover OR and AND of equal-length arrays,
 * whole-array shifts that carry bits across byte boundaries and keep the length, and conversions
 * between int, bytes and long. BerCodec combines these to pack and unpack 7-bit tag digits.
 */
package com.oblevex.justinmobile.obscured;

import java.nio.ByteBuffer;

public abstract class BitArrays {

    /**
     * Returns null when the lengths differ; otherwise combines the arrays byte by byte into a new
     * array.
     */
    public static byte[] bitwiseOr(byte[] first, byte[] second) {

        int length = first.length;
        if(first.length != second.length)
            return null;

        byte[] output = new byte[length];

        for(int i = 0; i < length; i++) {
            output[i] = (byte)(first[i] | second[i]);
        }
        return output;
    }

    /**
     * Each byte enters as an unsigned value below the earlier ones; beyond 8 bytes the first ones
     * are shifted out of the long.
     */
    public static long bytesToLong(byte[] fileBytes) {
        long returnValue = 0;
        for (int i = 0; i < fileBytes.length; i++) {
            returnValue <<= 8;
            returnValue += (fileBytes[i] & 0xFF);
        }
        return returnValue;
    }

    public static byte[] intToBytes(int val) {
        // ByteBuffer writes big-endian, so 200 gives {0x00, 0x00, 0x00, 0xC8}.
        return ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(val).array();
    }

    /**
     * Indexes outside the array return defaultValue, so shifts read zeros past either end.
     */
    private static byte byteAt(byte[] array, int index, byte defaultValue) {
        byte val;

        if (index < 0 || index >= array.length) {
            val = defaultValue;
        } else {
            val = array[index];
        }
        return val;
    }

    public static byte[] shiftLeft(byte[] input, int shift) {

        int length = input.length;
        byte[] output = new byte[length];

        // A non-zero multiple of 8 is treated as an 8-bit in-byte shift with one byte less of
        // offset. Shift 8 therefore copies each byte from its right neighbor.
        int shiftValue = shift % 8;

        if (shift == 0) {
            shiftValue = 0;
        } else {
            if (shiftValue == 0) {
                shiftValue = 8;
            }
        }

        int shiftBytes = shift / 8;

        // mask keeps the bits carried in from the right neighbor and invMask the bits kept from
        // the current byte; for shift 1 they are 0x01 and 0xFE.
        byte mask = (byte)((1 << shiftValue)-1);

        byte invMask = (byte)~mask;

        // Clear the affected bytes
        for(int i = 0; i < shiftBytes; i++) {
            output[length - i -1] = 0;
        }

        // A whole-byte shift is already covered by shiftValue == 8
        int offsetBytes = shiftBytes;
        if ((shiftBytes != 0) && (shiftValue == 8)) {
            offsetBytes--;
        }

        // Output byte i takes input byte i+offsetBytes shifted up, plus the high bits of the byte
        // after it. Past the end, byteAt supplies zero.
        for(int i = length - shiftBytes - 1; i >= 0; i--) {

            int position = i + offsetBytes;

            byte current = byteAt(input, position, (byte)0);
            byte neighbor = byteAt(input, position + 1, (byte)0);

            byte res = 0;

            current = (byte)((current << shiftValue) & invMask);
            // Masking after >> drops the sign-extension bits Java adds for negative bytes.
            neighbor = (byte)((neighbor >> (8 - shiftValue)) & mask);

            res = (byte)(current | neighbor);

            output[i] = res;

        }

        return output;
    }

    /**
     * Mirrors shiftLeft. Byte i takes input byte i-offsetBytes shifted down plus the low bits of
     * the byte before it, so shift 1 on {0x01, 0x00} gives {0x00, 0x80}.
     */
    public static byte[] shiftRight(byte[] input, int shift) {

        int length = input.length;
        byte[] output = new byte[length];

        int shiftValue = shift % 8;

        if (shift == 0) {
            shiftValue = 0;
        } else {
            if (shiftValue == 0) {
                shiftValue = 8;
            }
        }

        int shiftBytes = shift / 8;

        // For shift 1, mask is 0x7F and invMask is 0x80.
        byte mask = (byte)((1 << (8 - shiftValue))-1);

        byte invMask = (byte)~mask;

        // Clear the affected bytes
        for(int i = 0; i < shiftBytes; i++) {
            output[i] = 0;
        }

        // A whole-byte shift is already covered by shiftValue == 8
        int offsetBytes = shiftBytes;
        if ((shiftBytes != 0) && (shiftValue == 8)) {
            offsetBytes--;
        }

        for(int i = shiftBytes; i < length; i++) {

            int position = i - offsetBytes;

            byte current = byteAt(input, position - 1, (byte)0);
            byte neighbor = byteAt(input, position, (byte)0);

            byte res = 0;

            current = (byte)((current << (8 - shiftValue)) & invMask);
            neighbor = (byte)((neighbor >> shiftValue) & mask);

            res = (byte)(current | neighbor);

            output[i] = res;

        }

        return output;
    }

    public static byte[] bitwiseAnd(byte[] first, byte[] second) {

        int length = first.length;
        if(first.length != second.length)
            return null;

        byte[] output = new byte[length];
        for(int i = 0; i < length; i++) {
            output[i] = (byte)(first[i] & second[i]);
        }
        return output;
    }
}
