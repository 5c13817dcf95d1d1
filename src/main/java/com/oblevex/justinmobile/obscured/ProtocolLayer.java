/*
 * Answers the packets of a key protocol: processPacket takes the first byte as the command (OPEN,
 * CLOSE, READ TAG, WRITE TAG), checks the packet's shape, and replies with bytes whose first byte
 * is a StatusCode. A two-state machine holds the session in READY until an OPEN and in CONNECTED
 * until a CLOSE, and processPacket reads that state from the listener to decide which commands it
 * accepts. OPEN turns its 8-byte payload into a base62 token and asks the MobileKeyProvider for a
 * key and an R/W flag. The tag commands then share these through the key and readWriteEnabled
 * fields. Reads and writes are gated by the tag's protected flag and access list, and writes to
 * the TEN_ID and ELEVEN_ID tags rebuild the ELEVEN_ID tag instead of storing the value as given.
 */
package com.oblevex.justinmobile.obscured;

import android.util.Pair;

import com.oblevex.justinmobile.sdk.model.MobileKey;

import java.util.ArrayList;
import java.util.List;

public class ProtocolLayer {

    private Logger logger = LoggerFactory.getLogger(ProtocolLayer.class);

    /**
     * Built in initStateMachine; processPacket feeds it onOpen after an OPEN and onClose after a
     * CLOSE.
     */
    private StateMachine stateMachine;
    /**
     * Key whose tags every command reads and writes. It stays null until an OPEN succeeds or, for
     * transports other than HceStackCoordinator, until the provider returns one at construction.
     * It is set back to null when either lookup throws, and while it is null each tag operation
     * throws FrameException.
     */
    private MobileKey key;
    private Marker transport;
    /**
     * When false, writeTagData refuses every tag except TEN_ID and ELEVEN_ID with NOT_FOUND. It is
     * set from the provider's pair on OPEN, or to true when the key is loaded at construction.
     */
    private boolean readWriteEnabled;
    /**
     * Context handed to the state machine; processPacket switches on its getState result.
     */
    private ProtocolListener listener;
    private MobileKeyProvider keyProvider;

    /**
     * The state machine and, for transports other than HceStackCoordinator, the key are set up
     * here, so processPacket can be called as soon as the constructor returns.
     */
    public ProtocolLayer(final Marker transport, final MobileKeyProvider provider) {
        logger.info("Initializing JustIN Mobile Protocol layer");
        this.transport = transport;
        this.keyProvider = provider;
        initStateMachine();
        logger.info("JustIN Mobile Protocol layer initialized");
    }

    /**
     * Check if the tagNum exists and the key access list can be read.
     * If so, return the value to the requester
     *
     * @return the value of the tagNum
     */
    private Pair<StatusCode, byte[]> getTagData(TagId tagId, boolean inSession) {
        if (key == null) {
            throw new FrameException("Key wasn't initialized");
        }
        logger.info("JustIN Mobile Protocol layer (getTagData)");
        final TagEntry keyTag = key.getKeyTag(tagId);
        // Checks run in a fixed order and the first match wins: missing tag gives NOT_FOUND,
        // protected gives GENERIC_ERROR, not READABLE gives NOT_FOUND, and outside a session
        // without READ_WITHOUT_SECURITY gives GENERIC_ERROR. E.g. an unprotected readable tag read
        // with inSession false and no READ_WITHOUT_SECURITY gives GENERIC_ERROR.
        if (keyTag == null) {
            logger.info("JustIN Mobile Protocol layer (getTagData): Tag doesn't exist in key");
            return new Pair<StatusCode, byte[]>(StatusCode.NOT_FOUND, null);
        } else if (keyTag.isProtectedFlag()) {
            logger.info("JustIN Mobile Protocol layer (getTagData - " + ByteArrays.toHex(keyTag.getId().value) + "): Forbidden");
            return new Pair<StatusCode, byte[]>(StatusCode.GENERIC_ERROR, null);
        } else if (!keyTag.getAccessList().contains(TagAccess.READABLE)) {
            logger.info("JustIN Mobile Protocol layer (getTagData - " + ByteArrays.toHex(keyTag.getId().value) + "): Tag not readable");
            return new Pair<StatusCode, byte[]>(StatusCode.NOT_FOUND, null);
        } else if (!inSession && !keyTag.getAccessList().contains(TagAccess.READ_WITHOUT_SECURITY)) {
            logger.info("JustIN Mobile Protocol layer (getTagData - " + ByteArrays.toHex(keyTag.getId().value) + "): READ_WITHOUT_SECURITY flag missing while not in a session");
            return new Pair<StatusCode, byte[]>(StatusCode.GENERIC_ERROR, null);
        } else {
            logger.info("JustIN Mobile Protocol layer (getTagData - " + ByteArrays.toHex(keyTag.getId().value) + "): Sending " + keyTag.getValueHex());
            // Only this branch carries a value, which encodeResponse copies after the status byte.
            return new Pair<StatusCode, byte[]>(StatusCode.SUCCESS, keyTag.getValue());
        }
    }

