/*
 * Reads fixed positions of a raw frame of at least five bytes: bytes 0 and 1 form the header
 * checked by hasValidHeader, byte 2 is the command and byte 4 holds status flags; isNear is true
 * when bit 0 of that byte is clear.
 */
package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;

public class Packet {
    private byte[] data;

    public Packet(@NonNull byte[] data) {
        if (data == null)
            throw new IllegalArgumentException("Null argument");
        if (data.length < 5)
            throw new IllegalArgumentException("Invalid data length");

        this.data = data;
    }

    public byte getCommand() {
        return data[2];
    }

    public StatusFlags getStatus() {
        return new StatusFlags(data[4]);
    }

    public boolean hasValidHeader() {
        return data[0] == (byte) 0x99 && (data[1] == 0x01);
    }

    public boolean isNear() {
        StatusFlags status = getStatus();
        return status.getProximity() == StatusFlags.Proximity.NEAR;
    }
}
