package com.oblevex.justinmobile.obscured;

import com.google.common.primitives.UnsignedInteger;

/**
 * Reads bits MSB-first from a byte array, keeping a bit position that can be moved with seek.
 */
public class BitReader {

    private int[] data;
    private int position;

    BitReader(byte[] input) {
        data = new int[input.length];
        for (int i = 0; i < input.length; ++i) {
            // Bytes are widened with sign extension, but readBits only tests bits 0 to 7, so those
            // bits are unchanged.
            data[i] = input[i];
        }
        position = 0;
    }

    public int bitLength() {
        return data.length * 8;
    }

    /**
     * All three modes take bit offsets; END counts from the bit length.
     */
    public int seek(int offset, SeekMode mode) {
        switch (mode) {
            case SET:
                position = offset;
                break;
            case CUR:
                position = position + offset;
                break;
            case END:
                position = bitLength() + offset;
                break;
        }
        return position;
    }

    // Reads "amount" bits starting "offset" bits after the current position into "outVal" and advances the position
    // Returns the number of bits effectively read

    public int readBits(UnsignedInteger[] outVal, int offset, int amount) {

        // This local position shadows the field; the field is only updated at the end of the
        // method.
        int position = this.position + offset;

        // Source index/offset
        UnsignedInteger srcIdx = UnsignedInteger.fromIntBits(position >> 3);
        UnsignedInteger srcOffset = UnsignedInteger.fromIntBits(position - (srcIdx.intValue() << 3));

        // Dest index/offset
        UnsignedInteger dstIdx = UnsignedInteger.fromIntBits(0);
        UnsignedInteger dstOffset = UnsignedInteger.fromIntBits(0);

        // Stops at the requested amount or at the end of data, so fewer bits than asked may be
        // read.
        while ((position < this.position + offset + amount) && (position < this.bitLength())) {

            // Check bit

            if ((data[srcIdx.intValue()] & (1 << (7 - srcOffset.byteValue()))) != 0) {
                // Set
                outVal[dstIdx.intValue()] = UnsignedInteger.fromIntBits(outVal[dstIdx.intValue()].intValue() | (1 << (7 - dstOffset.intValue())));

                // Masking to 0xFF keeps each output value within one byte.
                outVal[dstIdx.intValue()] = UnsignedInteger.fromIntBits(outVal[dstIdx.intValue()].intValue() & 0xFF);
            } else {
                // Clear
                outVal[dstIdx.intValue()] = UnsignedInteger.fromIntBits(outVal[dstIdx.intValue()].intValue() & 0xFF);

                // Clears the destination bit, so earlier contents of outVal[0] do not leak into
                // this read.
                outVal[dstIdx.intValue()] = UnsignedInteger.fromIntBits(outVal[dstIdx.intValue()].intValue() & ((0xFF)-(1 << (7 - dstOffset.byteValue()))));

            }

            // increment position
            position++;
            // if this is the last bit set, increment srcIdx
            if (srcOffset.intValue() == 7) {
                // Every 8 source bits the read moves to the next source byte.
                srcOffset = UnsignedInteger.fromIntBits(0);
                srcIdx = srcIdx.plus(UnsignedInteger.fromIntBits(1));
            } else {
                srcOffset = srcOffset.plus(UnsignedInteger.fromIntBits(1));
            }
            // if this is the last bit of the destination byte, increment dstIdx
            if (dstOffset.intValue() == 7) {
                // After 8 bits the write moves on to outVal[1], so reading more than 8 bits needs
                // a longer outVal array.
                dstOffset = UnsignedInteger.fromIntBits(0);
                dstIdx = dstIdx.plus(UnsignedInteger.fromIntBits(1));
            } else {
                dstOffset = dstOffset.plus(UnsignedInteger.fromIntBits(1));
            }

        }

        // Bits actually consumed; for example, asking for 6 with 4 left returns 4.
        amount = position - this.position - offset;
        this.position = position;
        return amount;
    }
}