    /**
     * Decoupling the tag refereeing object from the frame. Getting
     * value associated with the frame tag id.
     */
    private Pair<StatusCode, byte[]> getTagDataFromPacket(byte[] raw, boolean inSession) {
        if (key == null) {
            throw new FrameException("No key is present or requested tag is not valid");
        } else {
            // The tag id is the second byte alone; checkReadTag has already required exactly 2
            // bytes, so raw[1] exists. E.g. packet {02, 05} reads tag 05.
            TagId requestedTagId = new TagId(new byte[]{raw[1]});
            return getTagData(requestedTagId, inSession);
        }
    }

    /**
     * Identifies the command for the specified packet.
     *
     * @param raw Raw packet data.
     * @return The CommandType for the specified packet.
     */
    private CommandType identifyCommand(byte[] raw) {
        // Null or empty packets throw instead of producing a status byte, so the FrameException
        // leaves processPacket to its caller.
        if (raw == null || raw.length < 1) {
            throw new FrameException("Invalid JustIN Mobile Protocol Command size");
        }
        // Only the first byte picks the command; length and content are checked afterwards by the
        // check methods.
        byte command = raw[0];
        switch (command) {
            case 0:
                logger.info("JustIN Mobile Protocol layer, identified command OPEN for packet: " + ByteArrays.toHex(raw));
                return CommandType.Open;
            case 1:
                logger.info("JustIN Mobile Protocol layer, identified command CLOSE for packet: " + ByteArrays.toHex(raw));
                return CommandType.Close;
            case 2:
                logger.info("JustIN Mobile Protocol layer, identified command READ TAG for packet: " + ByteArrays.toHex(raw));
                return CommandType.ReadTag;
            case 3:
                logger.info("JustIN Mobile Protocol layer, identified command WRITE TAG for packet: " + ByteArrays.toHex(raw));
                return CommandType.WriteTag;
            default:
                // Any first byte outside 0 to 3 throws here, before the session state is
                // consulted.
                throw new FrameException("Invalid JustIN Mobile Protocol Command Tag"); // Throw Exception
        }
    }

