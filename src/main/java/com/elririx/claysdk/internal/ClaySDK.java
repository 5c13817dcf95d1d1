/*
 * Implements the public SDK interface. The constructor makes sure a device private key is stored
 * in shared preferences under the installation UID, and it imports the API public key. openDoor
 * then checks a signed, encrypted mobile key against that API key, decrypts it with the stored
 * private key, turns it into hex, parses it as a MobileKey and passes it to the BLE manager.
 * fetchKeyPair reloads the key pair from preferences on each call instead of caching it, and
 * getPublicKey uses it to export the public half.
 */
package com.elririx.claysdk.internal;

import android.util.Base64;

import com.elririx.claysdk.api.IClaySDK;
import com.elririx.claysdk.api.ILockDiscoveryCallback;
import com.elririx.claysdk.api.error.ClayErrorCode;
import com.elririx.claysdk.api.error.ClayException;
import com.elririx.claysdk.internal.shared_preferences.ISharedPreferences;
import com.oblevex.justinmobile.sdk.ble.JustinBle;
import com.oblevex.justinmobile.sdk.model.MobileKey;
import com.virgilsecurity.sdk.crypto.VirgilCrypto;
import com.virgilsecurity.sdk.crypto.VirgilKeyPair;
import com.virgilsecurity.sdk.crypto.VirgilPublicKey;
import com.virgilsecurity.sdk.crypto.exceptions.CryptoException;
import com.virgilsecurity.sdk.crypto.exceptions.VerificationException;

import java.util.LinkedList;
import java.util.List;

public class ClaySDK implements IClaySDK {

