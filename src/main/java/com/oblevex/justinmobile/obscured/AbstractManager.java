/*
 * Runs one lock-opening attempt over BLE and leaves the protocol steps to subclasses. startOpening
 * stores the key and callback and lets the subclass build and configure its state machine, which
 * it starts in IDLE. It then sets a connect timeout on the main looper, asks the BLE service to
 * connect to the device's address, and registers a receiver that passes GATT broadcasts to
 * handleBroadcast. Results flow through managerCallback, which reports only while the attempt is
 * running, so the first success or error wins. fail and close both reset the key, the receiver and
 * the state, but close also clears the callback and reports nothing.
 */
package com.oblevex.justinmobile.obscured;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.oblevex.justinmobile.sdk.ble.JustinBleService;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;

public abstract class AbstractManager implements DeviceManager {

    private BroadcastReceiver receiver;
    Logger log = LoggerFactory.getLogger(AbstractManager.class);
    /**
     * Device to connect to; the factory replaces it through prepare before each reuse of a cached
     * manager.
     */
    private ScannedDevice advertisement;
    StateMachine stateMachine;
    ConnectionState connectionState;
    ConnectionContext stateContext;
    MobileKey mobileKey;
    ManagerCallback callback;
    Handler handler;
    Context context;
    /**
     * Set by a subclass once the protocol handshake hands over to a session; cleared at every
     * startOpening and stopped by close.
     */
    BaseSession connection;
    JustinBleService bleService;
    /**
     * The isRunning guard limits reporting to once per attempt: the first call clears the flag and
     * drops the pending timeout, and any later success or error is ignored.
     */
    final ManagerCallback managerCallback = new ManagerCallback() {
        @Override
        public void onSuccess(AuditTrail auditTrail) {
            if (connectionState.isRunning()) {
                connectionState.setRunning(false);
                handler.removeCallbacksAndMessages(null);
                if (callback != null) {
                    callback.onSuccess(auditTrail);
                }
            }
        }

        @Override
        public void onError(JustinException e, boolean retry) {
            if (connectionState.isRunning()) {
                connectionState.setRunning(false);
                // Still null when fail runs before the first handler exists, as on the
                // missing-service path of the first startOpening.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (callback != null) {
                    callback.onError(e, retry);
                }
            }
        }
    };

    protected abstract void configureStates();

    protected abstract void buildStateMachine();

    protected abstract void handleBroadcast(@NonNull Intent intent);

    public AbstractManager(Context context, JustinBleService bleService, ScannedDevice advertisement) {
        this.context = context;
        this.bleService = bleService;
        this.connectionState = new ConnectionState();
        this.advertisement = advertisement;
        this.stateContext = new ConnectionContext();
    }

    @Override
    public void prepare(ScannedDevice advertisement) {
        this.advertisement = advertisement;
    }

    /**
     * Defaults to disconnecting with retry false: fail(e) becomes fail(e, true) and then fail(e,
     * true, false).
     */
    private void fail(JustinException exception) {
        this.fail(exception, true);
    }

    /**
     * The second argument decides whether the GATT link is disconnected and closed; the third is
     * passed on to the callback's onError as its retry argument.
     */
    void fail(JustinException exception, boolean disconnect) {
        this.fail(exception, disconnect,false );
    }

    /**
     * Cleanup runs before reporting, so when the caller's onError runs the receiver is gone and
     * the state is already IDLE.
     */
    void fail(JustinException exception, boolean disconnect, boolean retry) {
        this.mobileKey = null;
        this.unregisterStateReceiver();
        if (this.stateContext != null) {
            this.stateContext.setState(ProtocolStateName.IDLE);
        }

        if (disconnect) {
            this.disconnectGatt();
        }

        this.managerCallback.onError(exception, retry);
    }

    private void disconnectGatt() {
        this.log.info("tryDisconnectGattIfConnected");

        // Any exception from disconnect or close is caught, so the rest of fail or close still
        // runs.
        try {
            if(this.bleService != null) {
                this.bleService.disconnect();
                this.bleService.close();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void close() {
        this.log.info("Canceling MasterDeviceManager processes...");
        // Clearing running mutes managerCallback, so a session or timeout finishing after close
        // reaches no caller.
        this.connectionState.setRunning(false);
        this.connectionState.setConnected(false);
        this.unregisterStateReceiver();
        this.callback = null;
        this.mobileKey = null;
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        this.disconnectGatt();
        if (this.stateContext != null) {
            this.stateContext.setState(ProtocolStateName.IDLE);
        }


        if (this.connection != null) {
            this.connection.stop();
        }

        this.log.info("MasterDeviceManager processes cancelled");
    }

    @Override
    public void startOpening(MobileKey mobileKey, int timeout, ManagerCallback callback) {
        // Running must be set before any path can call fail, or managerCallback would drop the
        // error; connected stays false until the GATT-connected broadcast.
        this.connectionState.setRunning(true);
        this.connectionState.setConnected(false);
        this.mobileKey = mobileKey;
        this.callback = callback;
        this.connection = null;
        if (this.bleService == null) {
            // No BLE service to use, so code 500 is reported without a GATT teardown and with
            // retry false.
            this.fail(new JustinException(500), false);
        } else {
            log.info("Starting flow version ");
            // The subclass builds the machine and registers its actions, and the context is
            // cleared of the last attempt's data before the machine starts.
            this.buildStateMachine();
            this.configureStates();
            this.stateContext.clear();


            this.stateContext.setState(ProtocolStateName.IDLE);
            this.stateMachine.start(true, this.stateContext);
            // A new handler per attempt, bound to the main looper, so the timeout runs on the main
            // thread.
            this.handler = new Handler(this.context.getMainLooper());
            // Fail if the GATT connection is not established within 3000 ms
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log.info("FIRED timeout de 3000");
                    if (!connectionState.isConnected()) {
                        log.info("Not connected yet after 3000 ms");
                        fail(new JustinException(400), true,
                                true);
                    }
                }
            }, 3000L);

            boolean connected = false;
            // With no device or no address, connected stays false and the disconnect path below
            // ends the attempt.
            if (this.advertisement != null && this.advertisement.getAddress() != null) {
                connected = this.bleService.connect(this.advertisement.getAddress());
            }

            // If the connect call cannot be started, disconnect is fired; only when that event is
            // not handled does a direct 400 failure follow. Either way the attempt ends here, with
            // no receiver registered for it.
            if (!connected) {
                if (!this.stateContext.fire(Event.disconnect)) {
                    this.fail(new JustinException(400));
                }
                return;
            }

            // Drops a receiver left from an earlier attempt before the field is replaced; a
            // failure to unregister is caught inside unregisterStateReceiver.
            this.unregisterStateReceiver();
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleBroadcast(intent);
                }
            };

            this.context.registerReceiver(this.receiver, BleHelper.createIntentFilter());
        }
    }

    /**
     * Returns false when unregistering throws, as Android does for a receiver that is not
     * registered; this makes repeated calls from fail, close and the subclass return without
     * throwing.
     */
    boolean unregisterStateReceiver() {
        try {
            this.context.unregisterReceiver(this.receiver);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