    /**
     * Check if the tagNum exists and the key access list can be written.
     * If so, write the tagNum value
     */
    private StatusCode writeTagData(TagId tagId, byte[] value, boolean inSession) {
        // reached if the key is invalid
        if (key == null) {
            throw new FrameException("Key wasn't retrieved on initialization");
        } else {
            logger.info("JustIN Mobile Protocol layer (writeTagData)");
            final TagEntry keyTag = key.getKeyTag(tagId);
            // Same gate order as getTagData, but against WRITABLE and WRITE_WITHOUT_SECURITY.
            if (keyTag == null) {
                logger.info("JustIN Mobile Protocol layer (writeTagData): Invalid tagNum code");
                return StatusCode.NOT_FOUND;
            } else if (keyTag.isProtectedFlag()) {
                logger.info("JustIN Mobile Protocol layer (writeTagData - " + ByteArrays.toHex(keyTag.getId().value) + "): Forbidden");
                return StatusCode.GENERIC_ERROR;
            } else if (!keyTag.getAccessList().contains(TagAccess.WRITABLE)) {
                logger.info("JustIN Mobile Protocol layer (writeTagData - " + ByteArrays.toHex(keyTag.getId().value) + "): Tag not writable");
                return StatusCode.NOT_FOUND;
            } else if (!inSession && !keyTag.getAccessList().contains(TagAccess.WRITE_WITHOUT_SECURITY)) {
                logger.info("JustIN Mobile Protocol layer (writeTagData - " + ByteArrays.toHex(keyTag.getId().value) + "): WRITE_WITHOUT_SECURITY flag missing while not in a session");
                return StatusCode.GENERIC_ERROR;
            } else if (keyTag.getId().equals(new TagId(TagId.ELEVEN_ID))) { // Audit Trail special tagNum
                this.updateAuditData(value);
                return StatusCode.SUCCESS;
            } else {
                // With R/W disabled only TEN_ID gets past here; other tags answer NOT_FOUND, the
                // same code as a missing tag.
                if (readWriteEnabled || tagId.equals(new TagId(TagId.TEN_ID))) { // R/W must be enabled unless writing the legacy audit tag
                    logger.info("JustIN Mobile Protocol layer (writeTagData - " + ByteArrays.toHex(keyTag.getId().value) + "): Got " + ByteArrays.toHex(value));
                    // TEN_ID values are not stored as given: updateAudit splits them into blocks
                    // and writes the result into the ELEVEN_ID tag.
                    if (keyTag.getId().equals(new TagId(TagId.TEN_ID))) {
                        this.updateAudit(value);
                    } else if (keyTag.getId().equals(new TagId(TagId.ELEVEN_ID))) {
                        this.updateAuditData(value);
                    } else {
                        // Ordinary tags: the value is set on the entry and then passed back
                        // through updateKeyTag so the key holds the change.
                        keyTag.setValue(value);
                        key.updateKeyTag(keyTag);
                    }
                    return StatusCode.SUCCESS;
                } else {
                    logger.info("JustIN Mobile Protocol layer (writeTagData - " + ByteArrays.toHex(keyTag.getId().value) + "): R/W operation not enabled");
                    return StatusCode.NOT_FOUND;
                }
            }
        }
    }

    /**
     * Parses the specified raw packet data for a READ TAG to
     * ensure it's consistent.
     *
     * @param raw Raw packet data that must be checked.
     * @return StatusCode that represents whether this is a valid
     *         READ TAG packet or not and why if not.
     */
    private StatusCode checkReadTag(byte[] raw) {
        // A READ TAG is exactly two bytes, command 2 then the tag id; any other shape gives
        // GENERIC_ERROR without touching the key.
        if (raw == null) {
            logger.info("Invalid READ TAG is null");
            return StatusCode.GENERIC_ERROR;
        } else if (raw.length != 2) {
            logger.info("Invalid READ TAG size");
            return StatusCode.GENERIC_ERROR;
        } else if (raw[0] != 2) {
            logger.info("Invalid READ TAG Command value");
            return StatusCode.GENERIC_ERROR;
        }
        return StatusCode.SUCCESS;
    }

    /**
     * Writes the tag data specified in the rawStream.
     *
     * @param raw Raw packet data.
     * @return The StatusCode that corresponds to the status of the write operation.
     */
    private StatusCode writeTag(byte[] raw, boolean inSession) { // packet - OP_COMMAND(1) / TAG_ID(1) / VALUE(*)
        if (key == null) {
            throw new FrameException("No key is present or requested tag is not valid");
        } else {
            // request tagNum id from packet
            TagId requestedTagId = new TagId(new byte[]{raw[1]});
            // extract tagNum value
            byte[] value = new byte[raw.length - 2];
            // Everything after the command and tag id is the value, and a 2-byte packet gives an
            // empty value. E.g. {03, 07, AA, BB} writes AA BB to tag 07.
            System.arraycopy(raw, 2, value, 0, raw.length - 2);
            return writeTagData(requestedTagId, value, inSession);
        }
    }

