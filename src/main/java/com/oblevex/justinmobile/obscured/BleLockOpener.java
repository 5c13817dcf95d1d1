/*
 * Runs one BLE lock-opening attempt at a time. handleStartOpening binds JustinBleService, arms a
 * 10-second timeout on a main-looper Handler and starts a 10-second scan. ScanResultHandler then
 * fetches a key and calls executeConnectPeripheral, and ConnectCallback either retries or reports.
 * Whether a run is active is kept in TransportRegistry under Transport.BLE, and most entry points
 * check it so that late events are dropped. Every result reaches the caller as a Runnable posted
 * on handlerMainProcess.
 */
package com.oblevex.justinmobile.obscured;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.oblevex.justinmobile.sdk.ble.IJustinBleMobileKeyRetriever;
import com.oblevex.justinmobile.sdk.ble.IJustinBleResultBaseCallbacks;
import com.oblevex.justinmobile.sdk.ble.JustinBleService;
import com.oblevex.justinmobile.sdk.common.LockOpeningParams;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;

public abstract class BleLockOpener {

    /**
     * Opening mode 0; ScanResultHandler uses this mode when it was given null params.
     */
    protected LockOpeningParams defaultLockOpeningParams =
            new LockOpeningParams.Builder()
                    .setOpeningMode(0)
                    .build();

    JustinBleService mJustinBleService;
    DeviceScanner mJustinDeviceScanner;
    DeviceManager masterDeviceManager;

    Context mContext;
    private Handler handlerMainProcess;
    /**
     * Connection attempts left in the current run; reset to 3 at each start and counted down by
     * ConnectCallback.
     */
    int retryCount;
    Logger logger = LoggerFactory.getLogger(BleLockOpener.class);

