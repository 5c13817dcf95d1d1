package com.oblevex.justinmobile.obscured;

/**
 * Session states: READY accepts only OPEN, while CONNECTED handles the other three commands.
 */
enum SessionState implements StateType {
    READY,
    CONNECTED
}
