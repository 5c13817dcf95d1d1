package com.elririx.claysdk.internal.shared_preferences;

/**
 * Keeps the device private key of each installation.
 */
public interface ISharedPreferences {
    /**
     * Returns what was saved under the same userId.
     */
    String getPrivateKey(String userId);

    void savePrivateKey(String privateKey, String userId);
}
