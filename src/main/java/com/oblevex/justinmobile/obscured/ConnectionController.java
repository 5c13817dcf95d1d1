/*
 * Runs the opening phase of a lock connection as a state machine: once services are connected it
 * reads the protocol info characteristic, then chooses a version-specific session through
 * BleHelper and starts it. GATT broadcasts arrive in handleBroadcast, which updates the shared
 * connectionState and fires events on stateContext. The entry actions registered in
 * configureStates issue the next BLE request or the next event. The disconnect event handler
 * reports failure through fail and decides whether to reconnect from the recorded error code.
 * buildStateMachine has to run before configureStates, because configureStates registers its
 * actions on stateMachine.
 */
package com.oblevex.justinmobile.obscured;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.oblevex.justinmobile.sdk.ble.JustinBleService;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;

import java.util.List;
import java.util.UUID;

public class ConnectionController extends AbstractManager {

    Logger logger = LoggerFactory.getLogger(ConnectionController.class);

    public ConnectionController(Context context, JustinBleService bleService, ScannedDevice scannedDevice) {
        super(context, bleService, scannedDevice);
    }

    @Override
    protected void handleBroadcast(@NonNull Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            logger.info("Action: " + action + " State: "  + stateContext.getState());
            switch (action) {
                case "com.oblevex.bluetooth.ACTION_GATT_CONNECTED":
                    // The connection is up, so every pending callback and message on the shared
                    // handler is dropped.
                    handler.removeCallbacksAndMessages(null);
                    connectionState.setConnected(true);
                    break;
                case "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED":
                    connectionState.setConnected(false);
                    // A disconnect while IDLE only updates connectionState. In any other state,
                    // error 406 is stored before the event fires so that the disconnect handler
                    // can choose whether to reconnect.
                    if (stateContext.getState() != ProtocolStateName.IDLE) {
                        logger.info("ACTION_GATT_DISCONNECTED received");
                        stateContext.error = new JustinException(406);
                        stateContext.fire(Event.disconnect);
                    }
                    break;
                case "com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED":
                    // The services event is forwarded only while the connection is running and
                    // connected; otherwise it is only logged.
                    if (connectionState.isRunning() && connectionState.isConnected()) {
                        logger.info("Triggering connectedWithServices when: " + stateContext.getState().name());
                        stateContext.fire(Event.connectedWithServices);
                    } else {
                        logger.debug(String.format("Triggered connectedWithServices when running: %s and connected: %s",
                                connectionState.isRunning(), connectionState.isConnected()));
                    }
                    break;
                case "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE":
                    // Data is only acted on in READ_PROTOCOL_INFO. Six characters are expected:
                    // code "01" followed by a little-endian version. Example: "010001" gives
                    // "0001", whose bytes 00 01 are reversed to "0100". Any other code is ignored,
                    // and any other length fires unexpectedResponse.
                    final String dataString = intent.getStringExtra("com.oblevex.bluetooth.EXTRA_DATA");
                    logger.info("Received data: " + dataString + " " + ConnectionController.class.getName());
                    if (!(stateContext.getState() == ProtocolStateName.READ_PROTOCOL_INFO)) {
                        logger.info("New data and not in READ_PROTOCOL_INFO");
                        return;
                    }
                    if (dataString.length() == 6) {
                        String code = dataString.substring(0, 2);
                        String version = dataString.substring(2);
                        if (code.compareTo("01") == 0) {
                            byte[] rawVersion = HexCodec.hexToBytes(version);
                            ArrayUtils.reverse(rawVersion);

                            stateContext.lockVersion = ByteArrays.toHex(rawVersion);
                            logger.info("trigger receivedProtocolInfo");
                            stateContext.fire(Event.receivedProtocolInfo);
                        } else {
                            return;
                        }
                    } else {
                        stateContext.fire(Event.unexpectedResponse);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void buildStateMachine() {
        // The machine is built only once; later calls keep the existing instance.
        if (stateMachine != null) {
            return;
        }
        // Chains connectedWithServices, readProtocolInfo and receivedProtocolInfo into a path of
        // states, and gives each step a disconnect transition back to IDLE.
        State idle = State.startingAt(ProtocolStateName.IDLE);
        Transition servicesTransition = State.forEvent(Event.connectedWithServices).transition(ProtocolStateName.CONNECTED_WITH_SERVICES);
        Transition readTransition = State.forEvent(Event.readProtocolInfo).transition(ProtocolStateName.READ_PROTOCOL_INFO);
        Transition versionTransition = State.forEvent(Event.receivedProtocolInfo).transition(ProtocolStateName.HANDLE_PROTOCOL_VERSION);
        versionTransition.withSources(
                State.forEvent(Event.disconnect).transition(ProtocolStateName.IDLE)
        );
        readTransition.withSources(
                versionTransition,
                State.forEvent(Event.disconnect).transition(ProtocolStateName.IDLE)
        );
        servicesTransition.withSources(
                readTransition,
                State.forEvent(Event.disconnect).transition(ProtocolStateName.IDLE)
        );
        stateMachine = idle.buildDefault(servicesTransition);
        stateMachine.setDefaultHandler(new DefaultHandler());

    }

    @Override
    protected void configureStates() {
        // Entering CONNECTED_WITH_SERVICES raises readProtocolInfo straight away, so that state
        // leads directly on to READ_PROTOCOL_INFO.
        stateMachine.onState(
                ProtocolStateName.CONNECTED_WITH_SERVICES,
                new StateAction<ConnectionContext>() {
                    @Override
                    public void execute(ConnectionContext stateContext) throws ProcessException {
                        requestProtocolInfo(stateContext);
                    }
                }
        );
        stateMachine.onState(
                ProtocolStateName.READ_PROTOCOL_INFO,
                new StateAction<ConnectionContext>() {
                    @Override
                    public void execute(ConnectionContext stateContext) {
                        readProtocolInfo(stateContext);
                    }
                }
        );
        stateMachine.onState(
                ProtocolStateName.HANDLE_PROTOCOL_VERSION,
                new StateAction<ConnectionContext>() {
                    @Override
                    public void execute(ConnectionContext stateContext) {
                        handleProtocolVersion(stateContext);

                    }
                }
        );
        stateMachine.onStateExit(
                ProtocolStateName.CONNECTING,
                new StateAction<ConnectionContext>() {
                    @Override
                    public void execute(ConnectionContext stateContext) {
                        onConnecting(stateContext);
                    }
                }
        );
        stateMachine.onState(
                ProtocolStateName.IDLE,
                new StateAction<ConnectionContext>() {
                    @Override
                    public void execute(ConnectionContext stateContext) {
                        onIdle(stateContext);
                    }
                }
        );
        // Reads the controller's stateContext field, not the event context passed in. Error 406
        // asks for a reconnect only when a session exists and is active. Error 409 always asks for
        // one. Any other code fails without reconnecting, and when no error is stored at all it
        // fails with 400.
        stateMachine.onEvent(Event.disconnect, new StateAction<StateContext>() {
            @Override
            public void execute(StateContext eventContext) {
                int errorCode = -1;
                boolean reconnect = false;
                if (stateContext.error != null) {
                    errorCode = stateContext.error.getErrorCode();
                    switch (errorCode) {
                        case 406: // Disconnected
                            reconnect = connection != null && connection.isActive();
                            break;
                        case 409: // No Service
                            reconnect = true;
                            break;
                    }
                    fail(stateContext.error, true, reconnect);
                } else {
                    fail(new JustinException(400), true);
                }
            }
        });
    }

    private void onIdle(ConnectionContext stateContext) { }

    private void onConnecting(ConnectionContext stateContext) {
    }

    private void requestProtocolInfo(ConnectionContext stateContext) throws ProcessException {
        logger.info("CONNECTED AND GOT SERVICES");
        stateContext.handleEvent(Event.readProtocolInfo);
    }

    /**
     * Expects exactly one GATT service; a null list or any other count stores 409 and fires
     * disconnect. The read reply comes back later as a DATA_AVAILABLE broadcast, which
     * handleBroadcast parses.
     */
    private void readProtocolInfo(ConnectionContext stateContext) {
        logger.info("READ_PROTOCOL_INFO");
            Optional<List<BluetoothGattService>> gattServices = Optional.fromNullable(bleService.getSupportedGattServices());

            if (!gattServices.isPresent() || gattServices.get().size() != 1){
                logger.info("NO_SERVICES_FOUND_ERROR");
                stateContext.error = new JustinException(409);
                stateContext.fire(Event.disconnect);
                return;
            }
            BluetoothGattCharacteristic proInfo = gattServices.get().get(0).getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"));

            if (!bleService.readCharacteristic(proInfo)) {
                // No error is stored here, so the disconnect handler uses whatever error
                // stateContext already holds, or 400 when it holds none.
                stateContext.fire(Event.disconnect);
            } else {
                logger.info("VERSION INFO SUCCESSFULLY READ");
            }
    }

    /**
     * An empty or unsupported version stores 412 and fires disconnect. The state receiver is
     * unregistered in both outcomes, so this controller stops handling GATT broadcasts, and on
     * success the new session is started with mobileKey.
     */
    private void handleProtocolVersion(ConnectionContext eventContext) {
        logger.info("HANDLE_PROTOCOL_VERSION");
        /*
         * Select the corresponding Session implementation for handling the current
         * version of the Protocol
         */
        logger.info("lock version: " + stateContext.lockVersion);
        boolean error = false;
        if (TextUtils.isEmpty(stateContext.lockVersion) || !BleHelper.isSupportedVersion(stateContext.lockVersion))
        {
            logger.info("Error managing received version");
            error = true;
        }
        unregisterStateReceiver();
        if (error) {
            eventContext.error = new JustinException(412);
            logger.debug(eventContext.error.getMessage());
            eventContext.fire(Event.disconnect);
            return;
        }
        connection = BleHelper.createConnection(stateContext.lockVersion, context, bleService, managerCallback, connectionState);
        if (connection == null) {
            eventContext.fire(Event.disconnect);
        }
        connection.start(mobileKey);
    }

}
