/*
 * Posted 10000 ms after a run starts. Unless teardown removes it first, it reports 410, the same
 * code as a scan with no device.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

class TimeoutRunnable implements Runnable {

    final BleLockOpener owner;

    TimeoutRunnable(BleLockOpener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.logger.info("Fired timeout of 10000");
        owner.callOnFailure(new JustinException(410));
    }
}
