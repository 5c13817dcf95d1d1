package com.oblevex.justinmobile.sdk.ble;

import android.content.Context;

import com.oblevex.justinmobile.obscured.BleLockOpener;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;

/**
 * Opens the nearest lock over Bluetooth LE; one instance serves the whole application.
 */
public class JustinBle extends BleLockOpener {

    private static JustinBle instance;

    private JustinBle(Context context) throws JustinException {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances. Only the first
     * context is used, and only its application context is kept, so no Activity is held.
     */
    public static synchronized JustinBle getInstance(Context context) throws JustinException {
        if (instance == null) {
            instance = new JustinBle(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Scans, connects to the nearest lock and opens it with the key; the outcome goes to the
     * callbacks on the main thread.
     */
    public void startOpening(final MobileKey mobileKey, IJustinBleResultCallbacks callbacks) {
        // The retriever returns the same key every time it is asked.
        handleStartOpening(new IJustinBleMobileKeyRetriever() {
            @Override
            public MobileKey retrieve() {
                return mobileKey;
            }
        }, callbacks, defaultLockOpeningParams);
    }
}
