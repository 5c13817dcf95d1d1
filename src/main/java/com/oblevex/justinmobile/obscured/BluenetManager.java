/*
 * Runs the BLUEnet handshake by turning GATT broadcasts into state-machine events and doing the
 * matching BLE read or write in each state action. The connected broadcast cancels the timeout,
 * and service discovery moves the machine to CONNECTED_WITH_SERVICES, which goes straight to
 * WRITE_APP_PROTOCOL to write a one-byte app-protocol block. The write-finished broadcast leads to
 * READ_PROTOCOL_INFO, which reads the version characteristic. The data broadcast stores the parsed
 * version in stateContext.lockVersion and enters HANDLE_PROTOCOL_VERSION, which hands over to a
 * session from BleHelper. Failures in the state actions fire disconnect, whose handler turns
 * stateContext.error into a fail call and a retry flag.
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

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BluenetManager extends AbstractManager {

    Logger logger = LoggerFactory.getLogger(BluenetManager.class);

    public BluenetManager(Context context, JustinBleService bleService, ScannedDevice advertisement) {
        super(context, bleService, advertisement);
    }

    @Override
    protected void handleBroadcast(@NonNull Intent intent) {
        final String action = intent.getAction();
        // A broadcast without an action is ignored.
        if (action != null) {
            switch (action) {
                case "com.oblevex.bluetooth.ACTION_GATT_CONNECTED":
                    // Cancels the connect timeout so it cannot call fail, and marks the link as
                    // connected for the services check below.
                    handler.removeCallbacksAndMessages(null);
                    connectionState.setConnected(true);
                    break;
                case "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED":
                    connectionState.setConnected(false);
                    // In IDLE the attempt has already ended or not yet begun, so a disconnect
                    // broadcast only clears the connected flag.
                    if (stateContext.getState() != ProtocolStateName.IDLE) {
                        logger.info("ACTION_GATT_DISCONNECTED received");
                        // Code 406 makes the disconnect handler retry only if a session exists and
                        // is active.
                        stateContext.error = new JustinException(406);
                        stateContext.fire(Event.disconnect);
                    }
                    break;
                case "com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED":
                    // Service discovery counts only when the attempt is running and the connected
                    // broadcast came first.
                    if (connectionState.isRunning() && connectionState.isConnected()) {
                        logger.info("Triggering connectedWithServices when: " + stateContext.getState().name());
                        stateContext.fire(Event.connectedWithServices);
                    } else {
                        logger.debug("Triggered connectedWithServices when running: " + connectionState.isRunning() + " and connected: " + connectionState.isConnected());
                    }
                    break;
                case "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE":
                    String extra = intent.getStringExtra("com.oblevex.bluetooth.EXTRA_DATA");
                    logger.info("Received data: " + extra);
                    // Data is parsed only in READ_PROTOCOL_INFO; in any other state it is logged
                    // and dropped.
                    if (stateContext.getState() == ProtocolStateName.READ_PROTOCOL_INFO) {
                        // A reply is 6 hex characters: a 2-character type, then 2 bytes whose
                        // order is reversed, so "01" then "0A0B" gives bytes 0A 0B, then 0B 0A as
                        // lockVersion.
                        if (extra.length() == 6) {
                            String type = extra.substring(0, 2);
                            String data = extra.substring(2);

                            // A 6-character reply with another type fires no event and leaves the
                            // state unchanged.
                            if (type.compareTo("01") == 0) {
                                byte[] rev = HexCodec.hexToBytes(data);
                                ArrayUtils.reverse(rev);
                                stateContext.lockVersion = ByteArrays.toHex(rev);
                                stateContext.fire(Event.receivedProtocolInfo);
                            }
                        } else {
                            // unexpectedResponse has no transition in the machine built below.
                            stateContext.fire(Event.unexpectedResponse);
                        }
                    }
                    break;
                case "com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED":
                    // Only a write finished in WRITE_APP_PROTOCOL moves the machine on to read the
                    // version.
                    if (stateContext.getState() == ProtocolStateName.WRITE_APP_PROTOCOL) {
                        stateContext.fire(Event.readProtocolInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void buildStateMachine() {
        // Built once per instance and reused on later attempts, since the factory caches managers.
        if (stateMachine != null) return;

        //@formatter:off
        stateMachine = State.startingAt(ProtocolStateName.IDLE).buildDefault(
                            State.forEvent(Event.connectedWithServices).transition(ProtocolStateName.CONNECTED_WITH_SERVICES).withSources(
                                    State.forEvent(Event.writeAppProtocol).transition(ProtocolStateName.WRITE_APP_PROTOCOL).withSources(
                                            State.forEvent(Event.readProtocolInfo).transition(ProtocolStateName.READ_PROTOCOL_INFO).withSources(
                                                    State.forEvent(Event.receivedProtocolInfo).transition(ProtocolStateName.HANDLE_PROTOCOL_VERSION).withSources(
                                                            State.forEvent(Event.disconnect).transition(ProtocolStateName.IDLE)
                                                    ),
                                                    State.forEvent(Event.disconnect).transition(ProtocolStateName.IDLE)
                                            ),
                                            State.forEvent(Event.disconnect).transition(ProtocolStateName.IDLE)
                                    )
                            )
        );
        //@formatter:on

        // Default handler for events that have no handler of their own
        stateMachine.setDefaultHandler(new DefaultHandler());
    }

    @Override
    protected void configureStates() {
        // Each action has a typed overload that the StateContext override calls through a cast;
        // the IDLE action does nothing.
        stateMachine.onState(ProtocolStateName.IDLE, new StateAction() {
            public void execute(ConnectionContext context) {
            }

            @Override
            public void execute(StateContext context) {
                execute((ConnectionContext) context);
            }
        });

        stateMachine.onEvent(Event.disconnect,  new StateAction() {
            @Override
            public void execute(StateContext stateContext) {
                // The error code picks the retry flag, which is passed to fail() as its
                // third argument: 409 always sets it, 406 sets it only when a session already
                // exists and is active, and any other code clears it.
                if (BluenetManager.this.stateContext.error != null) {
                    boolean retry = false;
                    switch (BluenetManager.this.stateContext.error.getErrorCode()) {
                        case 409:
                            retry = true;
                            break;
                        case 406:
                            retry = connection != null && connection.isActive();
                            break;
                        default:
                            break;
                    }
                    fail(BluenetManager.this.stateContext.error, true, retry);
                } else {
                    // With no recorded error, as when a write or read call returns false, the code
                    // is 400 with retry false.
                    fail(new JustinException(400), true);
                }
            }
        });

        stateMachine.onState(ProtocolStateName.CONNECTING, new StateAction() {
            public void execute(ConnectionContext context) {
            }

            @Override
            public void execute(StateContext context) {
                execute((ConnectionContext) context);
            }
        });

        stateMachine.onState(ProtocolStateName.CONNECTED_WITH_SERVICES, new StateAction() {
            public void execute(ConnectionContext context) throws ProcessException {
                logger.info("CONNECTED AND GOT SERVICES");
                // No BLE work here; the action raises writeAppProtocol at once to go on.
                context.handleEvent(Event.writeAppProtocol);
            }

            @Override
            public void execute(StateContext context) throws ProcessException {
                execute((ConnectionContext) context);
            }
        });

        stateMachine.onState(ProtocolStateName.WRITE_APP_PROTOCOL, new StateAction() {
            public void execute(ConnectionContext context) {
                // Needs exactly one supported GATT service and a key tag for TagId.ONE_ID;
                // otherwise disconnect fires with no error set, which gives code 400.
                final Optional<List<BluetoothGattService>> optional = Optional.fromNullable(bleService.getSupportedGattServices());
                final TagEntry entry = mobileKey.getKeyTag(new TagId(TagId.ONE_ID));

                if (optional.isPresent() && optional.get().size() == 1 && entry != null) {
                    List<BluetoothGattService> services = optional.get();
                    BluetoothGattCharacteristic characteristic = services.get(0).getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"));
                    // A block with tag 0 and the single byte 0x01, BER-encoded as a one-element
                    // list.
                    DataBlock appProtocol = new DataBlock(0L, new byte[]{0x01});
                    characteristic.setValue(new BerCodec().encodeAll(Collections.singletonList(appProtocol)));

                    // A write that is accepted finishes later as ACTION_DATA_WRITE_FINISHED, which
                    // handleBroadcast turns into readProtocolInfo.
                    if (!bleService.writeCharacteristic(characteristic)) {
                        context.fire(Event.disconnect);
                    }

                    logger.info("WRITE_APP_PROTOCOL");
                } else {
                    context.fire(Event.disconnect);
                }
            }

            @Override
            public void execute(StateContext context) {
                execute((ConnectionContext) context);
            }
        });

        stateMachine.onState(ProtocolStateName.READ_PROTOCOL_INFO, new StateAction() {
            public void execute(ConnectionContext context) {
                final Optional<List<BluetoothGattService>> optional = Optional.fromNullable(bleService.getSupportedGattServices());
                if (optional.isPresent() && optional.get().size() == 1) {
                    List<BluetoothGattService> services = optional.get();
                    BluetoothGattCharacteristic characteristic = services.get(0).getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"));
                    // The value arrives later as ACTION_DATA_AVAILABLE and is parsed in
                    // handleBroadcast.
                    if (!bleService.readCharacteristic(characteristic)) {
                        context.fire(Event.disconnect);
                        return;
                    }
                    logger.info("VERSION INFO SUCCESSFULLY READ");
                } else {
                    // Unlike the same case in WRITE_APP_PROTOCOL, a service count other than one
                    // sets 409 here, so the disconnect handler asks for a retry.
                    context.error = new JustinException(409);
                    context.fire(Event.disconnect);
                }
            }

            @Override
            public void execute(StateContext context) {
                execute((ConnectionContext) context);
            }
        });

        stateMachine.onState(ProtocolStateName.HANDLE_PROTOCOL_VERSION, new StateAction() {
            public void execute(ConnectionContext context) {
                logger.info("HANDLE_PROTOCOL_VERSION");
                logger.info("Lock version: " + stateContext.lockVersion);
                boolean error = TextUtils.isEmpty(stateContext.lockVersion) || !BleHelper.isSupportedVersion(stateContext.lockVersion);
                if (error) {
                    logger.info("Error managing received version");
                }

                // Runs on both branches; after this no GATT broadcast reaches handleBroadcast, and
                // results come back only through managerCallback or fail.
                unregisterStateReceiver();

                if (error) {
                    // Code 412 takes the disconnect handler's default branch, so retry is false.
                    context.error = new JustinException(412);
                    logger.debug(context.error.getMessage());
                    context.fire(Event.disconnect);
                } else {
                    // BleHelper picks the session from the version and gets managerCallback and
                    // connectionState, so its outcome uses this manager's reporting guard.
                    connection = BleHelper.createConnection(stateContext.lockVersion, BluenetManager.this.context, bleService, managerCallback, connectionState);
                    if (connection == null) {
                        context.fire(Event.disconnect);
                    } else {
                        connection.start(mobileKey);
                    }
                }
            }

            @Override
            public void execute(StateContext context) {
                execute((ConnectionContext) context);
            }
        });
    }
}