    /**
     * Builds a two-state machine starting in READY, with onOpen leading to CONNECTED and onClose
     * back to READY, then starts it with the listener as context.
     */
    private void initStateMachine() {
        State initialState = State.startingAt(SessionState.READY);
        Transition openTransition = State.forEvent(SessionEvent.onOpen).transition(SessionState.CONNECTED);
        Transition closeTransition = State.forEvent(SessionEvent.onClose).transition(SessionState.READY);
        closeTransition.withSources();
        openTransition.withSources(closeTransition);
        stateMachine = initialState.buildDefault(openTransition);
        stateMachine.setDefaultHandler(new DefaultHandler());
        this.listener = new ProtocolListener(ProtocolLayer.this);
        stateMachine.start(true, listener);

        // For any transport other than HceStackCoordinator, onOpen is fired and the key is loaded
        // here with R/W enabled, instead of waiting for an OPEN packet.
        if (!(transport instanceof HceStackCoordinator)) {
            listener.fire(SessionEvent.onOpen);
            try {
                key = keyProvider.getMobileKey();
                readWriteEnabled = true;
            } catch (Exception e) {
                logger.info("Failed retrieving Key: " + e.getLocalizedMessage());
                // If the provider fails, the key stays null, and later tag commands throw
                // FrameException.
                key = null;
            }
        }
    }

    /**
     * Stores the CLOSE packet's result byte as the first byte of the ELEVEN_ID value and keeps the
     * rest; a null or empty value becomes that single byte. E.g. {07, 30, 31} with opResult 00
     * becomes {00, 30, 31}.
     */
    private void updateOpResult(byte opResult) {
        if (key == null) {
            throw new FrameException("Key wasn't retrieved on initialization");
        }

        try {
            final TagEntry keyTag = key.getKeyTag(new TagId(TagId.ELEVEN_ID));
            byte[] tmpAudit = keyTag.getValue();

            if (tmpAudit != null && tmpAudit.length != 0) {
                tmpAudit[0] = opResult;
                keyTag.setValue(tmpAudit);
            } else {
                keyTag.setValue(new byte[] {opResult});
            }

            key.updateKeyTag(keyTag);
            logger.info("JustIN Mobile Protocol layer, updateOpResult set as " + opResult);
        } catch (Exception e) {
            logger.error("JustIN Mobile Protocol layer,updateOpResult: " + e.getLocalizedMessage());
        }
    }

    private void updateAudit(byte[] rawAudit) {
        if (key == null) {
            throw new FrameException("Key wasn't retrieved on initialization");
        }

        // Exactly 29 bytes are accepted: the first 13 become block 2 and the last 16 become block
        // 1, since 13 + 16 = 29. A wrong size throws outside the try, so a FrameException leaves
        // processPacket.
        if (rawAudit == null || rawAudit.length != 29) {
            throw new FrameException("Invalid legacy audit size");
        }

        DataBlock operBlock, auditBlock;
        Byte currentOpResult;

        try {
            final TagEntry keyTag = key.getKeyTag(new TagId(TagId.ELEVEN_ID));
            byte[] auditTrail = keyTag.getValue();

            byte[] operData = new byte[13];
            System.arraycopy(rawAudit, 0, operData, 0, 13);
            operBlock = new DataBlock(2L, operData);

            byte[] auditData = new byte[16];
            System.arraycopy(rawAudit, 13, auditData, 0, 16);
            auditBlock = new DataBlock(1L, auditData);

            List<DataBlock> blocks = new ArrayList<DataBlock>();

            blocks.add(operBlock);
            blocks.add(auditBlock);

            // The current first byte of the ELEVEN_ID value, where updateOpResult keeps the op
            // result, is carried over; with no value it starts at 0.
            if (auditTrail != null && auditTrail.length > 0) {
                currentOpResult = auditTrail[0];
            } else {
                currentOpResult = 0;
            }

            // The new value is that byte followed by the BerCodec encoding of block 2 then block
            // 1, passed through AuditTrail before storage.
            auditTrail = ByteArrays.prepend(currentOpResult.byteValue(), new BerCodec().encodeAll(blocks));
            AuditTrail at = new AuditTrail(auditTrail);
            keyTag.setValue(at.getRawData());
            key.updateKeyTag(keyTag);
        } catch (Exception e) {
            logger.error("JustIN Mobile Protocol layer, updateAudit: " + e.getLocalizedMessage());
        }
    }

