/*
 * Stores each user's private key in an app-private SharedPreferences file. The key goes through
 * the keystore wrapper's encrypt on save and its decrypt on read, both under one fixed alias. Both
 * methods build the entry name the same way, so a key saved under one user id is read back only
 * with that same id.
 */
package com.elririx.claysdk.internal.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.elririx.claysdk.internal.keystore.IClayKeystoreWrapper;

public class SDKSharedPreferences implements ISharedPreferences {
    // ----------------------------------------------------------------------
    // VARIABLES DECLARATIONS
    // ----------------------------------------------------------------------
    private SharedPreferences mSharedPreferences;
    private IClayKeystoreWrapper mKeystoreWrapper;

    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------
    public SDKSharedPreferences(final Context context,
                                final IClayKeystoreWrapper keystoreWrapper) {
        // MODE_PRIVATE makes the file readable only by the calling app.
        mSharedPreferences = context.getSharedPreferences("com.elririx.sdk.encrypted_data",
                Context.MODE_PRIVATE);
        mKeystoreWrapper = keystoreWrapper;
    }

    // ----------------------------------------------------------------------
    // API
    // ----------------------------------------------------------------------
    @Override
    public String getPrivateKey(final String userId) {
        // The entry name is "private_key." plus the id, so user 42 gives "private_key.42". It must
        // match the name savePrivateKey writes.
        final String privateKeyDefaultKey = String.format("%s.%s", "private_key",
                userId);
        final String privateKey = mSharedPreferences.getString(privateKeyDefaultKey, null);
        // TODO: determine whether null argument is fine.
        return mKeystoreWrapper.decrypt(privateKey, "com.elririx.sdk.privatekey");
    }

    @Override
    public void savePrivateKey(final String privateKey,
                               final String userId) {
        final String encryptedPrivateKey =
                mKeystoreWrapper.encrypt(privateKey, "com.elririx.sdk.privatekey");
        final String key = String.format("%s.%s", "private_key", userId);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        mSharedPreferences.edit()
                .putString(key, encryptedPrivateKey)
                .apply();
    }
}
