package com.oblevex.justinmobile.sdk.common;

/**
 * Groups the status byte a lock reports for an operation:
 * <ul>
 * <li>0x00: ACCEPTED, the lock opened;</li>
 * <li>0x02 to 0x04: REJECTED, the lock refused the key by its own rules;</li>
 * <li>anything else, or no status: FAILED. Its callers map 0x01 to error 414, 0x05 (key not
 * valid) to 402 and the rest to 400.</li>
 * </ul>
 */
public abstract class OpResult {

    public enum Group {
        ACCEPTED,
        REJECTED,
        FAILED
    }

    /**
     * Takes a boxed Byte so a missing status can be null. The switch unboxes, so the null check
     * must come first.
     */
    public static Group getGroup(Byte status) {
        if (status == null) {
            return Group.FAILED;
        }
        switch (status) {
            case 0x00:
                return Group.ACCEPTED;
            case 0x02:
            case 0x03:
            case 0x04:
                return Group.REJECTED;
            default:
                return Group.FAILED;
        }
    }
}