    /**
     * Encodes the status code followed, on success, by the value.
     */
    private byte[] encodeResponse(final Pair<StatusCode, byte[]> value) {
        // The length is 1 plus the value length only on SUCCESS; error statuses give a single
        // byte, so the empty arrays passed on failure are never copied. E.g. SUCCESS with a 3-byte
        // value gives 4 bytes.
        byte[] packet = new byte[1 + (value.first == StatusCode.SUCCESS ? value.second.length : 0)]; // StatusCode + value
        packet[0] = value.first.code();
        if (value.first == StatusCode.SUCCESS) {
            System.arraycopy(value.second, 0, packet, 1, value.second.length);
        }
        return packet;
    }

    /**
     * One-byte reply for commands that return no data.
     */
    private byte[] encodeStatus(StatusCode status) {
        return new byte[]{status.code()};
    }

    /**
     * Parses the specified raw data for a WRITE TAG
     * to ensure it's consistent.
     *
     * @param raw Raw packet data that must be checked
     * @return a StatusCode value that represents whether the
     * specified data corresponds to a valid WRITE TAG packet or not.
     */
    private StatusCode checkWriteTag(byte[] raw) {
        if (raw == null) {
            logger.info("Invalid WRITE TAG is null");
            return StatusCode.GENERIC_ERROR;
        } else if (raw.length < 2) {
            logger.info("Invalid WRITE TAG size");
            return StatusCode.GENERIC_ERROR;
        } else if (raw[0] != 3) {
            logger.info("Invalid WRITE TAG Command value");
            return StatusCode.GENERIC_ERROR;
        }
        return StatusCode.SUCCESS; // OK
    }

