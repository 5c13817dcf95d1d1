/*
 * Delivers a failure to the caller on the main looper. Unless the code is 401, it then tears the
 * run down and closes the current device manager.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

class FailureNotifier implements Runnable {

    final BleLockOpener owner;
    final JustinException error;

    FailureNotifier(BleLockOpener owner, JustinException error){
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        try {
            if (owner.startProcessCallbacks != null) {
                owner.startProcessCallbacks.onFailure(error);
            }
        } finally {
            // This sits in a finally block, so teardown still happens when the caller's onFailure
            // throws.
            if (error.getErrorCode() != 401) {
                owner.finishExecutionTasks();
                if(owner.masterDeviceManager!=null) {
                    owner.masterDeviceManager.close();
                }
            }
        }
    }
}
