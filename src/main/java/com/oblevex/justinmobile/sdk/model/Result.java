package com.oblevex.justinmobile.sdk.model;

/**
 * Outcome of an opening: the lock's status byte and the encoded audit data, which may be null.
 */
public class Result {

    private final byte status;
    private final String data;

    /**
     * No checks: status and data, null included, are kept as given.
     */
    public Result(byte status, String data) {
        this.status = status;
        this.data = data;
    }

    public byte getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
