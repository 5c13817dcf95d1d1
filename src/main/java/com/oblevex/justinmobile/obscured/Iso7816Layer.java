package com.oblevex.justinmobile.obscured;

//
// This class implements ISO-7816 4
//
public class Iso7816Layer implements Layer {

    /**
     * Lower layer that receives the reassembled command data and produces the response bytes that
     * this layer splits into chunks.
     */
    public HceStackCoordinator transport;
    private Logger logger = LoggerFactory.getLogger(Iso7816Layer.class);

    // Possible states
    enum State implements StateType {
        SELECTED, MULTI_RECV, PROCESS, MULTI_SEND
    }

    // Possible events
    enum Event implements EventType {
        // Connect/Disconnect events
        onDisconnected,
        onSelect,
        // Requests
        onMultiReq, onSimpleReq,
        // Responses
        onMultiRsp, onSimpleRsp
    }

    // Commands
    private enum CommandType {
        GET_RESP, SIMPLE_REQ, MULTI_REQ
    }

    // State machine
    private StateHandler stateHandler;

    // Command parsing
    private int maxLength = -1;
    private byte[] pendingRequest;
    private byte[] pendingResponse;
    private byte[] commandData;

    /**
     * The state machine is built before reset() runs, because reset() sets its state through
     * stateHandler.
     */
    public Iso7816Layer(StackVersion version) {
        logger.info("Initializing ISO-7816-4 layer");
        // Initialize state machine
        initStateMachine();
        // Initialize lower layers
        transport = new HceStackCoordinator(version);
        // Initialize
        reset();
        logger.info("ISO-7816-4 layer initialized");
    }

    //
    // ISO-7816-4 commands parsing
    //
    private CommandType parseCommand(byte[] data) {
        // Every accepted command has at least the four header bytes plus a length byte, so indices
        // 0 to 4 can be read after this check.
        if (data.length < 5) {
            throw new FrameException("Invalid ISO-7816-4 packet length");
        }
        if (data[0] == 0) {
            // HEAD is [CLA, INS, P1, P2]
            if (data[1] == (byte)0xC0) {
                // GET_RESPONSE command
                if (data[2] != 0) throw new FrameException("Invalid ISO-7816-4 GET_REST P1 byte");
                if (data[3] != 0) throw new FrameException("Invalid ISO-7816-4 GET_REST P2 byte");
                // Le of zero is rejected, so a GET_RESPONSE always asks for at least one byte.
                if ((data[4] & 0xff) < 1) throw new FrameException("Invalid ISO-7816-4 GET_REST Le byte");
                return CommandType.GET_RESP;
            } else {
                // SIMPLE_COMMAND
                int dataLen = data[4] & 0xff;
                if (dataLen < 1) throw new FrameException("Invalid ISO-7816-4 SIMPLE_REQ Lc byte");
                // Header (5) + data + Le (1)
                dataLen += 6;
                // Any CLA 0 command other than GET_RESPONSE that does not match this exact length
                // is rejected, whatever its INS byte.
                if (data.length != dataLen) throw new FrameException("Unknown ISO-7816-4 command");
                return CommandType.SIMPLE_REQ;
            }
        } else if (data[0] == (byte)0x10) {
            // MULTI_COMMAND
            if (data[1] != (byte)0xC2) throw new FrameException("Invalid ISO-7816-4 MULTI_REQ INS byte");
            if (data[2] != 0) throw new FrameException("Invalid ISO-7816-4 MULTI_REQ P1 byte");
            if (data[3] != 0) throw new FrameException("Invalid ISO-7816-4 MULTI_REQ P2 byte");
            int dataLen = data[4] & 0xff;
            if (dataLen < 1) throw new FrameException("Invalid ISO-7816-4 MULTI_REQ Lc byte");
            // A multi request has no Le byte, so its length is exactly header plus Lc, for example
            // 5 + 10 = 15.
            if (data.length != dataLen + 5) throw new FrameException("Invalid ISO-7816-4 MULTI_REQ packet length");
            return CommandType.MULTI_REQ;
        } else {
            // Unknown command!!
            throw new FrameException("Invalid ISO-7816-4 packet");
        }
    }

    //
    // ISO-7816-4 response codes
    //
    public static byte[] errorStatus() {
        // Public and static so other code can answer with this status without holding a layer
        // instance.
        return new byte[] {0x66, 0x00};
    }
    private byte[] unknownErrorStatus() {
        return new byte[] { 0x6F, 0x00 };
    }
    private byte[] successStatus() {
        return new byte[] { (byte)0x90, 0x00 };
    }

