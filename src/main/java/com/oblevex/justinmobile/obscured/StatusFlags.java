package com.oblevex.justinmobile.obscured;

/**
 * <table>
 * <tr>
 *  <td>
 *      0
 *  </td>
 *  <td>
 *      Proximity
 *  </td>
 * </tr>
 * <tr>
 *  <td>
 *      1
 *  </td>
 *  <td>
 *      Secondary flags
 *  </td>
 * </tr>
 * </table>
 */
public class StatusFlags {
    public enum Proximity {
        NEAR,
        REMOTE
    }

    private byte value;

    public StatusFlags(byte value) {
        this.value = value;
    }

    /**
     * Bit 0 set means REMOTE and clear means NEAR, so a zero byte reads as NEAR with no secondary
     * flag.
     */
    public Proximity getProximity() {
        boolean remote = ByteBits.isBitSet(value, 0);
        return remote ? Proximity.REMOTE : Proximity.NEAR;
    }

    public boolean hasSecondaryFlag() {
        return ByteBits.isBitSet(value, 1);
    }
}
