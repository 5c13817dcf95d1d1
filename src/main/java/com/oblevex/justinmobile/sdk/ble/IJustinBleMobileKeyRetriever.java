package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.model.MobileKey;

/**
 * Hands over the key once a lock is found.
 */
public interface IJustinBleMobileKeyRetriever {
    /**
     * JustinBle supplies one that returns the key passed to startOpening.
     */
    MobileKey retrieve();
}