    /**
     * Replaces the ELEVEN_ID value as a whole with the AuditTrail form of the given bytes, unlike
     * updateAudit, which builds it from blocks. At least one byte is required.
     */
    private void updateAuditData(byte[] rawAuditData) {
        if (key == null) {
            throw new FrameException("Key wasn't retrieved on initialization");
        }

        if (rawAuditData == null || rawAuditData.length < 1) {
            throw new FrameException("Invalid audit and opResult size");
        }

        try {
            final TagEntry keyTag = key.getKeyTag(new TagId(TagId.ELEVEN_ID));
            AuditTrail at = new AuditTrail(rawAuditData);
            keyTag.setValue(at.getRawData());
            key.updateKeyTag(keyTag);
        } catch (Exception e) {
            logger.error("JustIN Mobile Protocol layer, updateAudit: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the TWO_ID tag value; a key that lacks this tag throws the same as a missing key.
     */
    private byte[] readKeyTagData() {
        TagId keyNumberTagId = new TagId(TagId.TWO_ID);
        if (key == null || key.getKeyTag(keyNumberTagId) == null) {
            throw new FrameException("Key wasn't initialized");
        }
        return key.getKeyTag(keyNumberTagId).getValue();
    }

    /**
     * Parses the input data to extract the CLOSE command to
     * ensure it's consistent.
     *
     * @param raw Raw packet data that must be checked.
     * @return The StatusCode that indicates if the CLOSE packet
     *         is valid or not.
     */
    private StatusCode checkClose(byte[] raw) {
        if (raw == null) {
            logger.info("Invalid CLOSE is null");
            return StatusCode.GENERIC_ERROR;
        } else if (raw.length != 2) {
            logger.info("Invalid CLOSE size");
            return StatusCode.GENERIC_ERROR;
        } else if (raw[0] != 1) {
            logger.info("Invalid CLOSE Command value");
            return StatusCode.GENERIC_ERROR;
        }
        return StatusCode.SUCCESS;
    }

    /**
     * Executes the CLOSE command, storing the operation result carried by the packet.
     *
     * @param raw The raw packet data that corresponds to the CLOSE command packet.
     * @return The status of the CLOSE command.
     */
    private StatusCode handleClose(byte[] raw) {
        if (key == null) {
            throw new FrameException("No key is present");
        } else {
            // After checkClose the packet has two bytes, so raw[1] is always passed on as the op
            // result.
            if (raw.length > 1) {
                updateOpResult(raw[1]);
            }
        }
        return StatusCode.SUCCESS;
    }

    /**
     * Parses the input data searching for an OPEN command to ensure it's consistent
     *
     * @param raw The raw packet data
     * @return The StatusCode that indicates the packet validity
     */
    private StatusCode checkOpen(byte[] raw) {
        if (raw == null) {
            logger.info("Invalid OPEN is null");
            return StatusCode.GENERIC_ERROR;
        } else if (raw.length != 9) {
            logger.info("Invalid OPEN size");
            return StatusCode.GENERIC_ERROR;
        } else if (raw[0] != 0) {
            logger.info("Invalid OPEN Command value");
            return StatusCode.GENERIC_ERROR;
        }
        return StatusCode.SUCCESS;
    }

    /**
     * Builds the lookup token from the 8 payload bytes plus the first and last bytes of their
     * Crc16 checksum, 10 bytes in all, and encodes it with Base62Encoder.
     */
    private StatusCode processOpen(byte[] raw) {
        byte[] payload = new byte[8]; // extract payload (tokenized format)
        System.arraycopy(raw, 1, payload, 0, 8);
        // compute payload checksum
        byte[] checksum = Crc16.checksum(payload);
        byte[] fullPayload = new byte[10]; // tokenized format

        System.arraycopy(payload, 0, fullPayload, 0, 8);
        fullPayload[8] = checksum[0];
        // Taking checksum[0] and checksum[length - 1] fills both trailing bytes from whatever
        // array Crc16 returns.
        fullPayload[9] = checksum[checksum.length - 1];

        String base62 = Base62Encoder.encode(fullPayload);

        try {
            Pair<MobileKey, Boolean> pair = keyProvider.lookupPair(base62);
            // A null key or flag in the pair gives NOT_FOUND and leaves the current key and flag
            // as they were.
            if (pair.first == null || pair.second == null) {
                logger.error("Failed processing OPEN Command: Invalid key retrieved");
                return StatusCode.NOT_FOUND;
            }
            this.key = pair.first;
            this.readWriteEnabled = pair.second;
            return StatusCode.SUCCESS;
        } catch (Exception e) {
            logger.info("Failed processing OPEN Command: " + e.getLocalizedMessage());
            // A provider exception clears the key, so tag commands throw FrameException until a
            // later OPEN succeeds.
            key = null;
            return StatusCode.NOT_FOUND;
        }
    }

    /**
     * Throws FrameException when there is no key, or when the key lacks a TWO_ID tag.
     */
    protected byte[] getKeyNumber() {
        if (key != null) {
            return readKeyTagData();
        } else {
            throw new FrameException("No key selected, cannot provide kN");
        }
    }

    /**
     * Processes the incoming packet returning the response packet.
     *
     * @param raw The raw data of the incoming packet.
     * @return The response packet.
     */
    public byte[] processPacket(byte[] raw, boolean smartKeySession) {
        logger.info("JustIN Mobile Protocol layer, identifying command for packet: " + ByteArrays.toHex(raw));
        // identifyCommand throws on null, empty or unknown packets before any state is read.
        CommandType commandType = identifyCommand(raw);
        SessionState state = (SessionState)listener.getState();
        try {
            switch (state) {
                case READY:
                    byte[] response;
                    // In READY only OPEN is handled; anything else gets GENERIC_ERROR and no event
                    // is processed.
                    if (commandType == CommandType.Open) {
                        logger.info("JustIN Mobile Protocol layer, treating OPEN command: " + ByteArrays.toHex(raw));
                        StatusCode status = checkOpen(raw);
                        if (status == StatusCode.SUCCESS) {
                            // A well-formed OPEN answers with processOpen's status, either SUCCESS
                            // or NOT_FOUND.
                            response = encodeStatus(processOpen(raw));
                        } else {
                            response = encodeResponse(new Pair<StatusCode, byte[]>(status, new byte[]{}));
                        }
                        logger.info("JustIN Mobile Protocol layer, responding to OPEN command: " + ByteArrays.toHex(response));
                        stateMachine.process(SessionEvent.onOpen, listener);
                    } else {
                        response = encodeStatus(StatusCode.GENERIC_ERROR);
                        logger.info("JustIN Mobile Protocol layer, received something aside from OPEN when READY");
                    }
                    return response;
                case CONNECTED:
                    switch (commandType) {
                        case Open:
                            // A second OPEN while CONNECTED is refused without touching the key.
                            return encodeStatus(StatusCode.GENERIC_ERROR);
                        case Close:
                            logger.info("JustIN Mobile Protocol layer, treating CLOSE command: " + ByteArrays.toHex(raw));
                            StatusCode closeStatus = checkClose(raw);
                            byte[] closeResponse;
                            if (closeStatus == StatusCode.SUCCESS) {
                                closeResponse = encodeStatus(handleClose(raw));
                            } else {
                                closeResponse = encodeStatus(closeStatus);
                            }
                            logger.info("JustIN Mobile Protocol layer, responding to CLOSE command: " + ByteArrays.toHex(closeResponse));
                            // session::stop
                            stateMachine.process(SessionEvent.onClose, listener);
                            return closeResponse;
                        case ReadTag:
                            logger.info("JustIN Mobile Protocol layer, treating READ TAG command: " + ByteArrays.toHex(raw));
                            StatusCode readStatus = checkReadTag(raw);
                            byte[] readResponse;
                            if (readStatus == StatusCode.SUCCESS) {
                                // smartKeySession is passed as inSession; when it is true,
                                // READ_WITHOUT_SECURITY is not required.
                                readResponse = encodeResponse(getTagDataFromPacket(raw, smartKeySession));
                            } else {
                                readResponse = encodeResponse(new Pair<StatusCode, byte[]>(readStatus, new byte[]{}));
                            }
                            logger.info("JustIN Mobile Protocol layer, responding to READ TAG command: " + ByteArrays.toHex(readResponse));
                            return readResponse;
                        case WriteTag:
                            logger.info("JustIN Mobile Protocol layer, treating WRITE TAG command: " + ByteArrays.toHex(raw));
                            StatusCode writeStatus = checkWriteTag(raw);
                            byte[] writeResponse;
                            if (writeStatus == StatusCode.SUCCESS) {
                                // As with reads, smartKeySession true lifts the
                                // WRITE_WITHOUT_SECURITY requirement.
                                writeResponse = encodeStatus(writeTag(raw, smartKeySession));
                            } else {
                                writeResponse = encodeStatus(writeStatus);
                            }
                            logger.info("JustIN Mobile Protocol layer, responding to WRITE TAG command: " + ByteArrays.toHex(writeResponse));
                            return writeResponse;
                        default:
                            break;
                    }
                default:
                    break;
            }
        } catch (ProcessException ex) {
            logger.error("Invalid event, logic violation: " + ex.getLocalizedMessage());
            // ProcessException from the state machine is rethrown as FrameException, the same type
            // the other failures here use.
            throw new FrameException(ex.getLocalizedMessage());
        }
        // Reached only when the state matches neither case or a case ends without returning.
        throw new FrameException("Unrecognized JustIN Mobile Protocol Stack status");
    }

}
