package com.oblevex.justinmobile.obscured;

/**
 * StateContext subclass that SspLayer passes to its state machine as the handler.
 */
class SspStateHandler extends StateContext {

    SspStateHandler(SspLayer sspLayer) {

    }

}
