package com.elririx.claysdk.api;

import android.content.Context;

import com.elririx.claysdk.internal.ClaySDKLog;
import com.elririx.claysdk.internal.keystore.ClayKeystoreWrapper;
import com.elririx.claysdk.internal.shared_preferences.SDKSharedPreferences;
import com.oblevex.justinmobile.sdk.ble.JustinBle;
import com.virgilsecurity.sdk.crypto.KeyPairType;
import com.virgilsecurity.sdk.crypto.VirgilCrypto;

/**
 * This class is the entry point for using the Clay SDK. It wraps the functionality provided by the
 * JustIn mobile SDK and Virgil Security APIs and provides a unified API for interacting with the
 * Clay Web API.
 */
public final class ClaySDK {

    private static final String TAG = ClaySDK.class.getSimpleName();

    /**
     * Private constructor to prevent manual class instantiation.
     *
     * @throws IllegalStateException this method always throws.
     */
    private ClaySDK() {
        // Thrown even by reflection, so the only way to get an SDK object is through init.
        throw new IllegalStateException("Call ClaySDK init to instantiate");
    }

    /**
     * Initialize the SDK. In order to use the SDK, you specify the asymmetric public key of the
     * Clay Web API you will be calling and your application's installation UID for the SDK.
     *
     * @param context the context to initialize.
     * @param publicKey the public asymmetric key of the Clay Web API encoded in Base64.
     * @param installationUid the installation ID of your application.
     * @return an instance of this class which you can use to interact with the SDK, or
     *         {@code null} if the initialization fails.
     */
    public static IClaySDK init(Context context, String publicKey, String installationUid) {
        try {
            // Any exception from the lock manager, keystore setup, crypto setup or key import is
            // logged and turned into a null return, so callers must null-check the result instead
            // of catching.
            JustinBle deviceManager = JustinBle.getInstance(context);
            ClayKeystoreWrapper keystoreWrapper = new ClayKeystoreWrapper(context);
            // The crypto instance uses SECP256R1 key pairs, so the device key pair generated on
            // first run and the imported API public key are both curve keys of that type.
            return new com.elririx.claysdk.internal.ClaySDK(
                    new VirgilCrypto(KeyPairType.SECP256R1, true), deviceManager,
                    new SDKSharedPreferences(context, keystoreWrapper), publicKey,
                    installationUid);
        } catch (Exception e) {
            ClaySDKLog.logError(TAG, e);
            return null;
        }
    }
}
