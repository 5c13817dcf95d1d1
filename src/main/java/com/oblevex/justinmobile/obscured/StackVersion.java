package com.oblevex.justinmobile.obscured;

public enum StackVersion
{

    STACK_UNKNOWN("FFFF"),
    STACK_0100("0100");

    /**
     * Compared against the last two AID bytes to detect the version.
     */
    final String hexCode;

    StackVersion(String hexCode)
    {
        this.hexCode = hexCode;
    }

    /**
     * Returns the status bytes associated with each stack version.
     *
     * @return An array of bytes containing the status bytes of this stack version.
     */
    public byte[] getStatusBytes()
    {
        // Response status words: 90 00 means success for v1; 6F 00 means failure for an unknown
        // version.
        switch (this)
        {
            case STACK_UNKNOWN:
                return new byte[]{(byte) 0x6f, (byte) 0x00};
            case STACK_0100:
                return new byte[]{(byte) 0x90, (byte) 0x00};
        }
        // Only reached if a constant is added without its own case; it falls back to the failure
        // status.
        return new byte[]{(byte) 0x6f, (byte) 0x00};
    }
}
