package com.oblevex.justinmobile.obscured;

/**
 * Context passed to the state machine; processPacket reads the session state from it.
 */
class ProtocolListener extends StateContext {
    ProtocolListener(ProtocolLayer protocolLayer) {
    }
}
