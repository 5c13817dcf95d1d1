/*
 * Seeking -4 from the END of 0x12 0x34 (16 bits) lands at bit 12, not byte 12; the 4 bits read
 * there, 0100, come back as 0x40.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;

import com.google.common.primitives.UnsignedInteger;

import org.junit.Test;

public class BitReaderTest {

    @Test
    public void seekFromTheEndCountsBits() {
        BitReader reader = new BitReader(new byte[]{0x12, 0x34});
        UnsignedInteger[] out = {UnsignedInteger.ZERO};

        assertEquals(12, reader.seek(-4, SeekMode.END));
        assertEquals(4, reader.readBits(out, 0, 4));
        assertEquals(0x40, out[0].intValue());
    }
}
