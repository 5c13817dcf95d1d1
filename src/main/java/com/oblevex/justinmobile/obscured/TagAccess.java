/*
 * Access flags, each holding a distinct single-bit mask so several can be combined in one byte.
 */
package com.oblevex.justinmobile.obscured;

public enum TagAccess {

    WRITE_WITHOUT_SECURITY((byte) 0x20),
    READ_WITHOUT_SECURITY((byte) 0x10),
    WRITABLE((byte) 0x08),
    READABLE((byte) 0x04),
    REMOVE_IF_ABSENT((byte) 0x02),
    OVERWRITE_IF_PRESENT((byte) 0x01);

    public byte mask;

    TagAccess(byte mask) {
        this.mask = mask;
    }
}
