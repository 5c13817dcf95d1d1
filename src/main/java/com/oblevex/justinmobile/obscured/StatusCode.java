package com.oblevex.justinmobile.obscured;

/**
 * Reply statuses; code() gives the byte placed first in every reply packet.
 */
enum StatusCode {
    SUCCESS((byte) 0x00),
    GENERIC_ERROR((byte) 0x01),
    NOT_FOUND((byte) 0x02);

    private byte code;

    StatusCode(final byte code) {
        this.code = code;
    }

    public byte code() {
        return code;
    }
}
