/*
 * Computes a 16-bit CRC with the reflected polynomial 0x8408. checksum builds a 256-entry table,
 * then crc16 folds each input byte through it, starting from the inverted initial value and
 * inverting the result. The two-byte result is low byte first; an empty input gives {0x00, 0x00}.
 */
package com.oblevex.justinmobile.obscured;

import java.nio.ByteBuffer;

public abstract class Crc16 {

    // Reflected CCITT polynomial -- 0x8408
    private static int POLYNOMIAL = 0x8408;

    /* Initial CRC value. */
    private static int initialValue = 0;

    public static byte[] checksum(byte[] input) {
        // Rebuilds the table on each call; a null input throws NullPointerException here.
        return crc16(buildTable(POLYNOMIAL), initialValue, input, 0, input.length);
    }

    private static byte[] crc16(int[] table, int sum, byte[] bytes, int start, int size) {
        sum = ~sum & 0xffff;
        final int end = bytes.length;

        for (int i=start; i<end; i++) {
            sum = (sum >>> 8 & 0xffff) ^ table[(sum ^ bytes[i]) & 0xff];
        }
        sum = sum ^ 0xffff;

        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.put((byte)(sum & 0xff));
        bb.put((byte)(sum >>> 8 & 0xff));

        return bb.array();
    }

    /* The table-based algorithm uses a 256-entry lookup table
     * built from the polynomial.
     */
    private static int[] buildTable(int polynomial) {
        int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            int curTable = i;
            for (int j = 0; j < 8; ++j) {
                boolean bit0Mask = true;
                boolean bit0 = ((curTable & 0x01) == 1);
                curTable = curTable & 0xffff;
                curTable >>>= 1;
                curTable = curTable & 0xffff;
                if (bit0 == bit0Mask) {
                    // Precedence makes this curTable ^ (polynomial & 0xffff); for i = 1 the eight
                    // steps end at table[1] = 0x1189.
                    curTable = curTable ^ polynomial &0x0000ffff;
                }
            }
            table[i] = curTable;
        }

        return table;
    }

}
