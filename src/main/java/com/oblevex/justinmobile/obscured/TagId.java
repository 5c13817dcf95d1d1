/*
 * Identifies a tag by a byte array. Equality and hashing go by array contents, so fresh instances
 * work as map keys, and ordering uses the numeric value ByteArrays.bytesToLong gives the bytes.
 * The constants are single-byte ids; KeyTagSet.isValid looks up ONE_ID and TWO_ID.
 */
package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;

import java.util.Arrays;

public class TagId implements Comparable {

    public static final byte[] ZERO_ID = new byte[] { 0x00 };

    public static final byte[] TWO_ID = new byte[] { 0x02 };

    public static final byte[] ONE_ID = new byte[] { 0x01 };

    public static final byte[] THREE_ID = new byte[] { 0x03 };

    @Deprecated
    public static final byte[] TEN_ID = new byte[] { 0x0A };

    public static final byte[] ELEVEN_ID = new byte[] { 0x0B };

    public static final byte[] SIXTEEN_ID = new byte[] { 0x10 };

    public byte[] value;

    public TagId(byte[] value) {
        this.value = value;
    }

    /**
     * Internally this implementation parses the ids to long to be able to make the comparisons.
     */
    public int compareIds(@NonNull TagId other) {
        long thisValue = ByteArrays.bytesToLong(this.value);
        long otherValue = ByteArrays.bytesToLong(other.value);
        if (thisValue < otherValue) {
            return -1;
        } else if (thisValue > otherValue) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Any argument other than a TagId throws ClassCastException.
        return this.compareIds((TagId) o);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof TagId)) {
            return false;
        }
        TagId tagId = (TagId) o;
        if (!Arrays.equals(value, tagId.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        for (byte b : value) {
            // Bytes are signed, so 0xFF adds -1; TWO_ID hashes to 17 * 1 + 2 = 19.
            result = 17 * result + b;
        }
        return result;
    }

    @Override
    public String toString() {
        // A null value prints as an empty string.
        return value == null ? "" : ByteArrays.toHex(value);
    }
}