    // ISO-7816-4 response helpers
    private byte[] appendSuccess(byte[] data) {
        byte[] success = successStatus();
        byte[] result = new byte[data.length + success.length];
        System.arraycopy(data, 0, result, 0, data.length);
        System.arraycopy(success, 0, result, data.length, success.length);
        return result;
    }
    /**
     * Status 0x61 tells the terminal more bytes are waiting; the count saturates at 0xFF, so 300
     * bytes left are reported as 255.
     */
    private byte[] appendGetResponse(byte[] data, int left) {
        byte[] getResponse = new byte[2];
        getResponse[0] = (byte)0x61;
        getResponse[1] = (left > 255) ? (byte)0xFF : (byte)left;
        byte[] result = new byte[data.length + getResponse.length];
        System.arraycopy(data, 0, result, 0, data.length);
        System.arraycopy(getResponse, 0, result, data.length, getResponse.length);
        return result;
    }

    /**
     * SELECTED accepts a multi request (to MULTI_RECV) or a simple request (to PROCESS); PROCESS
     * then ends in SELECTED or MULTI_SEND, and disconnection from any later state returns to
     * SELECTED.
     */
    private void initStateMachine() {
        com.oblevex.justinmobile.obscured.State builder = com.oblevex.justinmobile.obscured.State.startingAt(State.SELECTED);
        // Multi-Request from SELECTED state
        Transition multiReq = com.oblevex.justinmobile.obscured.State.forEvent(Event.onMultiReq).transition(State.MULTI_RECV);
        // Simple-Request from MULTI-RECV state
        Transition recvSimpleReq = com.oblevex.justinmobile.obscured.State.forEvent(Event.onSimpleReq).transition(State.PROCESS);
        recvSimpleReq.withSources();
        // Disconnection from MULTI-RECV state --> back to SELECTED
        Transition recvDisconnected = com.oblevex.justinmobile.obscured.State.forEvent(Event.onDisconnected).transition(State.SELECTED);
        recvDisconnected.withSources();
        multiReq.withSources(recvSimpleReq, recvDisconnected);
        // Simple-Request from SELECTED state
        Transition simpleReq = com.oblevex.justinmobile.obscured.State.forEvent(Event.onSimpleReq).transition(State.PROCESS);
        // Simple-Response from PROCESS state
        Transition simpleRsp = com.oblevex.justinmobile.obscured.State.forEvent(Event.onSimpleRsp).transition(State.SELECTED);
        simpleRsp.withSources();
        // Multi-Response from PROCESS state
        Transition multiRsp = com.oblevex.justinmobile.obscured.State.forEvent(Event.onMultiRsp).transition(State.MULTI_SEND);
        // Simple-Response from MULTI-SEND state
        Transition sendSimpleRsp = com.oblevex.justinmobile.obscured.State.forEvent(Event.onSimpleRsp).transition(State.SELECTED);
        sendSimpleRsp.withSources();
        // Disconnection from MULTI-SEND state
        Transition sendDisconnected = com.oblevex.justinmobile.obscured.State.forEvent(Event.onDisconnected).transition(State.SELECTED);
        sendDisconnected.withSources();
        multiRsp.withSources(sendSimpleRsp, sendDisconnected);
        // Disconnection from PROCESS state
        Transition processDisconnected = com.oblevex.justinmobile.obscured.State.forEvent(Event.onDisconnected).transition(State.SELECTED);
        processDisconnected.withSources();
        simpleReq.withSources(simpleRsp, multiRsp, processDisconnected);
        StateMachine stateMachine = builder.buildDefault(multiReq, simpleReq);
        stateMachine.setDefaultHandler(new DefaultHandler());
        stateHandler = new StateHandler();
        stateMachine.start(true, stateHandler);
    }

    //
    // Helpers
    //

    private byte[] extractData(byte[] data) {
        // At least one data byte must follow the five header bytes.
        if (data.length < 6) throw new FrameException("Trying to extract data but it's not long enough to have data!");
        int dataLen = data[4] & 0xff;
        if (dataLen < 1) throw new FrameException("Trying to extract data but size is invalid!");
        byte[] commandData = new byte[dataLen];
        System.arraycopy(data, 5, commandData, 0, dataLen);
        return commandData;
    }

    /**
     * Clears chunking state so a new exchange cannot pick up leftover request or response data.
     */
    private void reset() {
        // Go to SELECTED state
        stateHandler.setState(State.SELECTED);
        // Reset buffers
        pendingRequest = null;
        pendingResponse = null;
        maxLength = -1;
    }

