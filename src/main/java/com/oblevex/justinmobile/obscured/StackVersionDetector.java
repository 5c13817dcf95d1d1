package com.oblevex.justinmobile.obscured;

import java.util.Arrays;

/**
 * <p>
 * Detect the version of the JustIN Mobile Protocol that the caller is using.
 * </p>
 * <p>
 * The version is read from the last two bytes of an ISO 7816-4 SELECT AID command.
 * </p>
 */
public class StackVersionDetector
{

    private Logger log;

    /**
     * Constructor.
     *
     */
    public StackVersionDetector()
    {
        log = LoggerFactory.getLogger(StackVersionDetector.class);
    }

    private byte[] extractVersionBytes(byte[] request)
    {
        byte[] result = new byte[2];
        // Copies the last two bytes; callers must first ensure the array has at least two bytes.
        System.arraycopy(request, request.length - 2, result, 0, result.length);
        return result;
    }

    private StackVersion parseStackVersion(byte[] request)
    {

        // Five bytes is the minimum header: CLA, INS, P1, P2 and Lc.
        if (request.length < 5)
        {
            throw new RuntimeException("Invalid ISO-7816-4 packet length");
        }

        // The request must be CLA 00, INS A4, P1 04 (select by name) and P2 00, or it is rejected.
        if (request[0] != (byte) 0x00)
        {
            throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID packet");
        }

        if (request[1] != (byte) 0xa4)
        {
            throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID packet");
        }

        if (request[2] != (byte) 0x04)
        {
            throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID P1 byte");
        }

        if (request[3] != (byte) 0x00)
        {
            throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID P2 byte");
        }

        // Masking with 0xff reads Lc as unsigned, so 0x80 gives 128 rather than -128.
        int lc = request[4] & 0xff;

        if (lc < 1)
        {
            throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID Lc byte");
        }

        // The data field must fill the packet exactly with no Le byte; for example Lc 7 requires a
        // length of 12.
        if (request.length != lc + 5)
        {
            throw new RuntimeException("Invalid ISO-7816-4 SELECT_AID packet length");
        }

        // The version is the last two bytes of the AID data, for example bytes 01 00 for protocol
        // v1.
        byte[] versionBytes = extractVersionBytes(request);

        if (!Arrays.equals(versionBytes, HexCodec.hexToBytes(StackVersion.STACK_0100.hexCode)))
        {
            log.info("Unknown stack version announced: " + ByteArrays.toHex(versionBytes));
            return StackVersion.STACK_UNKNOWN;
        }
        else
        {
            log.info("Select stack version is 0100");
            return StackVersion.STACK_0100;
        }
    }

    /**
     * Detect the stack version on the received ISO-7816 packet.
     *
     * @param packet The ISO-7816 packet to analyze.
     * @return The detected {@link StackVersion}.
     */
    public StackVersion determineStackVersion(byte[] packet)
    {
        try
        {
            // Any parse failure, including short or malformed packets, is reported as an unknown
            // version instead of propagating.
            return parseStackVersion(packet);
        }
        catch (Exception e)
        {
            log.error("Error determining stack version: " + e.getLocalizedMessage());
            return StackVersion.STACK_UNKNOWN;
        }

    }
}
