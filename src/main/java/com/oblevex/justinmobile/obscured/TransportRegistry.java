/*
 * Records which transports are enabled in a process-wide static map, which ensureInstance creates
 * lazily before every read or write. A transport that was never set reads as disabled.
 */
package com.oblevex.justinmobile.obscured;

import java.util.HashMap;
import java.util.Map;

public class TransportRegistry {

    /**
     * Volatile so the double-checked test in ensureInstance sees a fully built instance.
     */
    private static volatile TransportRegistry instance;
    private static Map<Transport, Boolean> transports;

    private TransportRegistry() {
        transports = new HashMap<>();
    }

    private static void ensureInstance() {
        if (instance == null) {
            synchronized (TransportRegistry.class) {
                if (instance == null) {
                    instance = new TransportRegistry();
                    transports = new HashMap<>();
                }
            }
        }
    }

    public static void setEnabled(Transport transport, boolean isEnabled) {
        ensureInstance();
        transports.put(transport, isEnabled);
    }

    public static boolean isEnabled(Transport transport) {
        ensureInstance();
        // Checked first because get returns null for an absent key, and unboxing that null would
        // throw.
        if(transports.containsKey(transport)) {
            return transports.get(transport);
        }
        return false;
    }
}
