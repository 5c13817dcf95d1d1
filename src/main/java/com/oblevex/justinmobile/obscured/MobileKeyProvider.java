/*
 * Supplies the current mobile key and looks up a raw Pair by pairing id.
 */
package com.oblevex.justinmobile.obscured;

import android.util.Pair;

import com.oblevex.justinmobile.sdk.model.MobileKey;

public interface MobileKeyProvider {
    Pair lookupPair(String pairingId);

    MobileKey getMobileKey();
}
