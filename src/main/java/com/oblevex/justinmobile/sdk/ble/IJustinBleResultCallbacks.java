package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.model.Result;

/**
 * Told the outcome of an opening.
 */
public interface IJustinBleResultCallbacks extends IJustinBleResultBaseCallbacks {
    /**
     * Called in place of onFailure when the opening succeeds.
     */
    void onSuccess(Result result);
}