    protected BleLockOpener(Context context) throws JustinException {

        // Set context
        mContext = context;


        if (mJustinBleService != null) {
            final Application app = mJustinBleService.getApplication();
            if (app != null) {
                LifecycleRegistrar.registerLifecycle(app, new ScanLifecycleListener(this));
            }
        }

        int blePermission = mContext.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
        int bleAdminPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);
        if (blePermission != PackageManager.PERMISSION_GRANTED ||
                bleAdminPermission != PackageManager.PERMISSION_GRANTED) {
            throw new JustinException(404);
        }
    }

    /**
     * One connection object is reused for every bind and unbind, so unbindService gets the same
     * instance that bindService registered.
     */
    final ServiceConnection mServiceConnection = new BleServiceConnection(this);

    IJustinBleResultBaseCallbacks startProcessCallbacks;
    IJustinBleMobileKeyRetriever keyRetriever;

    /**
     * When PermissionHelper says a runtime check is needed and coarse location is not granted,
     * reports 501 and returns false; otherwise returns true without further checks.
     */
    private boolean hasPermissionsToContinue() {
        if (PermissionHelper.isRuntimePermissionNeeded(mContext)) {
            int coarseLocationPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                callOnFailure(new JustinException(501));
                return false;
            }
        }
        return true;
    }

    /**
     * The running flag lives in TransportRegistry rather than in this object, so anything else
     * reading Transport.BLE sees the same value.
     */
    private boolean getRunningState() {
        return TransportRegistry.isEnabled(Transport.BLE);
    }

    private void setRunningState(boolean running) {
        TransportRegistry.setEnabled(Transport.BLE, running);
    }

    private void executeScanning(@NonNull LockOpeningParams lockOpeningParams) throws JustinException {
        logger.info("<EXECUTE_SCANNING>");
        mJustinDeviceScanner = new DeviceScanner(mContext);
        // A fresh scanner is made for each run. Scan results, including the null that ends a scan
        // with no device, go to ScanResultHandler with this run's params.
        mJustinDeviceScanner.startScan(10000, new ScanResultHandler(this, lockOpeningParams));
    }

    final void executeConnectPeripheral(final Context context, final ScannedDevice peripheral, final MobileKey mobileKey) {
        // Once the run has been torn down, this returns early, so a late retry or scan result does
        // not start a new connection.
        if (!getRunningState()) {
            logger.info("Executed executeConnectPeripheral when Running = false");
            return;
        }
        logger.info("<CONNECTING> - " + peripheral.getAddress());

        // The new manager replaces the previous one; FailureNotifier closes whichever manager is
        // current.
        masterDeviceManager = ManagerFactory.create(context, mJustinBleService, peripheral);

        masterDeviceManager.startOpening(mobileKey, 3, new ConnectCallback(this, context, peripheral, mobileKey));
    }

    final void finishExecutionTasks() {

        logger.info("finishExecutionTasks");
        if (mJustinBleService != null) {
            mJustinBleService.disconnect();
        }
        // Unbind service
        try {
            // unbindService throws when the connection is not bound, for example on a second
            // teardown, so the exception is only logged and the service reference is cleared
            // either way.
            mContext.unbindService(mServiceConnection);
        } catch (RuntimeException ex) {
            logger.info("Service not registered");
        } finally {
            mJustinBleService = null;
        }

        setRunningState(false);
        // removeCallbacksAndMessages(null) drops every pending post on the handler, including the
        // timeout and any notifier that has not yet run.
        cancelTimer();
        if (mJustinDeviceScanner != null) {
            mJustinDeviceScanner.stopScan();
        }
    }

    private void cancelTimer() {
        if(handlerMainProcess!=null){
            handlerMainProcess.removeCallbacksAndMessages(null);
        }
    }

    protected void handleStartOpening(@NonNull IJustinBleMobileKeyRetriever keyRetriever, @NonNull IJustinBleResultBaseCallbacks resultCallbacks, @NonNull LockOpeningParams lockOpeningParams) {
        logger.info("<START>");
        // A run already active rejects the new start with 401; FailureNotifier skips teardown for
        // 401 so the active run is untouched. An opener that never ran has no handler or callbacks
        // yet, so it reports to this caller.
        if(getRunningState()){
            if (handlerMainProcess == null) {
                this.startProcessCallbacks = resultCallbacks;
                this.handlerMainProcess = new Handler(mContext.getMainLooper());
            }
            callOnFailure(new JustinException(401));
            return;
        }
        // Bind to JustinBleService
        Intent gattServiceIntent = new Intent(mContext, JustinBleService.class);
        // Binding is asynchronous: mJustinBleService is set only later, by
        // BleServiceConnection.onServiceConnected.
        mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // Set all the necessary info
        this.startProcessCallbacks = resultCallbacks;
        this.keyRetriever = keyRetriever;
        this.handlerMainProcess = new Handler(mContext.getMainLooper());

        synchronized (this) {
            setRunningState(true);
            // On a missing permission the flag stays true until the posted FailureNotifier runs
            // finishExecutionTasks.
            if (!hasPermissionsToContinue()) {
                return;
            }

            //Set up the timeout for the search process
            handlerMainProcess.postDelayed(new TimeoutRunnable(this), 10000L);
            retryCount = 3;

            try {
                executeScanning(lockOpeningParams);
            } catch (JustinException error) {
                callOnFailure(error);
            } catch (Exception ex) {
                callOnFailure(new JustinException(400));
            }
        }


    }

    final void callOnSuccess(@NonNull final AuditTrail auditTrail) {
        if (!getRunningState()) {
            return;
        }
        // Teardown must come before the post: finishExecutionTasks clears all pending handler
        // messages, so posting SuccessNotifier first would discard it.
        finishExecutionTasks();
        handlerMainProcess.post(new SuccessNotifier(this, auditTrail));
    }

    /**
     * Unlike callOnSuccess, this is not gated on the running flag; FailureNotifier decides from
     * the error code whether to tear down.
     */
    final void callOnFailure(@NonNull final JustinException error) {
        logger.error(error.getLocalizedMessage());
        handlerMainProcess.post(new FailureNotifier(this, error));
    }

    /**
     * Posted so that the discover callback runs on the main looper.
     */
    final void callOnPeripheralFound() {
        if (!getRunningState()) {
            return;
        }
        handlerMainProcess.post(new PeripheralFoundNotifier(this));
    }
}
