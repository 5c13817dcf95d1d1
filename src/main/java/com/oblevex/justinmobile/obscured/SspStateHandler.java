package com.oblevex.justinmobile.obscured;

class SspStateHandler extends StateContext<SspEvent, SspState> {

    SspStateHandler(SspLayer sspLayer) {

    }

}
