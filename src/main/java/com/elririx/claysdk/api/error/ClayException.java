package com.elririx.claysdk.api.error;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

/**
 * A Clay SDK failure: one of the {@link ClayErrorCode}s, or a lock opening error passed on.
 */
public class ClayException extends Exception {

    public ClayException(ClayErrorCode errorCode) {
        super(ClayErrorMessage.MapClayException(errorCode.getValue()));
    }

    /**
     * Keeps the lock error as the cause, so its numeric code stays reachable through getCause.
     */
    public ClayException(JustinException cause) {
        super(cause.getMessage(), cause);
    }
}
