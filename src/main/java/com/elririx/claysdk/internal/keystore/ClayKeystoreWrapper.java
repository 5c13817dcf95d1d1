package com.elririx.claysdk.internal.keystore;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import com.elririx.claysdk.internal.ClaySDKLog;
import com.elririx.claysdk.internal.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * A Wrapper class for the KeyStore to provide necessary tools to do the
 * encryption/decryption.
 * <br>
 * <br><b>How it works</b><br>
 * 1.- On initialization will set up cipher and the key store access.<br>
 * 2.- It will have a method able to obtain the Private Key from the System Keys or
 * create one if it doesn't exist.
 * 3.- Attach a cipher to the decrypting stream.
 * 4.- Attach a cipher to the encrypting stream.
 */
public class ClayKeystoreWrapper implements IClayKeystoreWrapper {
    private static final String TAG = ClayKeystoreWrapper.class.getSimpleName();

    private Context mContext;
    private KeyStore mKeyStore;
    private Cipher mCipher;

    /**
     * Main Constructor: This class on initialization will set up all the needed keys and required
     * algorithms in order to give a proper cipher object to do the encryption/decryption.
     *
     * @param context - the Context to initialize.
     */
    public ClayKeystoreWrapper(Context context) {
        mContext = context;
        mKeyStore = initKeystore();
        mCipher = initCipher(mKeyStore);
    }

    /**
     * This method will obtain the key from the store for the specified alias
     * or create that key in case of inexistence.
     *
     * @param alias - A key alias.
     * @return alias - Identical to the input, that means that the key input for that
     * alias was correctly stored in the KeyStore; {@code null} on failure.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getKeyForAlias(String alias) {
        String retVal = null;
        try {
            // A key is generated only when the alias is missing, so repeated calls reuse the same
            // RSA pair. It is self-certified for 50 years from creation.
            if (!mKeyStore.containsAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 50);
                //This class represents or pairs the creation data necessary to a KeyPairGenerator.
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(mContext)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=Acme Access," +
                                                              " O=Android Authority, C=NL"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                // The "AndroidKeyStore" provider stores the generated pair in the system keystore
                // under the alias. The return value is not needed.
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                        Config.getKeyAlgorithmRSA(),
                        "AndroidKeyStore");
                kpg.initialize(spec);
                kpg.generateKeyPair();
            }
            //A key exists for this alias now.
            retVal = alias;
        } catch (Exception e) {
            ClaySDKLog.logError(TAG, e);
        }
        return retVal;
    }

    private Cipher initCipher(KeyStore mKeyStore) {
        Cipher mCipher;
        try {
            mCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            PrivateKey privateKey = (PrivateKey) mKeyStore.getKey(
                    getKeyForAlias("com.elririx.sdk.privatekey"), null);
            mCipher.init(Cipher.DECRYPT_MODE, privateKey);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // Every failure returns null instead of throwing. encrypt recreates the cipher when it
            // is null, but decrypt uses mCipher as it is.
            Log.e(TAG, "Error when obtaining a cipher >> " +
                            e.getLocalizedMessage());
            return null;
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid Key Exception");
            return null;
        } catch (KeyStoreException e) {
            Log.e(TAG, "KeyStoreException");
            return null;
        } catch (UnrecoverableEntryException e) {
            Log.e(TAG, "UnrecoverableEntryException");
            return null;
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException");
            return null;
        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName());
            return null;
        }
        return mCipher;
    }

    /**
     * This is the initialization of the keystore. Nobody outside this class should call.
     */
    private KeyStore initKeystore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with null parameters is how the AndroidKeyStore provider is opened. A
            // failure leaves mKeyStore null, and later calls then fail inside their own try
            // blocks.
            keyStore.load(null, null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException
                | IOException e) {
            Log.e("Error", e.getLocalizedMessage());
            return null;
        }
        return keyStore;
    }

    @Override
    public String decrypt(String cipherText, String pKey) {
        // Below KitKat, values are stored and returned without encryption.
        if(!Config.Keystore.isSupported()){
            return cipherText;
        }
        try {
            String cipherKeyAlias = getKeyForAlias(pKey);
            if (cipherKeyAlias == null) {
                Log.e(TAG, "Could not get/create key for alias " +
                              pKey);
                // If no key can be obtained, the input comes back unchanged. On any other failure
                // the result is null, so callers must handle both cases.
                return cipherText;
            }
            PrivateKey keyFromStore = (PrivateKey) mKeyStore.getKey(pKey, null);
            // The shared cipher is re-initialized on every call because encrypt may have left it
            // in encrypt mode. Concurrent calls on one instance would interfere with each other.
            mCipher.init(Cipher.DECRYPT_MODE, keyFromStore);
            //Decode from base64 to byte array.
            byte[] mCipherBytes = Base64.decode(cipherText,Base64.DEFAULT);
            ByteArrayInputStream bytesStream =
                    new ByteArrayInputStream(mCipherBytes);
            CipherInputStream cipherInputStream =
                    new CipherInputStream(bytesStream, mCipher);
            ArrayList<Byte> bytesList = new ArrayList<>();
            int nextByte;
            // The stream is read one byte at a time until the end. The decrypted bytes are assumed
            // to be UTF-8, matching encrypt.
            while ((nextByte = cipherInputStream.read()) != -1) {
                //noinspection RedundantCast
                bytesList.add((byte)nextByte);
            }
            byte[] byteArray = new byte[bytesList.size()];
            for (int i = 0; i < byteArray.length; i++) {
                byteArray[i] = bytesList.get(i);
            }
            return new String(byteArray, 0, byteArray.length, StandardCharsets.UTF_8);
        } catch (Exception e) {
            ClaySDKLog.logError(TAG, e);
            return null;
        }
    }

    @Override
    public String encrypt(String nonCipherText, String pKeyToMatch) {

        if(!Config.Keystore.isSupported()){
            return nonCipherText;
        }
        try {
            String cipherKeyAlias = getKeyForAlias(pKeyToMatch);
            if (cipherKeyAlias == null) {
                Log.e(this.getClass().getSimpleName(),
                      "Could not get/create key for alias " +
                              "com.elririx.sdk.privatekey");
                return nonCipherText;
            }
            /*
            Encrypt the value with the public key of the certificate stored for the alias.
            */
            if (this.mCipher == null) {
                this.mCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            }
            // The public key from the alias certificate is used, so the matching keystore private
            // key in decrypt can reverse this. PKCS1 RSA limits the plaintext to the key size
            // minus 11 bytes.
            this.mCipher.init(Cipher.ENCRYPT_MODE,
                              mKeyStore.getCertificate(cipherKeyAlias).getPublicKey());

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream =
                    new CipherOutputStream(byteArrayOutputStream, this.mCipher);
            cipherOutputStream.write(nonCipherText.getBytes(StandardCharsets.UTF_8));
            // close() flushes the final cipher block. Reading the buffer before this would give
            // incomplete ciphertext.
            cipherOutputStream.close();
            byte[] cipherTextBytes = byteArrayOutputStream.toByteArray();
            return Base64.encodeToString(cipherTextBytes, Base64.DEFAULT);
        } catch (Exception ex) {
            ClaySDKLog.logError(TAG, ex);
            return null;
        }
    }

    @Override
    public Cipher getCipher() {
        return mCipher;
    }

    @Override
    public KeyStore getKeystore() {
        return mKeyStore;
    }
}