    /**
     * Upper-case hex alphabet, indexed by a nibble value from 0 to 15 in toHex.
     */
    private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
            'B', 'C', 'D', 'E', 'F'};

    private VirgilCrypto mCrypto;
    private JustinBle mDeviceManager;
    private ISharedPreferences mSharedPreferences;
    private String mInstallationUID;

    /**
     * Imported once in the constructor; openDoor uses it to check that the mobile key was signed
     * by the API.
     */
    private VirgilPublicKey apiPublicKey;

    public ClaySDK(VirgilCrypto crypto, JustinBle deviceManager, ISharedPreferences
                   sharedPreferences, String publicKeyBase64, String installationUID)
            throws ClayException {
        mCrypto = crypto;
        mDeviceManager = deviceManager;
        mSharedPreferences = sharedPreferences;
        mInstallationUID = installationUID;
        try {
            // A key is generated only when none is stored for this installation UID, so later
            // instances reuse the same device key. This step runs before the API key is checked,
            // so the key stays saved even if the constructor then throws.
            if (mSharedPreferences.getPrivateKey(mInstallationUID) == null) {
                VirgilKeyPair keyPair = mCrypto.generateKeyPair();
                byte[] keyArray = mCrypto.exportPrivateKey(keyPair.getPrivateKey());
                String pKeyString = decodeToString(keyArray);
                this.mSharedPreferences.savePrivateKey(pKeyString, mInstallationUID);
            }

            // An empty or null key is rejected here with EMPTY_API_PUBLIC_KEY; other failures
            // become INVALID_API_PUBLIC_KEY below.
            if (publicKeyBase64 == null || publicKeyBase64.isEmpty()) {
                throw new ClayException(ClayErrorCode.EMPTY_API_PUBLIC_KEY);
            }
            byte[] publicKeyBytes = decode(publicKeyBase64);
            apiPublicKey = mCrypto.importPublicKey(publicKeyBytes);
        } catch (ClayException e) {
            throw e;
        } catch (Exception e){
            throw new ClayException(ClayErrorCode.INVALID_API_PUBLIC_KEY);
        }
    }

    private String decodeToString(byte[] data) {
        // Base64.DEFAULT wraps lines and adds a newline, and decoding with the same flag accepts
        // that form.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
    private byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    private static List <byte[]> extractSignature(byte[] mKey_Base64) {

        // ISO-8859-1 maps each byte to one char and back, so binary signature and ciphertext bytes
        // come through the String unchanged. Parts after the second are dropped. For example, SIG
        // followed by the marker and DATA gives [SIG, DATA]. Input without the marker, or with
        // nothing after it, gives one element, because split drops trailing empty strings.
        String mKey_Base64Str = new String(mKey_Base64, Config.getStandardCharsetISO());
        List<byte[]> byteList = new LinkedList<>();
        String[] buffer = mKey_Base64Str.split(
                new String(Config.CUSTOM_PARAM_KEY_SIGNATURE,
                           Config.getStandardCharsetISO()));
        byteList.add(buffer[0].getBytes(Config.getStandardCharsetISO()));
        if (buffer.length > 1) {
            byteList.add(buffer[1].getBytes(Config.getStandardCharsetISO()));
        }
        return byteList;
    }


    /**
     * Fetch the private key from the shared preferences.
     * @return the fetched Virgil Key Pair.
     * @throws ClayException if there is any error fetching the private key.
     */
    private VirgilKeyPair fetchKeyPair() throws ClayException {
        VirgilKeyPair keyPair;
        byte[] privateKeyBytes;
        // The null and empty cases get separate error codes, and a key that fails to import
        // becomes INVALID_PRIVATE_KEY_ERROR.
        String privateKey = mSharedPreferences.getPrivateKey(mInstallationUID);
        if (privateKey == null) {
            throw new ClayException(ClayErrorCode.PRIVATE_KEY_IS_NULL_ERROR);
        } else if (privateKey.isEmpty()) {
            throw new ClayException(ClayErrorCode.PRIVATE_KEY_IS_EMPTY_ERROR);
        } else {
            privateKeyBytes = Base64.decode(privateKey.getBytes(), Base64.DEFAULT);
            try {
                keyPair = mCrypto.importPrivateKey(privateKeyBytes);
            } catch(Exception e) {
                throw new ClayException(ClayErrorCode.INVALID_PRIVATE_KEY_ERROR);
            }
        }
        return keyPair;
    }

    /**
     * Converts the given bytes to an upper-case hexadecimal string.
     *
     * @param mKey the bytes to convert.
     * @return the hexadecimal representation of the bytes.
     */
    private String toHex(byte[] mKey) {
        StringBuilder mKeyStrBuilder = new StringBuilder(mKey.length * 2);
        for (byte aMKey : mKey) {
            // The byte is widened to int with sign extension, so both nibbles are masked with 0xF.
            // For example, byte 0xAB (-85) gives DIGITS[10] and DIGITS[11], which is AB.
            mKeyStrBuilder.append(DIGITS[(aMKey >>> 4) & 0xF]).append(DIGITS[aMKey & 0xF]);
        }
        return mKeyStrBuilder.toString();
    }

    @Override
    public String getPublicKey() throws ClayException {
        // The public key comes from the pair built from the stored private key, so this throws the
        // same null, empty or invalid key errors as fetchKeyPair.
        VirgilKeyPair keyPair = this.fetchKeyPair();
        byte[] publicKeyBytes;
        try {
            publicKeyBytes = mCrypto.exportPublicKey(keyPair.getPublicKey());
        } catch (CryptoException e) {
            throw new ClayException(ClayErrorCode.INVALID_PRIVATE_KEY_ERROR);
        }
        return decodeToString(publicKeyBytes);
    }

    /**
     * Process the MKEY response from Clay Web API and perform the action to open a door lock.
     *
     * @param mobileKeySignedByteAsBase64 the Base64 encoded Mobile Key.
     * @param callback the callback notified about the lock discovery.
     * @throws ClayException if any error occurs while performing operation.
     */
    @Override
    public void openDoor(final String mobileKeySignedByteAsBase64,
                         final ILockDiscoveryCallback callback) throws ClayException {

        byte[] cipheredMKey;
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below as
            // INVALID_BASE64_MKEY. The same code is used when the marker is missing or the
            // signature fails.
            byte[] mobileKeySignedByte = decode(mobileKeySignedByteAsBase64);
            List<byte[]> mobileKeyDecodeBase64List = extractSignature(mobileKeySignedByte);
            if (mobileKeyDecodeBase64List.size() < 2) {
                throw new ClayException(ClayErrorCode.INVALID_BASE64_MKEY);
            }

            byte[] bApiSignature = mobileKeyDecodeBase64List.get(0);  //Signature
            cipheredMKey = mobileKeyDecodeBase64List.get(1); //CipheredMKey

            // The signature over the ciphertext is checked with the API key before any decryption,
            // so unsigned data never reaches the private key.
            if (!mCrypto.verifySignature(bApiSignature, cipheredMKey, apiPublicKey)) {
                throw new ClayException(ClayErrorCode.INVALID_BASE64_MKEY);
            }
        } catch (IllegalArgumentException|VerificationException e){
            throw new ClayException(ClayErrorCode.INVALID_BASE64_MKEY);
        }

        VirgilKeyPair keyPair = this.fetchKeyPair();
        byte[] deCipheredByte;

        //MKey decryption
        try {
            deCipheredByte = mCrypto.decrypt(cipheredMKey, keyPair.getPrivateKey());
        } catch (Exception e) {
            throw new ClayException(ClayErrorCode.DECRYPT_FAILED_ERROR);
        }

        // MobileKey receives the decrypted bytes as an upper-case hex string, two characters per
        // byte.
        String mKey = toHex(deCipheredByte);

        MobileKey mobileKey;

        //Parsing MKEY
        try {
             mobileKey = new MobileKey(mKey);
        } catch (Exception e) {
           throw new ClayException(ClayErrorCode.INVALID_MKEY_ERROR);
        }

        if (!mobileKey.isValid()) {
            throw new ClayException(ClayErrorCode.INVALID_MKEY_ERROR);
        }

        try {
            // Any exception while starting is reported as GENERIC_ERROR.
            mDeviceManager.startOpening(mobileKey, new DiscoveryCallback(callback));
        } catch (Exception e) {
            throw new ClayException(ClayErrorCode.GENERIC_ERROR);
        }
    }
}
