package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;

import com.oblevex.justinmobile.sdk.model.MobileKey;

/**
 * Supplies keys by ID; the coordinator refuses to boot protocol v1 without one.
 */
public interface KeyRetriever
{
    /**
     * Retrieves the Mobile Key for the given Mobile Key ID.
     *
     * @param keyId The Mobile Key ID.
     * @return The Mobile Key itself.
     */
    MobileKey retrieveKey(@NonNull String keyId);
}
