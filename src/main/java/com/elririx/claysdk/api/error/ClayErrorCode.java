package com.elririx.claysdk.api.error;

/**
 * The errors the Clay SDK reports; ClayErrorMessage gives each its text.
 */
public enum ClayErrorCode {
    /**
     * ClayErrorMessage maps these numbers to text, so changing one changes the message callers
     * see.
     */
    GENERIC_ERROR(0),
    DECRYPT_FAILED_ERROR(1),
    INVALID_PRIVATE_KEY_ERROR(2),
    PRIVATE_KEY_IS_NULL_ERROR(3),
    PRIVATE_KEY_IS_EMPTY_ERROR(4),
    INVALID_MKEY_ERROR(5),
    INVALID_BASE64_MKEY(6),
    INVALID_API_PUBLIC_KEY(7),
    EMPTY_API_PUBLIC_KEY(8);

    private final int value;

    ClayErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
