package com.oblevex.justinmobile.obscured;

import com.google.common.primitives.UnsignedInteger;

// Converts a byte array into a string using the 62 characters [0-9, A-Z, a-z] as alphanumeric symbols

public abstract class Base62Encoder {

    /**
     * Index 60 is 'y' and index 61 is 'z'; the encoder emits these two for 5-bit groups.
     */
    private static String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    // Note that we don't lose any bits because we read following the circular binary encoding method (i.e. we don't pad with zeros)

    public static String encode(byte[] input) {

        StringBuffer sb = new StringBuffer();

        BitReader bitReader = new BitReader(input);

        UnsignedInteger[] outVal = { UnsignedInteger.fromIntBits(0) };

        int bitCount = 0;
        // Reads 6 bits at a time; the loop ends on the first short read near the end of input.
        while ((bitCount = bitReader.readBits(outVal, 0, 6)) == 6) {

            // When the top 5 of the 6 bits are 11111, only 5 bits are consumed as 'z'. The sixth
            // bit is stepped back over and starts the next group, because a 6-bit index of 62 or
            // 63 has no symbol.
            if (UnsignedInteger.fromIntBits(outVal[0].intValue() >> 3).byteValue() == 0x1f) {
                sb.append(alphabet.charAt(61)); // 'z'
                bitReader.seek(-1, SeekMode.CUR); // We can't loose one bit
                continue;
            }
            // Top 5 bits 11110 are likewise consumed as 'y', keeping the 6-bit values 60 and 61
            // out of the plain path.
            if (UnsignedInteger.fromIntBits(outVal[0].intValue() >> 3).byteValue() == 0x1e) {
                sb.append(alphabet.charAt(60)); // 'y'
                bitReader.seek(-1, SeekMode.CUR); // We can't loose one bit
                continue;
            }

            // outVal holds the 6 bits in the top of a byte, so shifting right by 2 gives an index
            // from 0 to 59.
            int idx = UnsignedInteger.fromIntBits(outVal[0].intValue() >> 2).intValue();
            sb.append(alphabet.charAt(idx));
        }

        // The leftover 1 to 5 bits are right-aligned. For example, 4 bits 1010 stored as 0xA0
        // shifted right by 4 gives index 10, 'A'.
        if (bitCount != 0) {
            // Convert to byte to perform computation, otherwise convert to int because
            // valueOf method computes its argument as a byte. For values > 127 (0x7f)
            // the signal is propagated to the left.
            int idx = UnsignedInteger.fromIntBits(outVal[0].intValue() >> UnsignedInteger.fromIntBits(8 - bitCount).byteValue()).intValue();
            sb.append(alphabet.charAt(idx));
        }

        return sb.toString();
    }

}
