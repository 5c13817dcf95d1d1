package com.oblevex.justinmobile.sdk.exceptions;

/**
 * An SDK failure identified by its numeric error code.
 */
public class JustinException extends Exception {

    private final int errorCode;

    public JustinException(int errorCode) {
        // The message holds only the code, and ClayException copies it as its own message.
        super("JustIN error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
