package com.elririx.claysdk.api.error;

import android.util.SparseArray;

/**
 * A helper class with static methods to help mapping of Clay Errors
 */
abstract class ClayErrorMessage {
    /**
     * Filled once in the static block and only read afterwards; each new error code needs its own
     * put here or it maps to the generic message.
     */
    private static final SparseArray<String> errorMap = new SparseArray<>();

    static {
        errorMap.put(ClayErrorCode.GENERIC_ERROR.getValue(),
                    "A generic error occurred.");
        errorMap.put(ClayErrorCode.DECRYPT_FAILED_ERROR.getValue(),
                     "Invalid MKEY could not be decrypted.");
        errorMap.put(ClayErrorCode.INVALID_PRIVATE_KEY_ERROR.getValue(),
                     "Private Key is invalid.");
        errorMap.put(ClayErrorCode.PRIVATE_KEY_IS_NULL_ERROR.getValue(),
                     "Private Key is null.");
        errorMap.put(ClayErrorCode.PRIVATE_KEY_IS_EMPTY_ERROR.getValue(),
                     "Private Key is empty.");
        errorMap.put(ClayErrorCode.INVALID_MKEY_ERROR.getValue(),
                     "Supplied MKEY is invalid.");
        errorMap.put(ClayErrorCode.INVALID_BASE64_MKEY.getValue(),
                                  "Base64 encoding of MKEY is invalid.");
        errorMap.put(ClayErrorCode.INVALID_API_PUBLIC_KEY.getValue(),
                     "The API public key is invalid.");
        errorMap.put(ClayErrorCode.EMPTY_API_PUBLIC_KEY.getValue(),
                     "The API public key is empty.");
    }

    /**
     * Mapping of Clay error code to String
     *
     * @param errorCode int - a number to map.
     * @return a String representation of the error code.
     */
    static String MapClayException(int errorCode) {
        // Codes with no entry fall back to the generic message, so this never returns null. For
        // example, an unknown code 999 yields "A generic error occurred.".
        return errorMap.get((errorMap.indexOfKey(errorCode) < 0 ?
                             ClayErrorCode.GENERIC_ERROR.getValue() : errorCode ));
    }

}
