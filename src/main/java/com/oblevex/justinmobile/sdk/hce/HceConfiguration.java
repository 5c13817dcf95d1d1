package com.oblevex.justinmobile.sdk.hce;

import com.oblevex.justinmobile.obscured.KeyRetriever;
import com.oblevex.justinmobile.obscured.ResultCallback;

/**
 * What an app hands in for openings over NFC card emulation: where keys come from, where results
 * go, and whether keys are opened in read/write mode.
 */
public abstract class HceConfiguration {

    /**
     * These fields are static, so one setting serves every JustinHceService instance until it is
     * changed. Set them before a reader connects.
     */
    private static KeyRetriever keyRetriever;
    private static ResultCallback resultCallback;
    /**
     * False until setMobileKeyInRWMode is called.
     */
    private static boolean mobileKeyInRWMode;

    public static KeyRetriever getKeyRetriever() {
        return keyRetriever;
    }

    public static void setKeyRetriever(KeyRetriever retriever) {
        keyRetriever = retriever;
    }

    public static ResultCallback getResultCallback() {
        return resultCallback;
    }

    public static void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    public static boolean isMobileKeyInRWMode() {
        return mobileKeyInRWMode;
    }

    public static void setMobileKeyInRWMode(boolean rwMode) {
        mobileKeyInRWMode = rwMode;
    }
}
