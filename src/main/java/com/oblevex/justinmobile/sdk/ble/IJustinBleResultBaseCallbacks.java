package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

/**
 * Told when an opening fails.
 */
public interface IJustinBleResultBaseCallbacks {
    /**
     * getErrorCode gives the numeric code, such as the 400, 402 or 414 that OpResult lists.
     */
    void onFailure(JustinException e);
}
