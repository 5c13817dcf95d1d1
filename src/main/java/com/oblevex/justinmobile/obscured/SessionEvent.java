package com.oblevex.justinmobile.obscured;

/**
 * Events that move the session between READY and CONNECTED.
 */
enum SessionEvent implements EventType {
    onOpen,
    onClose
}
