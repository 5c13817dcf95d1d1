/*
 * States of the handshake: ready, after step 1, and session open.
 */
package com.oblevex.justinmobile.obscured;

enum SspState implements StateType {

    READY,
    AUTH_STEP_1,
    IN_SESSION

}
