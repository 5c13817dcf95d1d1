/*
 * Receives the outcome of an exchange: onResult for an accepted or rejected status, onError for
 * any other outcome, each with the key ID.
 */
package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.Result;

public interface ResultCallback
{
    void onResult(Result result, @NonNull String keyId);

    void onError(JustinException error, @Nullable String keyId);
}
