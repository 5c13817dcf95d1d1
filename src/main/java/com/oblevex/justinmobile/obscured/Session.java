/*
 * Contract for a session that runs once for each supplied mobile key.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.model.MobileKey;

public interface Session {
    void start(MobileKey mobileKey);
}
