/*
 * Wraps the JCE Cipher for AES in both directions. Each call builds a key spec and a
 * transformation string such as "AES/CBC/NoPadding" from the enum names, initialises a fresh
 * Cipher with the caller's IV and runs doFinal over the whole input. Any GeneralSecurityException
 * is logged at debug level and rethrown as an unchecked IllegalStateException. Examples are a key
 * that is not 16, 24 or 32 bytes, or, in a block mode with NoPadding, input that is not a multiple
 * of 16 bytes.
 */
package com.oblevex.justinmobile.obscured;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCipher {

    /**
     * Returned by getDefaultIv; the same array object is handed to every caller.
     */
    private static byte[] defaultIv = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    private static Logger logger() {
        return LoggerFactory.getLogger(AesCipher.class);
    }

    /**
     * Encrypt some data with AES/<code>mode</code>/NoPadding.
     *
     * @return The encrypted data.
     */
    public static byte[] encryptAes(byte[] data, byte[] key, byte[] iv, CipherMode mode) {
        // Same as encryptAesWithPadding with NoPadding, so the data length must already suit the
        // chosen mode.
        return encryptAesWithPadding(data, key, iv, mode, CipherPadding.NoPadding);
    }

    /**
     * Encrypt some data with AES/<code>mode</code>/<code>padding</code>.
     *
     * @param data    The data to encrypt.
     * @param key     The encryption key.
     * @param iv      The initial vector.
     * @param mode    Cipher mode - do not use {@link CipherMode#ECB}.
     * @param padding Cipher padding.
     * @return The encrypted data.
     */
    public static byte[] encryptAesWithPadding(byte[] data, byte[] key, byte[] iv, CipherMode mode, CipherPadding padding) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(key, CipherAlgorithm.AES.toString());
            final Cipher cipher = Cipher.getInstance(String.format("%1$s/%2$s/%3$s", CipherAlgorithm.AES, mode.toString(), padding));
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            logger().debug("Error encrypting AES 128", e);
            throw new IllegalStateException(e);
        }
    }

    public static byte[] decryptAes(byte[] data, byte[] key, byte[] iv, CipherMode cipherMode, CipherPadding cipherPadding) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(key, CipherAlgorithm.AES.toString());
            final Cipher cipher = Cipher.getInstance(String.format("%1$s/%2$s/%3$s", CipherAlgorithm.AES, cipherMode.toString(), cipherPadding));
            // Key, IV, mode and padding must match those used to encrypt. Otherwise doFinal either
            // throws, which surfaces as IllegalStateException, or yields wrong bytes.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            logger().debug("Error decrypting AES 128", e);
            throw new IllegalStateException(e);
        }
    }

    public static byte[] getDefaultIv() {
        return defaultIv;
    }
}