    //
    // Public API
    //
    @Override
    public void cleanUp() {
        logger.warn("ISO-7816-4 layer, performing full-stack cleanUp");
        // Unlike reset(), this keeps the pending buffers and maxLength and only returns the state
        // machine to SELECTED.
        transport.reset();
        stateHandler.setState(State.SELECTED);
    }

    @Override
    public void setMaxLength(int maxLength) {
        // The value is handed on to the transport as its error code; this layer's maxLength is set
        // only from Le.
        transport.setErrorCode(maxLength);
    }

    @Override
    public byte[] process(byte[] data) {
        // Return data for the lower layer
        byte[] result = unknownErrorStatus();
        boolean done = false;
        // Request processing loop
        while (!done) {
            // The loop runs again only after a request moves the machine into PROCESS, so the same
            // call forwards the command and returns the first response.
            State state = (State) stateHandler.getState();
            try {
                // The command is parsed on every pass, so a malformed frame fails before any state
                // handling.
                CommandType command = parseCommand(data);
                // Handle the command according to the current state
                switch (state) {
                    case SELECTED:
                        //
                        // SELECTED state, only valid events here are MULTI-REQ and SIMPLE-REQ
                        //
                        logger.info("ISO-7816-4 layer (SELECTED), treating data: " + ByteArrays.toHex(data));
                        switch (command) {
                            case SIMPLE_REQ:
                                // Simple request from the terminal
                                logger.info("ISO-7816-4 layer (SELECTED), got SIMPLE_REQ");
                            {
                                // Retrieve LE field
                                int le = data[data.length - 1] & 0xff;
                                if (le < 1) {
                                    throw new FrameException("Invalid Le size!");
                                }
                                // Limit the response chunk size to the LE value, 196 bytes at most
                                maxLength = (le < 196) ? le : 196;
                                // Command data, this is simple
                                commandData = extractData(data);
                                // Update state machine
                                stateHandler.handleEvent(Event.onSimpleReq);
                                // Go on with the request in the PROCESS state
                                continue;
                            }
                            // The first part of a multi request is only buffered and acknowledged
                            // with 9000; nothing goes to the transport yet.
                            case MULTI_REQ:
                                // Multi request
                                logger.info("ISO-7816-4 layer (SELECTED), got MULTI_REQ");
                            {
                                // Retrieve LC
                                int lc = data[4] & 0xff;
                                if (lc < 1) {
                                    throw new FrameException("Invalid Lc size!");
                                }
                                // Copy data to pending request
                                pendingRequest = new byte[lc];
                                System.arraycopy(data, 5, pendingRequest, 0, lc);
                                // Always respond with success
                                result = successStatus();
                                // Update state machine
                                stateHandler.handleEvent(Event.onMultiReq);
                            }
                            break;
                            // GET_RESPONSE is valid only while response chunks are pending.
                            case GET_RESP:
                                // Get response request. Wrong state!
                                logger.info("ISO-7816-4 layer (SELECTED), got GET_RESP");
                                throw new FrameException("Invalid command!");
                        }
                        break;
                    // In MULTI_RECV a multi request appends more data, and a simple request
                    // supplies the final part and sets Le for the reply.
                    case MULTI_RECV:
                        //
                        // MULTI_RECV state, only valid events here are MULTI-REQ and SIMPLE-REQ
                        //
                        logger.info("ISO-7816-4 layer (MULTI_RECV), treating data: " + ByteArrays.toHex(data));
                        switch (command) {
                            case SIMPLE_REQ:
                                // Multi-read has finished
                                logger.info("ISO-7816-4 layer (MULTI_WRITE), got MULTI_WRITE");
                            {
                                // Retrieve LC requested by the terminal
                                int lc = data[4] & 0xff;
                                if (lc < 1) {
                                    throw new FrameException("Invalid Lc size!");
                                }
                                // Retrieve LE field
                                int le = data[data.length - 1] & 0xff;
                                if (le < 1) {
                                    throw new FrameException("Invalid Le size!");
                                }
                                // Limit the response chunk size to the LE value, 196 bytes at most
                                maxLength = (le < 196) ? le : 196;
                                // Merge pending command data with this data
                                byte[] mergedData = new byte[pendingRequest.length + lc];
                                System.arraycopy(pendingRequest, 0, mergedData, 0, pendingRequest.length);
                                System.arraycopy(data, 5, mergedData, pendingRequest.length, lc);
                                // Store full operation
                                commandData = mergedData;
                                // No more pending data now
                                pendingRequest = null;
                                // Update state machine
                                stateHandler.handleEvent(Event.onSimpleReq);
                                // Go on with the request in the PROCESS state
                                continue;
                            }
                            case MULTI_REQ:
                                // Another part of the multi request
                                logger.info("ISO-7816-4 layer (MULTI_REQ), got MULTI_REQ");
                            {
                                // Retrieve LC
                                int lc = data[4] & 0xff;
                                if (lc < 1) {
                                    throw new FrameException("Invalid Lc size!");
                                }
                                // Store data
                                byte[] mergedData = new byte[pendingRequest.length + lc];
                                System.arraycopy(pendingRequest, 0, mergedData, 0, pendingRequest.length);
                                System.arraycopy(data, 5, mergedData, pendingRequest.length, lc);
                                pendingRequest = mergedData;
                                // Return success to the terminal
                                result = successStatus();
                            }
                            break;
                            case GET_RESP:
                                // Get response request. Wrong state!
                                logger.info("ISO-7816-4 layer (MULTI_RECV), got GET_RESP");
                                throw new FrameException("Invalid command!");
                        }
                        break;
                    // The incoming bytes here are the request that triggered the transition; the
                    // reply is built from commandData.
                    case PROCESS:
                        //
                        // PROCESS state, only valid events here are GET-RESP, MULTI-RESP, and SIMPLE-RESP
                        //
                        logger.info("ISO-7816-4 layer (PROCESS), treating data: " + ByteArrays.toHex(data));
                        {
                            // Forward request
                            byte[] responseData = transport.processCommand(commandData);
                            // Responses longer than maxLength are split: with 196 as the limit, a
                            // 500-byte reply is sent as 196 bytes plus 61FF, and 304 bytes stay
                            // pending.
                            if (responseData.length > maxLength) {
                                // First chunk of the data
                                byte[] chunk = new byte[maxLength];
                                System.arraycopy(responseData, 0, chunk, 0, maxLength);
                                // Save the rest of the data
                                pendingResponse = new byte[responseData.length - maxLength];
                                System.arraycopy(responseData, maxLength, pendingResponse, 0, responseData.length - maxLength);
                                // Append status, more data available
                                result = appendGetResponse(chunk, responseData.length - maxLength);
                                // Next state
                                stateHandler.handleEvent(Event.onMultiRsp);
                            } else {
                                // Append status word and return data
                                result = appendSuccess(responseData);
                                stateHandler.handleEvent(Event.onSimpleRsp);
                            }
                            logger.info("ISO-7816-4 layer (PROCESS), responding data: " + ByteArrays.toHex(result));
                        }
                        break;
                    // The command is not checked here, so any valid frame, not just GET_RESPONSE,
                    // returns the next chunk.
                    case MULTI_SEND:
                        //
                        // MULTI_SEND state, here only valid event is GET-RESP
                        //
                        logger.info("ISO-7816-4 layer (MULTI_SEND), treating data: " + ByteArrays.toHex(data));
                        // Return expected data
                        if (pendingResponse.length > maxLength) {
                            // Next chunk of the data
                            byte[] chunk = new byte[maxLength];
                            System.arraycopy(pendingResponse, 0, chunk, 0, maxLength);
                            // Rest of the data
                            byte[] rest = new byte[pendingResponse.length - maxLength];
                            System.arraycopy(pendingResponse, maxLength, rest, 0, pendingResponse.length - maxLength);
                            // Append status, more data available
                            result = appendGetResponse(chunk, pendingResponse.length - maxLength);
                            // The buffer shrinks by one chunk per call until the remainder fits
                            // and 9000 ends the exchange.
                            pendingResponse = rest;
                        } else {
                            // Append status word and return data
                            result = appendSuccess(pendingResponse);
                            stateHandler.handleEvent(Event.onSimpleRsp);
                        }
                        logger.info("ISO-7816-4 layer (MULTI_SEND), responding data: " + ByteArrays.toHex(result));
                        break;
                }

                done = true;

            } catch (ProcessException e) {
                // Both kinds of failure reset this layer and the transport, so the next command
                // starts from SELECTED with empty buffers, and 6F00 is returned.
                logger.error("ISO-7816-4 layer, event logic violation: " + e.getLocalizedMessage());
                // Cleanly reset the engine, and respond with an error
                transport.reset();
                reset();
                // Respond with error
                result = unknownErrorStatus();
                done = true;
            } catch (FrameException e) {
                // Respond with error
                logger.error("ISO-7816-4 layer, runtime exception: " + e.getLocalizedMessage());
                // Cleanly reset the engine, and respond with an error
                transport.reset();
                reset();
                // Respond with error
                result = unknownErrorStatus();
                done = true;
            }
        }
        // All done!
        return result;
    }

    @Override
    public void disconnect() {
        // Notify lower layer
        transport.finish();
    }

    // Internal state machine classes

    class StateHandler extends StateContext {}

}
