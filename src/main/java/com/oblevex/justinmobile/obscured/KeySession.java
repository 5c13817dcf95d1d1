/*
 * Runs a BLE handshake with a stored mobile key, moving a state machine forward from GATT
 * broadcasts caught by a receiver. start fires enableIndication; once indications are enabled, the
 * descriptor-written broadcast triggers a write of the tag ONE_ID value, the device answers with a
 * nonce, the nonce is AES-encrypted with the tag TWO_ID key and written back, and the device's
 * status reply becomes an AuditTrail passed to the ManagerCallback in PROCESS_OK. The machine and
 * ProtocolContext are static, so all sessions share them. A failed check or malformed reply fires
 * disconnect, whose action calls abort.
 */
package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.common.base.Optional;
import com.oblevex.justinmobile.sdk.ble.JustinBleService;
import com.oblevex.justinmobile.sdk.common.OpResult;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KeySession extends BaseSession {
    Logger logger = LoggerFactory.getLogger(KeySession.class);

    /**
     * Static and built only by the first constructor call, so every KeySession shares the same
     * transitions, while registerHandlers hands this instance's actions to it on each
     * construction.
     */
    private static StateMachine stateMachine;
    /**
     * Static handshake context shared by the receiver and all state actions; each constructor
     * replaces it, and it carries the device nonce from the data broadcast to the encryption step
     * and the final response into PROCESS_OK.
     */
    static ProtocolContext protocolContext;

    ManagerCallback listener;

    /**
     * The state machine must exist before registerHandlers binds actions to it; the new
     * ProtocolContext is only used once start clears it and passes it to the machine.
     */
    public KeySession(Context context, JustinBleService bleService, ManagerCallback callback, ConnectionState connectionState) {
        super(context, bleService, connectionState);
        this.listener = callback;
        this.buildStateMachine();
        this.registerHandlers();
        protocolContext = new ProtocolContext();
    }

    private void registerReceiver() {
        // The anonymous receiver is built once per session and reused, because start unregisters
        // and re-registers it on every run.
        if (null == receiver) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // While the shared running flag is false, each broadcast is reported as error
                    // 407 and otherwise ignored.
                    if (!connectionState.isRunning()) {
                        listener.onError(new JustinException(407), false);
                        return;
                    }
                    final String action = intent.getAction();
                    if ("com.oblevex.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
                        connectionState.setConnected(true);
                    } else if ("com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                        logger.info("ACTION_GATT_DISCONNECTED received");
                        connectionState.setConnected(false);
                        active = false;
                        abort();
                    } else if ("com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR".equals(action)) {
                        logger.info("ACTION_GATT_WROTE_DESCRIPTOR received");
                        protocolContext.fire(Event.writeIddAndAt);
                    } else if ("com.oblevex.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                        String charValue = intent.getStringExtra("com.oblevex.bluetooth.EXTRA_DATA");
                        logger.info("ACTION_DATA_AVAILABLE: " + charValue);
                        // What a data broadcast means depends on the current state; in any other
                        // state the value is only logged.
                        if (protocolContext.getState() == ProtocolStateName.WRITE_IDD_AND_AT) {
                            // Nonce is received
                            if(charValue.length() == 34 && charValue.substring(0,2).compareTo("03") == 0) {
                                // A valid reply is 34 hex characters starting with 03, and the
                                // remaining 32 characters, 16 bytes, are kept as the nonce; a
                                // 33-character reply, or one starting with 04, fires disconnect
                                // instead.
                                protocolContext.randomNonce = charValue.substring(2);
                                protocolContext.fire(Event.writeIddAndAtAck);
                            } else
                                protocolContext.fire(Event.disconnect);
                        } else if (protocolContext.getState() == ProtocolStateName.WRITE_SIGNED_RANDOM) {
                            // Result of handshake is received
                            String bRandom = protocolContext.randomNonce;
                            // The shared nonce is cleared before the reply is validated, so a
                            // later reply cannot reuse it, while the local copy is still needed to
                            // build the audit entry.
                            protocolContext.randomNonce = null;

                            // The reply must start with 05 and contain at least the two hex digits
                            // of the status byte.
                            if (charValue.length() < 4 || charValue.substring(0, 2).compareTo("05") != 0) {
                                protocolContext.fire(Event.disconnect);
                                return;
                            }

                            // Characters 2 and 3 are the status byte: for "0512" the status
                            // becomes 0x12, while non-hex digits such as "05zz" leave it null and
                            // fire disconnect.
                            String statusString = charValue.substring(2, 4);
                            Byte status = null;
                            byte[] auditBytes = null;

                            if (HexCodec.isValidHex(statusString))
                                status = HexCodec.hexToByte(statusString);

                            if(null == status) {
                                protocolContext.fire(Event.disconnect);
                                return;
                            }

                            List<DataBlock> auditValueList;
                            try {
                                auditValueList = new ArrayList<>();

                                // Audit entries, if any, follow the status byte
                                if (charValue.length() >= 6) {
                                    // The hex after the status byte is decoded as a sequence of
                                    // BER blocks; at least two more characters are needed, so
                                    // "0512" alone skips this and sends only the status.
                                    for (DataBlock block : new BerCodec().decodeAll(HexCodec.hexToBytes(charValue.substring(4)))) {
                                        // Only a block with id 1 and 16 bytes is kept, paired with
                                        // a new block id 2 holding the first 13 bytes (26 hex
                                        // characters) of the nonce, which a 32-character nonce
                                        // satisfies. Each match re-encodes the whole list
                                        // collected so far, so auditBytes ends up holding every
                                        // matched pair.
                                        if (block.getId() == 1 && bRandom.length() >= 26 && block.getSize() == 16) {
                                            DataBlock audit = new DataBlock(2, HexCodec.hexToBytes(bRandom.substring(0, 26)));
                                            auditValueList.add(block);
                                            auditValueList.add(audit);
                                            auditBytes = new BerCodec().encodeAll(auditValueList);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while decoding or pairing is logged and leaves
                                // auditBytes as it was, so the status byte is still delivered.
                                logger.error("Error parsing audits: " + e.getLocalizedMessage());
                            }
                            // The AuditTrail payload is the status byte followed by the encoded
                            // audit blocks, or the status byte alone; with status 0x12 and no
                            // audits it is the single byte 0x12.
                            auditBytes = auditBytes == null ? new byte[] {status.byteValue()} : ByteArrays.prepend(status.byteValue(), auditBytes);
                            protocolContext.response = new AuditTrail(auditBytes);
                            protocolContext.fire(Event.writeRandomSignedAck);
                        }
                    } else if ("com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED".equals(action)) {
                        // A finished write only marks the session inactive and does not move the
                        // state machine, so a later abort reports error 406 with false.
                        active = false;
                        logger.info("ACTION_DATA_WRITE_FINISHED");
                    }
                }
            };
        }
        // Registers for the actions in BleHelper's filter; the receiver reacts only to the five
        // actions tested above.
        IntentFilter intentFilter = BleHelper.createIntentFilter();
        context.registerReceiver(receiver, intentFilter);
    }

    private void buildStateMachine() {
        if (null != stateMachine)
            return;

        // Each forEvent pairs an event with its target state: enableIndication leads to
        // ENABLE_INDICATION, writeIddAndAt to WRITE_IDD_AND_AT, writeIddAndAtAck to
        // WRITE_SIGNED_RANDOM, writeRandomSignedAck to PROCESS_OK, and both disconnect and
        // unexpectedResponse back to IDLE.
        StateMachine sm = State.startingAt(ProtocolStateName.IDLE).buildDefault(
                State.forEvent(Event.enableIndication).transition(ProtocolStateName.ENABLE_INDICATION).withSources(
                    State.forEvent(Event.writeIddAndAt).transition(ProtocolStateName.WRITE_IDD_AND_AT).withSources(
                        State.forEvent(Event.writeIddAndAtAck).transition(ProtocolStateName.WRITE_SIGNED_RANDOM).withSources(
                            State.forEvent(Event.writeRandomSignedAck).transition(ProtocolStateName.PROCESS_OK).withSources(
                                State.forEvent(Event.disconnect).transition(ProtocolStateName.IDLE)
                            ),
                            State.forEvent(Event.unexpectedResponse).transition(ProtocolStateName.IDLE),
                            State.forEvent(Event.disconnect).transition(ProtocolStateName.IDLE)
                        ),
                        State.forEvent(Event.disconnect).transition(ProtocolStateName.IDLE)
                    ),
                    State.forEvent(Event.disconnect).transition(ProtocolStateName.IDLE)
                )
        );

        sm.setDefaultHandler(new DefaultHandler());
        stateMachine = sm;
    }

    /**
     * Binds an action to each handshake state, plus one to the disconnect event; each action casts
     * the StateContext it receives to ProtocolContext.
     */
    private void registerHandlers() {
        stateMachine.onState(ProtocolStateName.ENABLE_INDICATION,
                                        new StateAction() {
                                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                                            private void enableIndication(ProtocolContext context) {
                                                logger.info(String.format("CALLBACK RANDOM NONCE READ: %s", context.randomNonce));

                                                // The handshake expects exactly one supported GATT
                                                // service; a null list, an empty one or several
                                                // services fire disconnect.
                                                Optional<List<BluetoothGattService>> services = Optional.fromNullable(bleService.getSupportedGattServices());
                                                if (!services.isPresent() || services.get().size() != 1){
                                                    logger.info("GATT services not found, disconnecting...");
                                                    context.fire(Event.disconnect);
                                                    return;
                                                }

                                                // Indications come from the B6E60002 characteristic,
                                                // while both later writes go to B6E60003 of the same
                                                // service.
                                                BluetoothGattCharacteristic indicateCharac = services.get()
                                                        .get(0)
                                                        .getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"));
                                                // A failure disconnects at once; success only logs,
                                                // because the next step is triggered by the
                                                // descriptor-written broadcast.
                                                if (!bleService.enableCharacteristicIndication(indicateCharac, true)) {
                                                    logger.info("Impossible to enable indications, disconnecting...");
                                                    context.fire(Event.disconnect);
                                                } else
                                                    logger.info("NOTIFICATION SUCCESSFULLY ENABLED");
                                        }

                                        @Override
                                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                                        public void execute(StateContext context) {
                                            enableIndication((ProtocolContext) context);
                                        }
                                    });

        stateMachine.onState(ProtocolStateName.WRITE_IDD_AND_AT,
                                        new StateAction() {
                                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                                            private void writeIddAndAt(ProtocolContext context) {
                                                Optional<List<BluetoothGattService>> services =  Optional.fromNullable(bleService.getSupportedGattServices());
                                                // The first write sends the value stored under the
                                                // key's tag ONE_ID, prefixed by the byte 0x02; a key
                                                // without that tag fires disconnect.
                                                TagId selectedTagId = new TagId(TagId.ONE_ID);
                                                TagEntry entryWithAt = mobileKey.getKeyTag(selectedTagId);

                                                if (!services.isPresent() || services.get().size() != 1 || entryWithAt==null) {
                                                    context.fire(Event.disconnect);
                                                    return;
                                                }

                                                BluetoothGattCharacteristic writeCharac = services.get()
                                                        .get(0)
                                                        .getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"));

                                                writeCharac.setValue(ByteArrays.prepend(HexCodec.hexToByte("02"), entryWithAt.getValue()));
                                                if (!bleService.writeCharacteristic(writeCharac)) {
                                                    context.fire(Event.disconnect);
                                                }
                                                logger.info("WROTE IDD AND AT: " + context.getState().name());
                                            }

                                            @Override
                                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                                            public void execute(StateContext context) {
                                                writeIddAndAt((ProtocolContext) context);
                                            }
                                        });

        // Entering READ_RANDOM_NONCE hands the writeRandomSigned event straight to the context,
        // letting any ProcessException propagate.
        stateMachine.onState(ProtocolStateName.READ_RANDOM_NONCE,
                                        new StateAction() {
                                            private void requestSignedRandom(ProtocolContext context) throws ProcessException {
                                                context.handleEvent(Event.writeRandomSigned);
                                            }

                                            @Override
                                            public void execute(StateContext context) throws ProcessException {
                                                requestSignedRandom((ProtocolContext) context);
                                            }
                                        });

        stateMachine.onState(ProtocolStateName.WRITE_SIGNED_RANDOM,
                                        new StateAction() {
                                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                                        private void writeEncryptedRandom(ProtocolContext context){
                                            logger.info("NOTIFICATION WROTE CALLBACK RECEIVED");
                                            Optional<List<BluetoothGattService>> services = Optional.fromNullable(bleService.getSupportedGattServices());
                                            if (!services.isPresent() || services.get().size() != 1) {
                                                context.fire(Event.disconnect);
                                                return;
                                            }

                                            BluetoothGattCharacteristic characteristicWriteRandom = services.get()
                                                    .get(0)
                                                    .getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"));

                                            // The AES key comes from tag TWO_ID; the 16-byte nonce
                                            // is encrypted in CBC mode with the cipher's default
                                            // IV and sent prefixed by 0x04 on the same write
                                            // characteristic.
                                            TagId selectedTagId = new TagId(TagId.TWO_ID);
                                            TagEntry entryWithKey = mobileKey.getKeyTag(selectedTagId);
                                            if(entryWithKey == null) {
                                                context.fire(Event.disconnect);
                                                return;
                                            }
                                            byte[] aesKey = entryWithKey.getValue();
                                            byte[] nonce = HexCodec.hexToBytes(context.randomNonce);
                                            byte[] encryptedRandom = AesCipher.encryptAes(nonce,
                                                                                            aesKey,
                                                                                            AesCipher.getDefaultIv(),
                                                                                            CipherMode.CBC);
                                            characteristicWriteRandom.setValue(ByteArrays.prepend(HexCodec.hexToByte("04"), encryptedRandom));
                                            if (!bleService.writeCharacteristic(characteristicWriteRandom))
                                                context.fire(Event.disconnect);
                                            logger.info("ENCRYPTED RANDOM WROTE");
                                        }

                                        @Override
                                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                                        public void execute(StateContext context) {
                                            writeEncryptedRandom((ProtocolContext) context);
                                        }
                                    });

        stateMachine.onState(ProtocolStateName.PROCESS_OK,
                                        new StateAction() {
                                            private void handleProcessOk(ProtocolContext context) {
                                                logger.info("ENTER PROCESS_OK");

                                                // Statuses in the ACCEPTED or REJECTED group are
                                                // both delivered as success with the AuditTrail;
                                                // other statuses map to errors: 0x01 to 414, 0x05 to
                                                // 402, anything else to 400.
                                                OpResult.Group group = OpResult.getGroup(context.response.getStatus());
                                                if(group == OpResult.Group.ACCEPTED || group == OpResult.Group.REJECTED)
                                                    listener.onSuccess(context.response);
                                                else {
                                                    switch (context.response.getStatus()){
                                                        case 0x01:
                                                            listener.onError(new JustinException(414), false);
                                                            break;
                                                        case 0x05:
                                                            listener.onError(new JustinException(402), false);
                                                            break;
                                                        default:
                                                            listener.onError(new JustinException(400), false);
                                                            break;
                                                    }
                                                }

                                                // Cleanup follows the callback: the receiver is
                                                // dropped, running is cleared, and the state is set
                                                // directly to IDLE without firing an event, so the
                                                // disconnect action and its error 406 are skipped.
                                                unregisterReceiver();
                                                connectionState.setRunning(false);
                                                protocolContext.setState(ProtocolStateName.IDLE);
                                                mobileKey = null;
                                            }

                                            @Override
                                            public void execute(StateContext context) {
                                                handleProcessOk((ProtocolContext) context);
                                            }
                                        });

            // Every disconnect, whether from a failed check or a bad reply, aborts the handshake
            // and drops the key, so the session must be started again with a key.
            stateMachine.onEvent(Event.disconnect, new StateAction() {
                void handleDisconnect(ProtocolContext context) {
                    abort();
                    mobileKey = null;
                }

                @Override
                public void execute(StateContext context) {
                    handleDisconnect((ProtocolContext) context);
                }
            });
    }

    /**
     * Reports error 406 with the current active flag only while a handshake is in progress; once
     * the state is IDLE, repeated calls do nothing, and the state is reset before the listener is
     * called.
     */
    final void abort() {
        if(protocolContext.getState() != ProtocolStateName.IDLE) {
            protocolContext.setState(ProtocolStateName.IDLE);
            unregisterReceiver();
            listener.onError(new JustinException(406), isActive());
        }
    }

    @Override
    public void stop() {
        // The base class clears the flags and the receiver, then the state is forced to IDLE
        // without reporting any error.
        super.stop();
        protocolContext.setState(ProtocolStateName.IDLE);
    }

    /**
     * Order matters: any receiver left from an earlier run is unregistered before being registered
     * again, the context is cleared and set to IDLE before the machine starts with it, and only
     * then does enableIndication begin the handshake.
     */
    @Override
    public void start(MobileKey key) {
        this.mobileKey = key;
        this.active = true;
        unregisterReceiver();
        registerReceiver();
        protocolContext.clear();
        protocolContext.setState(ProtocolStateName.IDLE);
        stateMachine.start(true, protocolContext);
        protocolContext.fire(Event.enableIndication);
    }}
