package com.oblevex.justinmobile.obscured;

/**
 * Represents a protocol runtime exception.
 *
 */
public class ProtocolRuntimeException extends RuntimeException
{

    /**
     * Runtime exception constructor.
     *
     * @param detailMessage the exception message
     */
    public ProtocolRuntimeException(String detailMessage)
    {
        // Unchecked, so callers are not forced to declare or catch it.
        super(detailMessage);
    }

}
