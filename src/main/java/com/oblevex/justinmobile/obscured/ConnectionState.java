/*
 * Keeps two thread-safe flags, whether a session is running and whether the GATT link is
 * connected, which are read and written by sessions and their broadcast handlers; every change is
 * logged before it is stored.
 */
package com.oblevex.justinmobile.obscured;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectionState {
    private Logger logger = LoggerFactory.getLogger(ConnectionState.class);
    private AtomicBoolean connected = new AtomicBoolean();
    private AtomicBoolean running = new AtomicBoolean();

    public void setConnected(boolean connected) {
        logger.info("SetConnected: " + connected);
        this.connected.set(connected);
    }

    public boolean isConnected() {
        return connected.get();
    }

    public void setRunning(boolean running) {
        logger.info("SetRunning: " + running);
        this.running.set(running);
    }

    public boolean isRunning() {
        return running.get();
    }
}
