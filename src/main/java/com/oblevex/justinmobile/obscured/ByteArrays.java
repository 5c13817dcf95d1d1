/*
 * Small byte-array helpers: hex formatting, one-byte prepend, concatenation, null-aware copy,
 * big-endian long conversion, and rotation by one byte. Each operation except a one-byte rotate
 * returns a new array and leaves its input unchanged.
 */
package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class ByteArrays {
    public static String byteToHex(byte input) {
        // The & 0xFF stops negative bytes from sign-extending, so (byte) 0xC8 prints as "C8".
        return String.format("%02X", input & 0xFF);
    }

    public static String toHex(@NonNull byte[] input) {
        StringBuilder sb = new StringBuilder();
        for (byte b : input) {
            sb.append(byteToHex(b));
        }
        return sb.toString();
    }

    public static byte[] prepend(byte value, byte[] array) {
        byte[] newArray = new byte[array.length + 1];
        // Existing bytes move up one index, leaving slot 0 for value.
        System.arraycopy(array, 0, newArray, 1, array.length);
        newArray[0] = value;
        return newArray;
    }

    public static byte[] longToBytes(long value) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE/Byte.SIZE);
        buffer.putLong(value);
        return buffer.array();
    }

    public static byte[] copy(byte[] input) {
        return input == null ? null : input.clone();
    }

    public static byte[] rotate(byte[] array, Direction dir) {
        // An empty array gives null. A single byte returns the same array, not a copy.
        if (array.length == 0)
            return null;

        if (array.length == 1)
            return array;

        if (dir == Direction.LEFT)
            return rotateLeft(array);
        else
            return rotateRight(array);
    }

    public static byte[] concat(byte[] arr1, byte[] arr2) {
        byte[] result = null;

        // A null side is treated as absent, and the other is copied; if both are null the result
        // is null.
        if (arr1 == null)
            return copy(arr2);

        if (arr2 == null)
            return copy(arr1);

        result = Arrays.copyOf(arr1, arr1.length + arr2.length);
        System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
        return result;
    }

    public static long bytesToLong(byte[] array) {
        long result = 0;
        for (int i = 0; i < array.length; i++) {
            result <<= 8;
            result += (array[i] & 0xFF);
        }
        return result;
    }

    private static byte[] rotateLeft(byte[] array) {
        byte[] rotatedArray = new byte[array.length];
        byte firstByte = array[0];

        // Rotating left moves {1, 2, 3} to {2, 3, 1}, and rotateRight gives {3, 1, 2}.
        System.arraycopy(array, 1, rotatedArray, 0, array.length - 1);

        rotatedArray[array.length - 1] = firstByte;

        return rotatedArray;
    }

    private static byte[] rotateRight(byte[] array) {
        byte[] rotatedArray = new byte[array.length];
        byte lastByte = array[array.length - 1];

        System.arraycopy(array, 0, rotatedArray, 1, rotatedArray.length - 1);

        rotatedArray[0] = lastByte;

        return rotatedArray;
    }
}
