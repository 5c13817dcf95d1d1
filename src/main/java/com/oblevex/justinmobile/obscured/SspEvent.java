/*
 * Events that move the session state machine through the handshake.
 */
package com.oblevex.justinmobile.obscured;

enum SspEvent implements EventType {

    openSessStep1,
    openSessCompleted,
    openSessError

}
